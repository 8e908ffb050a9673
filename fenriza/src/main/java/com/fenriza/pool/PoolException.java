/*
 * Checked exception type that holds only an optional detail message and adds no other state.
 */
package com.fenriza.pool;

public class PoolException extends Exception {

    public PoolException() {
        super();
    }
    
    public PoolException(String string) {
        super(string);
    }
}
