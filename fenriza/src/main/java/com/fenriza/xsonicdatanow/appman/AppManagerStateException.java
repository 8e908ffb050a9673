/*
 * Checked exception with an optional detail message; callers must catch or declare it.
 */
package com.fenriza.xsonicdatanow.appman;

public class AppManagerStateException extends Exception {

    public AppManagerStateException() {
        super();
    }

    public AppManagerStateException(String message) {
        super(message);
    }
}
