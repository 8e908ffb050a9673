/*
 * Checked exception that carries only a message string.
 */
package com.fenriza.crypto;

public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }

}
