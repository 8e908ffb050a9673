/*
 * Sets up one shared message logger on first use and then forwards plain text to it. start builds
 * the logger with two handlers, a rotating file handler capped at one backup and 500 KB and a
 * socket handler, and both use LogFormatter. It names the log file from the given prefix plus a
 * formatted timestamp and opens both devices. All state is static, so every caller shares one
 * logger; logText drops text until start has run.
 */
package com.fenriza.logging;

import com.ibm.logging.AnyMaskFilter;
import com.ibm.logging.MessageLogger;
import com.ibm.logging.SocketHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger {
    static boolean started = false;
    static MessageLogger ml;
    static RotatingFileHandler mfh;
    static String fn;
    static String stamp;
    static String root;
    static SimpleDateFormat sdf;
    static Date sd;
    static SocketHandler sh;
    public static boolean toggle;
  
    public static void startDefault() {
        start(decode(""));
    }
    
    public static void start(String ld) {
        
        if (!started) {
            // Set before any setup step, so later calls return at once even if a step below
            // throws.
            started = true;
            
            ml = new MessageLogger(decode(""),
            decode(""));
            ml.setSynchronous(false);
            
            mfh = new RotatingFileHandler();
            
            mfh.setMaxFiles(1);
            mfh.setMaxFileSizeKb(500);
            mfh.addFormatter( new LogFormatter() );
            mfh.addFilter( new AnyMaskFilter(decode("")
              , decode("")));
            sh = new SocketHandler();
            sh.addFormatter( new LogFormatter() );
            ml.isLogging = true;
            
            sd = new Date();
            sdf = new SimpleDateFormat(decode(""));
            stamp = sdf.format(sd);
            // The name is the prefix, a space, then the timestamp, so each process start writes a
            // new file; building a File normalises the separators.
            fn = ld + " " + stamp + decode("");
            File f = new File(fn);
            fn = f.getPath();
            
            mfh.setFileName(fn);
            ml.addHandler(sh);
            ml.addHandler(mfh);
            // Open failures are swallowed, so start returns normally even when the file or socket
            // cannot be opened.
            try {
                mfh.openDevice();
                sh.openDevice();
            } catch (Exception e) {
                
            }
        }
    }

    public static void logText(String t) {
        if (started) ml.text(-1,"","",t);
    }
    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
    char ca[] = s.toCharArray();
    for(int j = 0; j < ca.length; j++) {
        ca[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 117: 83: 25: 110: 8;
    }
    return new String(ca);
  }
}
