// Stand-in for the logging library's formatter type (com.ibm.logging).
package com.ibm.logging;

public interface IFormatter {
    String format(ILogRecord record);
}
