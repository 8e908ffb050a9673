/*
 * Formats each record as one line: the date and time of the record's own timestamp, followed by
 * its message text.
 */
package com.fenriza.logging;

import com.ibm.logging.EnhancedFormatter;
import com.ibm.logging.ILogRecord;

import java.text.SimpleDateFormat;

public class LogFormatter extends EnhancedFormatter {

  public LogFormatter() {
    // The date pattern is fixed once per formatter instance.
    setDateFormat(new SimpleDateFormat(decode("")));
  }
 
  public String format(ILogRecord r) {
    // The initial capacity of 256 only sizes the buffer; longer lines make it grow.
    StringBuffer str = new StringBuffer(256);
    long etime = r.getTimeStamp();
    str.append(getDate(etime) + decode("")
                   + getTime(etime) + decode("")
                   + getText(r));
    return str.toString();
  }
 
  // XOR-decodes an obfuscated string constant
  private static String decode(String enc) {
    char[] array = enc.toCharArray();
    for(int i = 0; i < array.length; i++) {
      array[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 39: 115: 21: 52: 47;
    }
    return new String(array);
  }
}
