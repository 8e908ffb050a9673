// Stand-in for the logging library's record type (com.ibm.logging), written from this project's callers.
package com.ibm.logging;

public interface ILogRecord {
    long getType();
    long getTimeStamp();
    Object getObject();
    String getMethod();
    String getText();
}
