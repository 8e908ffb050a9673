// Stand-in for the logging library's filter type (com.ibm.logging).
package com.ibm.logging;

public interface IFilter {
    boolean isLoggable(ILogRecord record);
}
