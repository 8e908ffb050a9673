/*
 * Checked exception type, created either without a message or with one.
 */
package com.fenriza.xsonicdatanow.cache;

public class DataException extends Exception {
    public DataException() {
    }

    public DataException(String message) {
        super(message);
    }
}
