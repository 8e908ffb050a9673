// Stand-in for the logging library's message helpers (com.ibm.logging).
package com.ibm.logging;

public class LogUtil {
    public static String getLogMessage(String key, String argument) {
        return key + " " + argument;
    }

    public static void errorMsg(String message) {
        System.err.println(message);
    }
}
