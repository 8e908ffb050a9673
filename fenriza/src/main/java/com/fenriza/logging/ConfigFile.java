/*
 * Reads a properties file and returns trimmed values by key, tracing entry and exit through
 * AppLogger2. Callers must call setFilePath, then load, before getProperty, which relies on the
 * table that load creates. A missing file, a read error, or an absent or empty key each becomes a
 * ConfigException, and the text and exit traces are logged before the throw.
 */
package com.fenriza.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ConfigFile {

  private String path;
  private String label;
  private File file;
  private Properties properties;
  public void setFilePath(String p) {  // set path to config file
    AppLogger2.logEntry(decode(""),decode(""),decode(""));
    path = p;
    // Only builds the File; nothing is opened or checked until load.
    file = new File(path);
    AppLogger2.logExit(decode(""),decode(""),decode(""));
  }

	//-------------------------------------------------------------------------------------------
	// load()
	//-------------------------------------------------------------------------------------------
  public void load() throws ConfigException {
    AppLogger2.logEntry(decode(""),decode(""),decode(""));  // trace
	try {
	  // A new table is made on each load, so a reload drops keys from earlier files; a failed load
	  // can leave it partly filled.
	  properties = new Properties(); // create properties object
	  // load file into properties
      FileInputStream configFile = new FileInputStream(file);
      try {
        properties.load(configFile);
      } finally {
        // Closed in finally so the stream is released even when parsing throws; an IOException
        // from close is reported like a read error.
        configFile.close();
      }
	} catch (FileNotFoundException e) {  // couldn't open file
	  AppLogger2.logText(decode(""),decode(""), decode("")+path+decode(""),decode("")); // trace
	  AppLogger2.logExit(decode(""),decode(""),decode("")); // trace
	  throw new ConfigException(decode("")+path+decode(""));
	} catch (IOException e) {  // error reading file
	  AppLogger2.logText(decode(""),decode(""),decode("")+path+"",decode("")); // trace
	  AppLogger2.logExit(decode(""),decode(""),decode("")); // trace
	  throw new ConfigException(decode("")+path);
	}
	AppLogger2.logExit(decode(""),decode(""),decode("")); // trace
  }

	//-------------------------------------------------------------------------------------------
	// getProperty()
	//-------------------------------------------------------------------------------------------
  public String getProperty(String key) throws ConfigException {
    // The flag is read once at entry, so changes made during the lookup don't affect the counter
    // step below.
    boolean toggle = AppLogger.toggle;
    AppLogger2.logEntry(decode(""),decode(""),decode("")); // trace
    String value = properties.getProperty(key); // get value for key
    // An empty value is handled like a missing key. A value of only spaces passes this test and is
    // returned as an empty string after trimming.
    if (value == null || value.equals("")) { // if not found
      AppLogger2.logText(decode(""),decode(""),decode("")+key+decode(""),decode("")); // trace
      AppLogger2.logExit(decode(""),decode(""),decode("")); // trace
      throw new ConfigException(decode("")+key+decode("")+path);
    } else {
      value = value.trim();  // remove any leading/trailing whitespace
    }
    AppLogger2.logText(decode(""),decode(""),decode("")+key+decode("")
                       +value,decode("")); // trace
    AppLogger2.logExit(decode(""),decode(""),decode("")); // trace
    // When AppLogger.toggle was set at entry, each successful lookup raises the shared
    // AppLogger2.version, which LogMessage checks.
    if (toggle) AppLogger2.version++;
    return value;
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String s) {
    char ca[] = s.toCharArray();
    for (int j = 0; j < ca.length; j++) {
      ca[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 73: 101: 73: 71: 26;
    }
    return new String(ca);
  }

}
