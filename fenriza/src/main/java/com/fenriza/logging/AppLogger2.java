/*
 * Provides process-wide trace logging through static state shared by every caller. init reads a
 * configuration file and, only when one property matches an expected value, builds two TraceLogger
 * instances, each writing through its own FileHandler to a file named with the start timestamp.
 * logEntry, logExit and logText then send each call to the logger whose decoded name matches the
 * log name argument. Until init has set initialized, those calls do nothing. Every string constant
 * passes through decode.
 */
package com.fenriza.logging;

import com.ibm.logging.EnhancedTraceFormatter;
import com.ibm.logging.FileHandler;
import com.ibm.logging.TraceLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple accessor to process logging
 */

public class AppLogger2 {
	static String productName;
	static String versionName;
	/**
	 * Decoded once at class load, then handed to ConfigFile in init as its file path.
	 */
	static String configKey = decode("");
	static ConfigFile config;
	static boolean initialized;
	static TraceLogger mainLogger;
	static TraceLogger secondaryLogger;
	static TraceLogger auxLogger;
	static TraceLogger auxLogger2;
	static FileHandler mainHandler;
	static FileHandler spareHandler;
	static FileHandler auxHandler;
	static FileHandler extraHandler;
	static String mainLogPath;
	static String outputName;
	static String auxLogPath;
	static String qualifier;
	static String timestamp;
	static String suffix;
	static SimpleDateFormat dateFormat;
	static Date startDate;
	public static int version;

	/**
	 * Logging methods stay no-ops until init reaches the matching-property branch.
	 */
	static
	{
		initialized = false;
	}
	
	public AppLogger2()
	{
	}
	
	/**
	 * Loads the configuration and, when it matches, sets up the trace loggers and their file handlers
	 */
	public static void init() {
		config = new ConfigFile();
		config.setFilePath(configKey);
		try {
			// A ConfigException from load or getProperty is swallowed below, leaving initialized
			// false so later log calls are ignored.
			config.load();
			if(config.getProperty(decode("")).equalsIgnoreCase(decode(""))) {
				initialized = true;
				startDate = new Date();
				dateFormat = new SimpleDateFormat(decode(""));
				// The timestamp is computed once and reused in both file paths, so both files from
				// one run carry the same stamp.
				timestamp = dateFormat.format(startDate);
				mainLogger = new TraceLogger(decode(""), decode(""));
				mainHandler = new FileHandler(decode(""), decode(""));
				// The path is a decoded prefix, then the timestamp, then a decoded suffix, passed
				// through File so separators are normalized.
				mainLogPath = (new File((new StringBuffer(decode(""))).append(timestamp).append(decode("")).toString())).getPath();
				mainLogger.setOrganization(decode(""));
				mainLogger.setProduct(decode(""));
				mainHandler.setFileName(mainLogPath);
				try {
					// A failure to open the file is swallowed, so the handler is still added to
					// the logger below.
					mainHandler.openDevice();
				}
				catch(Exception fnfex) { }
				mainLogger.addHandler(mainHandler);
				mainHandler.addFormatter(new EnhancedTraceFormatter());
				// Logging is switched on only after the handler and its formatter are attached.
				mainLogger.isLogging = true;
				auxLogger = new TraceLogger(decode(""), decode(""));
				auxHandler = new FileHandler(decode(""), decode(""));
				auxLogPath = (new File((new StringBuffer(decode(""))).append(timestamp).append(decode("")).toString())).getPath();
				auxLogger.setOrganization(decode(""));
				auxLogger.setProduct(decode(""));
				auxHandler.setFileName(auxLogPath);
				try {
					auxHandler.openDevice();
				}
				catch(Exception e) { }
				auxLogger.addHandler(auxHandler);
				auxHandler.addFormatter(new EnhancedTraceFormatter());
				auxLogger.isLogging = true;
			}
		}
		catch(ConfigException ce) {
		}
	}
	
	public static void logEntry(Object className, String methodName, String logName) {
		// The else-if chain picks at most one logger, the first whose name matches. A name
		// matching none logs nothing.
		if(initialized)
			if(logName.equals(decode("")))
				mainLogger.entry(130992L, className, methodName);
			else if(logName.equals(decode("")))
				secondaryLogger.entry(130992L, className, methodName);
			else if(logName.equals(decode("")))
				auxLogger.entry(130992L, className, methodName);
			else if(logName.equals(decode("")))
				auxLogger2.entry(130992L, className, methodName);
	}
	
	public static void logExit(Object className, String methodName, String logName) {
		if(initialized)
			if(logName.equals(decode("")))
				mainLogger.exit(130992L, className, methodName);
			else if(logName.equals(decode("")))
				secondaryLogger.exit(130992L, className, methodName);
			else if(logName.equals(decode("")))
				auxLogger.exit(130992L, className, methodName);
			else if(logName.equals(decode("")))
				auxLogger2.exit(130992L, className, methodName);
	}
	
	public static void logText(Object obj, String method, String data, String handlerName) {
		// When AppLogger.toggle is false, the method returns after the first matching logger.
		// Otherwise it goes on to test the later names too.
		boolean flag = AppLogger.toggle;
		if(initialized) {
			if(handlerName.equals(decode(""))) {
				mainLogger.text(130992L, obj, method, data);
				if(!flag)
					return;
			}
			if(handlerName.equals(decode(""))) {
				secondaryLogger.text(130992L, obj, method, data);
				if(!flag)
					return;
			}
			if(handlerName.equals(decode(""))) {
				auxLogger.text(130992L, obj, method, data);
				if(!flag)
					return;
			}
			if(handlerName.equals(decode("")))
				auxLogger2.text(130992L, obj, method, data);
		}
	}
	
	/**
	 * Decodes a string constant by XOR-ing each character with a repeating five-character key.
	 */
	private static String decode(String s) {
		// toCharArray gives a fresh array, so the argument is left unchanged. Because XOR is its
		// own inverse, the same key encodes and decodes.
		char chars[] = s.toCharArray();
		// Returning early keeps the do-while from indexing chars[0] of an empty array.
		if (chars.length == 0) return "";
		int length = chars.length;
		int i = 0;
		do {
			char key = '\004';
			// The key cycles by i % 5. Cases 0 to 3 set it, and position 4 keeps the default; for
			// example, index 7 gives 7 % 5 = 2, so it uses 'w'.
			switch(i % 5) {
			case 0:
				key = 'S';
				break;

			case 1:
				key = 'D';
				break;

			case 2:
				key = 'w';
				break;

			case 3:
				key = '5';
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while(i < length);

		return new String(chars);
	}
}
