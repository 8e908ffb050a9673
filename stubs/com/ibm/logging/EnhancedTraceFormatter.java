// Stand-in for the logging library's trace formatter (com.ibm.logging): adds object and method.
package com.ibm.logging;

public class EnhancedTraceFormatter extends EnhancedFormatter {
    public String format(ILogRecord record) {
        return super.format(record) + " " + record.getObject() + " " + record.getMethod();
    }
}
