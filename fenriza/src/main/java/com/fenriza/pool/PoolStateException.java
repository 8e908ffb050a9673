/*
 * Checked exception that adds nothing beyond an optional detail message.
 */
package com.fenriza.pool;

public class PoolStateException extends Exception {

    public PoolStateException() {
        super();
    }
    
    public PoolStateException(String string) {
        super(string);
    }
}
