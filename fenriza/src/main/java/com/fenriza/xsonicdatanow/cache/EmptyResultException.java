package com.fenriza.xsonicdatanow.cache;

/**
 * Indicates an expected result was not found.
 */
public class EmptyResultException extends Exception {
    public EmptyResultException() {
    }

    public EmptyResultException(String message) {
        super(message);
    }
}
