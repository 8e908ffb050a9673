/*
 * Checked exception carrying only a message, thrown by ConfigFile when loading or lookup fails.
 */
package com.fenriza.logging;

public class ConfigException extends Exception {
  public ConfigException(String m) { super(m); 
  
}
}
