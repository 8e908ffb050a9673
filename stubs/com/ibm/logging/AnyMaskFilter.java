// Stand-in for the logging library's mask filter (com.ibm.logging): passes a record whose type
// shares a bit with the mask, every type by default.
package com.ibm.logging;

public class AnyMaskFilter implements IFilter {
    private long mask = -1L;

    public AnyMaskFilter(String name, String description) {
    }

    public boolean isLoggable(ILogRecord record) {
        return (record.getType() & mask) != 0;
    }
}
