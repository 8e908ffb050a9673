/*
 * Checked exception with an optional detail message; it declares no fields of its own.
 */
package com.fenriza.pool;

public class PoolFailureException extends Exception {

    public PoolFailureException() {
        super();
    }
    
    public PoolFailureException(String string) {
        super(string);
    }
}
