// Stand-in for the logging library's message logger (com.ibm.logging). Records are always handed
// on in the caller's thread.
package com.ibm.logging;

public class MessageLogger extends Logger {
    public MessageLogger(String name, String description) {
        super(name, description);
    }

    public void setSynchronous(boolean synchronous) {
    }
}
