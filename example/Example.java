/*
 * Runs the first command-line argument as Python source in a factory-built interpreter.
 */
import com.belbelio.jython.JythonInterpreterFactory;

public class Example {
	public static void main(String[] args) {
		JythonInterpreterFactory.getInterpreter().exec(args[0]);
	}
}
