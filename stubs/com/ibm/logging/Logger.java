// Stand-in for the logging library (com.ibm.logging): a logger hands each record to its handlers
// while isLogging is set.
package com.ibm.logging;

import java.util.ArrayList;
import java.util.List;

public abstract class Logger {
    public boolean isLogging;
    private final List handlers = new ArrayList();

    protected Logger(String name, String description) {
    }

    public synchronized void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void text(long type, Object object, String method, String text) {
        log(new LogRecord(type, object, method, text));
    }

    protected synchronized void log(ILogRecord record) {
        if (!isLogging) {
            return;
        }
        for (int i = 0; i < handlers.size(); i++) {
            ((Handler) handlers.get(i)).handle(record);
        }
    }
}
