/*
 * Checked exception with an optional detail message, caught apart from its sibling types by class
 * alone.
 */
package com.fenriza.xsonicdatanow.appman;

public class AppManagerConfigException extends Exception {

    public AppManagerConfigException() {
        super();
    }

    public AppManagerConfigException(String message) {
        super(message);
    }
}
