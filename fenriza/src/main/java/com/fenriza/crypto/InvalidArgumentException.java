package com.fenriza.crypto;

/**
 * Thrown when an address name is missing or its group or unit is out of range.
 */
public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) { super(message);}
}
