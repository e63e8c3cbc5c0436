package com.fenreren;

/** Where the service has got to: stage counts the steps passed, trace names them. */
public class DebugState {
	/**
	 * Static, so there is one value for the whole process, not one per instance.
	 */
	public static int stage = 0;
	public static String trace = "";
}
