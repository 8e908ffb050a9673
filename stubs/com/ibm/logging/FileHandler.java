// Stand-in for the logging library (com.ibm.logging): writes each formatted record to its file,
// opened for appending; openDevice() goes through openFile() on every record.
package com.ibm.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class FileHandler extends Handler {
    protected String fileName;

    public FileHandler() {
        super(null);
        init();
    }

    public FileHandler(String name, String description) {
        super(name);
        init();
    }

    public void init() {
        fileName = null;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Properties getConfig() {
        Properties props = new Properties();
        if (fileName != null) {
            props.put("fileName", fileName);
        }
        return props;
    }

    public void setConfig(Properties props) {
        setFileName(props.getProperty("fileName", fileName));
    }

    public void openDevice() throws NestedException {
        openFile();
    }

    protected void openFile() throws NestedException {
        synchronized (deviceLock) {
            if (deviceOpen) {
                return;
            }
            try {
                pWriter = new PrintWriter(new FileWriter(fileName, true), true);
                deviceOpen = true;
            } catch (IOException e) {
                throw new NestedException(LogUtil.getLogMessage(e.getMessage(), fileName));
            }
        }
    }
}
