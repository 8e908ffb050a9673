// Stand-in for the logging library's formatter (com.ibm.logging): date, time and text of a record.
package com.ibm.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EnhancedFormatter implements IFormatter {
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDate(long time) {
        return dateFormat.format(new Date(time));
    }

    public String getTime(long time) {
        return timeFormat.format(new Date(time));
    }

    public String getText(ILogRecord record) {
        return record.getText();
    }

    public String format(ILogRecord record) {
        return getDate(record.getTimeStamp()) + " " + getTime(record.getTimeStamp()) + " " + getText(record);
    }
}
