/*
 * Writes debug and error log lines through two named Log4j loggers, prefixing each message with
 * the calling class, method and source line. The loggers sit in static fields that initLoggers
 * fills, either from the constructor or lazily on first use. Both print methods read the caller's
 * frame from the current thread's stack.
 */
package com.vallator.cota.core.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogUtils {

	public static Logger debugLogger = null;
	public static Logger errorLogger = null;

	// constructor
	public LogUtils() {
		initLoggers();
	}

	public static void initLoggers() {
		try {
			debugLogger = LogManager.getLogger("cotaDebug");
			errorLogger = LogManager.getLogger("cotaError");
		} catch (Exception ex) {
			System.out.println("Failed to initialize Loggers!");
			ex.printStackTrace();
		}
	}

	private static StackTraceElement getStackTraceOfCaller() {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		// Index 3 holds only while this method is called directly from printLog or printErrorLog;
		// adding a wrapper in between would report the wrong frame.
		return st[3]; // order wise => [0]getStackTrace [1]getStackTraceOfCaller
						// [2]printLog/printErrorLog [3]calling method
	}

	// Debug Log
	public static void printLog(String msg) {
		if (debugLogger == null) {
			initLoggers();
		}
		StackTraceElement caller = getStackTraceOfCaller();
		try {
			// Class.forName is used only to get the simple class name; if loading fails, the catch
			// falls back to the full class name.
			debugLogger.debug(Class.forName(caller.getClassName())
					.getSimpleName()
					+ " | "
					+ caller.getMethodName()
					+ "() | ["
					+ caller.getLineNumber() + "] | " + msg);
		} catch (ClassNotFoundException ex) {
			debugLogger.debug(caller.getClassName() + " | "
					+ caller.getMethodName() + "() | ["
					+ caller.getLineNumber() + "] | " + msg);
		}
	}

	// Error Log
	public static void printErrorLog(String msg, Exception e) {
		if ((debugLogger == null) || (errorLogger == null)) {
			initLoggers();
		}
		String eCode = null;

		StackTraceElement caller = getStackTraceOfCaller();
		try {
			debugLogger.debug(Class.forName(caller.getClassName())
					.getSimpleName()
					+ " | "
					+ caller.getMethodName()
					+ "() | ["
					+ caller.getLineNumber()
					+ "] | "
					+ msg
					+ " | EMsg[" + e.getMessage() + "] =>", e);
		} catch (ClassNotFoundException ex) {
			debugLogger.debug(caller.getClassName() + " | "
					+ caller.getMethodName() + "() | ["
					+ caller.getLineNumber() + "] | " + msg + " | EMsg["
					+ e.getMessage() + "] =>", e);

		}

		// Unlike the debug line above, the error line always uses the fully qualified class name.
		errorLogger.error(caller.getClassName() + " | " + caller.getMethodName()
				+ "() | [" + caller.getLineNumber() + "] | " + msg + " => ", e);

	}

}
