// Stand-in for the logging library's exception (com.ibm.logging).
package com.ibm.logging;

public class NestedException extends Exception {
    public NestedException(String message) {
        super(message);
    }
}
