/*
 * Checked exception type carrying only an optional message, with no extra state.
 */
package com.fenriza.pool;

public class PoolLookupException extends Exception {

    public PoolLookupException() {
        super();
    }
    
    public PoolLookupException(String string) {
        super(string);
    }
}
