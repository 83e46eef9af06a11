/*
 * Checks that factory-built interpreters import the embedded Python library, with its sys.path
 * entry appearing exactly once and first. One shared interpreter is built before all tests, after
 * python.path is set, to show that property is ignored. The other tests call the factory twice on
 * their own PySystemState to catch duplicate entries.
 */
package com.belbelio.jython;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

public class JythonInterpreterFactoryTest {
	private static final String	LIB	= "__pyclasspath__/Lib";
	private static PythonInterpreter	first;

	@BeforeClass
	public static void firstCall() {
		System.setProperty("python.path", "/kept/out");
		first = JythonInterpreterFactory.getInterpreter();
	}

	/**
	 * Fails unless entry sits at index and appears nowhere else in path, so duplicates from
	 * repeated factory calls are caught.
	 */
	private static void assertOnceAt(List<?> path, int index, String entry) {
		assertEquals(entry, path.get(index));
		assertEquals(1, Collections.frequency(path, entry));
	}

	@Test
	public void freshInterpreterImportsEmbeddedLibrary() {
		first.exec("import json; s = json.dumps([6 * 7])");
		assertEquals("[42]", first.get("s").toString());
		assertOnceAt(first.getSystemState().path, 0, LIB);
		assertFalse(first.getSystemState().path.contains("/kept/out"));
	}

	@Test
	public void callerStateKeepsItsPathAndGetsLibraryOnce() {
		PySystemState state = new PySystemState();
		state.path.append(new PyString("/caller/lib"));
		// The second call on the same state must not add the library entry again.
		JythonInterpreterFactory.getInterpreter(state);
		JythonInterpreterFactory.getInterpreter(state).exec("import json");
		assertTrue(state.path.contains("/caller/lib"));
		assertOnceAt(state.path, 0, LIB);
	}

	@Test
	public void debuggerPathGoesFirstAndSettraceWorks() {
		System.setProperty("PYDEV_DEBUGGER_PATH", "/pydev");
		try {
			PySystemState state = new PySystemState();
			JythonInterpreterFactory.getInterpreter(state);
			PythonInterpreter pi = JythonInterpreterFactory.getInterpreter(state);
			assertOnceAt(state.path, 0, "/pydev");
			assertOnceAt(state.path, 1, LIB);
			pi.exec("import sys\ncalls = []\ndef tracer(frame, event, arg):\n\tcalls.append(event + frame.f_code.co_name)\n"
					+ "def f(): pass\nsys.settrace(tracer)\nf()\nsys.settrace(None)");
			// A call event for f is recorded as 'callf', which proves the tracer ran.
			assertTrue(pi.eval("'callf' in calls").__nonzero__());
		} finally {
			System.clearProperty("PYDEV_DEBUGGER_PATH");
		}
	}
}
