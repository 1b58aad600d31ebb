/*
 * Static wrapper over Android Log that writes everything under one shared tag, which stays empty
 * until setTag is called. Errors get a "! " prefix, and exceptions are logged as their message
 * followed by the stack trace.
 */
package com.garmelix.terminalio;

import android.util.Log;

final class TerminalLog {

    public static void setTag(String tag) {
        TerminalLog.tag = tag;
    }

    public static void logError(String s) {
        Log.e(tag, "! " + s);
    }

    public static void logException(Exception e)
    {
        logError("exception: " + e.getMessage() + "\n" + Log.getStackTraceString(e));
    }

    public static void logDebug(String s) {
        printDebug(s);
    }

    public static void logCallerMessage(String s) {
        // The message is prefixed with the simple class name of stack frame 3; com.a.Foo becomes
        // Foo, and a name without dots is kept as is.
        printDebug(simpleClassName(Thread.currentThread().getStackTrace()[3].getClassName()) + "." + s);
    }

    private static String tag = "";

    private static void printDebug(String s) {
        Log.d(tag, s);
    }

    private static String simpleClassName(String name) {
        int loc = name.lastIndexOf('.');
        if (loc == -1)
            return name;
        return name.substring(loc + 1);
    }

}
