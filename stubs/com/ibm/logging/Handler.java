// Stand-in for the logging library (com.ibm.logging): a handler writes the records that pass its
// filters with its first formatter.
package com.ibm.logging;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class Handler {
    private final List formatters = new ArrayList();
    private final List filters = new ArrayList();
    private String name;
    protected Object deviceLock = new Object();
    protected boolean deviceOpen;
    protected PrintWriter pWriter;

    protected Handler(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addFormatter(IFormatter formatter) {
        formatters.add(formatter);
    }

    public void addFilter(IFilter filter) {
        filters.add(filter);
    }

    protected IFormatter findFormatter(ILogRecord record) {
        return formatters.isEmpty() ? null : (IFormatter) formatters.get(0);
    }

    void handle(ILogRecord record) {
        for (int i = 0; i < filters.size(); i++) {
            if (!((IFilter) filters.get(i)).isLoggable(record)) {
                return;
            }
        }
        try {
            writeRecord(record);
        } catch (NestedException e) {
            LogUtil.errorMsg(e.getMessage());
        }
    }

    public abstract void openDevice() throws NestedException;

    protected void closeDevice() {
        synchronized (deviceLock) {
            if (pWriter != null) {
                pWriter.close();
            }
            pWriter = null;
            deviceOpen = false;
        }
    }

    protected void writeRecord(ILogRecord record) throws NestedException {
        openDevice();
        synchronized (deviceLock) {
            IFormatter formatter = findFormatter(record);
            if (deviceOpen && formatter != null) {
                pWriter.println(formatter.format(record));
            }
        }
    }
}
