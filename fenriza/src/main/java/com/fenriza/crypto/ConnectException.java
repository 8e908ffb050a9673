/*
 * Checked exception declared by connect, carrying only a message.
 */
package com.fenriza.crypto;

public class ConnectException extends Exception {

    public ConnectException(String message) {
        super(message);
    }

}
