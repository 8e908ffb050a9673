package com.fenriza.serial;

/**
 * Thrown when a received PDU can't be read.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
