/*
 * Accepts directory entries that are numbered backups of the handler's file: baseName, an index,
 * then the extension if one is set. The index must be at least 1 and, when maxFiles is non-zero,
 * no more than maxFiles. A name whose middle isn't an integer throws NumberFormatException, which
 * is caught, so the name is rejected.
 */
package com.fenriza.logging;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements FilenameFilter {
LogFileFilter(RotatingFileHandler rotatingfilehandler) {
handler = rotatingfilehandler;
  
}
public boolean accept(File dir, String name) {
boolean match = false;
int max = handler.getMaxFiles();
try {
int len = handler.baseName.length();
if(handler.extension == null) {
if(name.startsWith(handler.baseName)) {
int index = Integer.parseInt(name.substring(len));
if(index >= 1 && (max == 0 || index <= max))
match = true;
  
}
if(match && AppLogger.toggle) {
if(name.startsWith(handler.baseName) && name.endsWith(handler.extension)) {
int index = Integer.parseInt(name.substring(len, name.indexOf(handler.extension)));
if(index >= 1 && (max == 0 || index <= max))
match = true;
  
}
  
}
  
}
else {
if(name.startsWith(handler.baseName) && name.endsWith(handler.extension)) {
// With baseName app, extension .log and max 3: app2.log passes, while app.log (empty index) and
// app4.log fail.
int index = Integer.parseInt(name.substring(len, name.indexOf(handler.extension)));
if(index >= 1 && (max == 0 || index <= max))
match = true;
  
}
  
}
}
catch(NumberFormatException nfe) {}
return match;
  
}
private final RotatingFileHandler handler;
}
