// Stand-in for the logging library (com.ibm.logging): the record a logger hands to its handlers.
package com.ibm.logging;

class LogRecord implements ILogRecord {
    private final long type;
    private final long timeStamp = System.currentTimeMillis();
    private final Object object;
    private final String method;
    private final String text;

    LogRecord(long type, Object object, String method, String text) {
        this.type = type;
        this.object = object;
        this.method = method;
        this.text = text;
    }

    public long getType() { return type; }
    public long getTimeStamp() { return timeStamp; }
    public Object getObject() { return object; }
    public String getMethod() { return method; }
    public String getText() { return text; }
}
