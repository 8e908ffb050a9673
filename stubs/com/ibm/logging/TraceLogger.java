// Stand-in for the logging library's trace logger (com.ibm.logging).
package com.ibm.logging;

public class TraceLogger extends Logger {
    public TraceLogger(String name, String description) {
        super(name, description);
    }

    public void setOrganization(String organization) {
    }

    public void setProduct(String product) {
    }

    public void entry(long type, Object object, String method) {
        text(type, object, method, "entry");
    }

    public void exit(long type, Object object, String method) {
        text(type, object, method, "exit");
    }
}
