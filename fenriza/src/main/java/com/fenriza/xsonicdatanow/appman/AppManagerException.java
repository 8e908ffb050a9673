/*
 * Checked exception with an optional detail message; callers must catch or declare it.
 */
package com.fenriza.xsonicdatanow.appman;

public class AppManagerException extends Exception {

    public AppManagerException() {
        super();
    }

    public AppManagerException(String message) {
        super(message);
    }
}
