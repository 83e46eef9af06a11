/*
 * Builds Jython interpreters, initializing the Jython runtime once on first use. Each request
 * prepends the embedded library and any debugger directory to the system state's path, creates the
 * interpreter and reattaches the settrace captured from the initial state.
 */
package com.belbelio.jython;

import java.util.Properties;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

public class JythonInterpreterFactory {
	/**
	 * Set only after initialization completes, so a failed initialize is retried on the next
	 * request.
	 */
	private static boolean				initialized	= false;
	private static final String			PYTHON_VERBOSE = "WARNING";
	private static PyObject				settrace;
	private static void ensureInitialized() {
		if(!initialized) {
			// start from the system properties without python.home and python.path
			Properties preprops = new Properties();
			preprops.putAll(System.getProperties());
			preprops.remove("python.home");
			preprops.remove("python.path");
			Properties props = new Properties();
			props.setProperty("python.verbose", PYTHON_VERBOSE);
			props.put("python.cachedir.skip", "true");
			PythonInterpreter.initialize(preprops, props, new String[0]);
			// Captured once from the initial system state so later states can get it back.
			settrace = Py.getSystemState().__getattr__("settrace");
			initialized = true;
		}
	}

	public static synchronized PythonInterpreter getInterpreter() {
		ensureInitialized();
		return getInterpreter(new PySystemState());
	}
	
	public static synchronized PythonInterpreter getInterpreter(PySystemState systemState) {
		ensureInitialized();
		// put the embedded standard library first on the path
		PyString embeddedLib = new PyString("__pyclasspath__/Lib");
		// The check stops repeated calls with one state from stacking duplicate entries.
		if(!systemState.path.contains(embeddedLib))
			systemState.path.add(0, embeddedLib);
		String pydevDebugger = System.getProperty("PYDEV_DEBUGGER_PATH");
		if(pydevDebugger != null && !systemState.path.contains(pydevDebugger))
			systemState.path.add(0, new PyString(pydevDebugger));
		PythonInterpreter pi = new PythonInterpreter(null, systemState);
		// A prefix is supplied only when the runtime left none.
		if(PySystemState.prefix == null) {
			PySystemState.prefix=new PyString("__pyclasspath__/");
		}
		// restore settrace from the initial system state
		systemState.getType().__setattr__("settrace", settrace);
		return pi;
	}
}
