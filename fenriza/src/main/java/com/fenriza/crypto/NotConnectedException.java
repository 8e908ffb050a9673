/*
 * Checked exception that BaseChannel throws when a channel is not connected or has no buffer.
 */
package com.fenriza.crypto;

public class NotConnectedException extends Exception {

    public NotConnectedException(String message) {
        super(message);
    }

}
