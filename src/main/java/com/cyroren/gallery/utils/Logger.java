/*
 * Wraps android.util.Log behind the shared enabled flag, which starts false, so every method does
 * nothing until some code sets Logger.enabled to true; exceptions are printed one line at a time
 * through info.
 */
package com.cyroren.gallery.utils;

import android.util.Log;

public class Logger {
	
	public static boolean enabled = false;

	public static void info(String tag, String msg) {
	
	    if (enabled) {
            Log.i(tag, msg);
        }
	}


	public static void logException(String tag, Exception e) {
		logThrowable(tag, e, false);
	}

	/**
	 * Prints the throwable, then each stack frame until one that starts with
	 * android.app.ActivityThread.access, where it writes ...more and stops, and then recurses down
	 * the cause chain with a Cause by: prefix.
	 */
	private static void logThrowable(String tag, Throwable e, boolean appendCauseBy) {
		if (enabled) {
			StringBuilder logMessage = new StringBuilder();
			if (appendCauseBy) {
				logMessage.append("Cause by: ");
			}
			logMessage.append(e.toString());
			String message = logMessage.toString();
			info(tag, message);
			StackTraceElement[] elements = e.getStackTrace();
			
			for (StackTraceElement stackTraceElement : elements) {
				message = stackTraceElement.toString();
				if (message.startsWith("android.app.ActivityThread.access")) {
					info(tag, "...more");
					break;
				}
				else {
					info(tag, message);
				}
			}
			Throwable cause = e.getCause();
			if (cause != null) {
				logThrowable(tag, cause, true);
			}
		}
	}

	public static void error(String tag, String msg) {
		   
        if (enabled) {
            Log.e(tag, msg);
        }
        
        
    }

    /**
     * Writes at info level through Log.i, the same as info.
     */
    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
	
}
