/*
 * Writes log records to a file and rotates it when the count of written characters reaches a size
 * limit. setFileName splits the absolute path into directory, base name and extension. Those parts
 * drive LogFileFilter, which finds numbered backups, sortByIndex, which puts the highest index
 * first, and fileNameFor, which builds a slot's name. On reaching the limit, openFile deletes the
 * oldest backups, numbers the rest up by one, moves the current file into slot 1 and reopens.
 */
package com.fenriza.logging;

import com.ibm.logging.FileHandler;
import com.ibm.logging.IFormatter;
import com.ibm.logging.ILogRecord;
import com.ibm.logging.LogUtil;
import com.ibm.logging.NestedException;

import java.io.File;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class RotatingFileHandler extends FileHandler {
protected String baseName;
protected String directory;
protected String extension;
private int maxFiles;
protected transient long bytesWritten;
private long maxFileSize;
private static final String marker;
  
static final long serialVersionUID = -4264888327332730757L;
  
public RotatingFileHandler() {}
  
/**
 * Splits at the last dot of the file name, so my.app.log gives baseName my.app and extension .log.
 * A name with no dot does not assign extension, and directory always ends with a separator.
 */
void splitFileName() {
String name = getFileName();
File file = new File((name = new File(name).getAbsolutePath()));
this.directory = file.getParent();
if(this.directory != null && !this.directory.endsWith(File.separator))
this.directory += File.separator;
name = file.getName();
int index = name.lastIndexOf('.');
if(index != -1) {
this.baseName = name.substring(0, index);
this.extension = name.substring(index);
  
}
else {
this.baseName = name;
if(AppLogger.toggle) {
this.baseName = name.substring(0, index);
this.extension = name.substring(index);
  
}
  
}
// store the absolute path as the handler's file name
StringBuffer buffer = new StringBuffer();
if(this.directory != null)
buffer.append(this.directory);
buffer.append(this.baseName);
if(this.extension != null)
buffer.append(this.extension);
// Overwrites the stored name with the rebuilt absolute path.
super.fileName = buffer.toString();
  
}
  
/**
 * Expects the list with the highest index first, and deletes from the front until fewer than
 * maxFiles remain. With maxFiles 3 and backups [3, 2, 1], only backup 3 is deleted; maxFiles 0
 * deletes nothing.
 */
protected Vector removeExcess(Vector list, String directory) {
int maxFiles = getMaxFiles();
if(maxFiles > 0) {
for(; list.size() >= maxFiles; list.removeElement(list.firstElement())) {
File excess = new File(directory + list.firstElement());
excess.delete();
  
}
}
return list;
}
  
/**
 * Deletes each numbered backup the filter accepts and reports any that exist but can't be removed;
 * the current file has no index, so the filter skips it.
 */
void deleteLogFiles() {
if(getFileName() == null)
return;
for(Enumeration e = listLogFiles(this.directory).elements(); e.hasMoreElements();) {
File logFile = new File(this.directory + e.nextElement());
if(logFile.exists() && !logFile.delete())
LogUtil.errorMsg(LogUtil.getLogMessage(decode(""), logFile.getName()));
}
  
}
  
public void deleteLog()
throws AccessControlException {
  
// Closing and deleting both happen while holding deviceLock, the lock that writeRecord holds
// around each write.
synchronized(deviceLock) { closeDevice();
  
if(System.getSecurityManager() == null)
deleteLogFiles();
else
AccessController.doPrivileged(new DeleteLogAction(this));
  
}
}
  
public Properties getConfig() {
Properties props = super.getConfig();
// Adds maxFiles and the size limit in KB, as strings, to the base configuration.
props.put(decode(""), Integer.toString(getMaxFiles()));
props.put(decode(""), Integer.toString(getMaxFileSizeKb()));
return props;
  
}
  
/**
 * Creates the directory if it is absent. A null listing yields an empty vector, and the result is
 * ordered with the highest index first.
 */
protected Vector listLogFiles(String directory) {
File dir = new File(directory);
if(!dir.exists())
dir.mkdirs();
LogFileFilter filter = new LogFileFilter(this);
Vector logList = new Vector();
String files[] = dir.list(filter);
if(files != null) {
for(int i = 0; i < files.length; i++)
logList.addElement(files[i]);
  
}
logList = sortByIndex(logList);
return logList;
  
}
  
public int getMaxFileSizeKb() {
// Integer division rounds down to whole KB.
return (int)(maxFileSize / 1024L);
  
}
  
public int getMaxFiles() {
return maxFiles;
  
}
  
/**
 * Returns null before a file name is set or for a slot outside 1 to maxFiles. Directory /logs/,
 * base app, extension .log and slot 2 give /logs/app2.log.
 */
public String fileNameFor(int slot) {
if(getFileName() == null || slot < 1 || slot > getMaxFiles())
return null;
String name = this.directory + this.baseName + slot;
if(this.extension != null)
name = name + this.extension;
return name;
  
}
  
/**
 * Defaults are three files and 512 KB; the path parts stay null until setFileName runs.
 */
public void init() {
super.init();
  
this.bytesWritten = 0L;
setMaxFiles(3);
setMaxFileSizeKb(512);
this.baseName = null;
this.directory = null;
this.extension = null;
  
}
  
protected void openFile()
throws NestedException {
  
// Reopens when the device is closed or the limit is reached; only the limit case rotates.
if(!deviceOpen || bytesWritten >= maxFileSize) {
closeDevice();
  
if(bytesWritten >= maxFileSize) {
// The order matters: deleting first frees the top index, shifting then frees slot 1, and the
// rename fills that slot. With maxFiles 3 and backups app1 to app3, app3 is deleted, app2 becomes
// app3, app1 becomes app2, and the current file becomes app1.
Vector files = listLogFiles(this.directory);
files = removeExcess(files, this.directory);
shiftFiles(files, this.directory);
new File(getFileName()).renameTo(new File(fileNameFor(1)));
  
}
super.openFile();
// Restarts the count from the file's real length, so appending to an existing file counts its old
// content toward the limit.
this.bytesWritten = (new File(getFileName())).length();
  
}
  
}
  
/**
 * Renames from the highest index down, so no rename lands on a name that is still in use; two
 * backups become indexes 3 and 2.
 */
protected void shiftFiles(Vector files, String directory) {
boolean toggle = AppLogger.toggle;
int index = files.size() + 1;
for(Enumeration e = files.elements(); e.hasMoreElements();) {
String oldName = (String)e.nextElement();
String newName;
if(this.extension == null && !toggle)
newName = this.baseName + index;
else
newName = this.baseName + index + this.extension;
File oldFile = new File(directory + oldName);
File newFile = new File(directory + newName);
oldFile.renameTo(newFile);
index--;
  
if(toggle)
break;
  
}
  
}
  
public void setConfig(Properties p) {
super.setConfig(p);
String value;
// Only keys that are present change the limits; a non-numeric value makes parseInt throw
// NumberFormatException.
if((value = p.getProperty(decode(""))) != null)
setMaxFiles(Integer.parseInt(value));
if((value = p.getProperty(decode(""))) != null)
setMaxFileSizeKb(Integer.parseInt(value));
  
}
  
public void setFileName(String fn)
throws AccessControlException {
// A null name is ignored and the previous file is kept.
if(fn == null)
return;
  
super.setFileName(fn);
if(System.getSecurityManager() == null)
splitFileName();
else
AccessController.doPrivileged(new PrivilegedCall(this));
  
}
  
public void setMaxFileSizeKb(int max) {
// Non-positive sizes are ignored. The product is computed in int, so a value above 2097151 wraps
// before it is stored in the long.
if(max > 0)
this.maxFileSize = max * 1024;
  
}
  
public void setMaxFiles(int max) {
// Negative counts are ignored; zero is accepted and means no upper index in LogFileFilter and no
// deletion in removeExcess.
if(max >= 0)
this.maxFiles = max;
  
}
  
/**
 * Sorts in place, highest index first, by swapping whenever a later entry has a larger index.
 * [app1.log, app3.log, app2.log] becomes [app3.log, app2.log, app1.log].
 */
protected Vector sortByIndex(Vector list) {
int baseLength = this.baseName.length();
for(int i = 0; i < list.size(); i++) {
String name = (String)list.elementAt(i);
for(int j = i + 1; j < list.size(); j++) {
int i1;
int i2;
if(this.extension == null) {
  
i1 = Integer.parseInt(name.substring(baseLength));
i2 = Integer.parseInt(((String)list.elementAt(j)).substring(baseLength));
  
}
else {
i1 = Integer.parseInt(name.substring(baseLength, name.indexOf(this.extension)));
i2 = Integer.parseInt(((String)list.elementAt(j)).substring(baseLength, ((String)list.elementAt(j)).indexOf(this.extension)));
  
}
if(i1 < i2) {
String temp = name;
name = (String)list.elementAt(j);
list.setElementAt(temp, j);
list.setElementAt(name, i);
  
}
  
}
  
}
return list;
  
}
  
public String toString() {
return super.toString() + decode("") + getMaxFiles() + decode("") + getMaxFileSizeKb();
  
}
  
protected void writeRecord(ILogRecord record)
throws NestedException {
openDevice();
  
synchronized(deviceLock) {
if(deviceOpen) {
IFormatter fmtr = findFormatter(record);
if(fmtr != null) {
String msg = fmtr.format(record);
// Counts characters of the formatted line, not encoded bytes or the line separator, so a file can
// pass the limit slightly before it rotates.
bytesWritten += msg.length();
pWriter.println(msg);
  
// If the writer reports an error, the device is closed and the failure is raised as a
// NestedException.
if(pWriter.checkError()) {
closeDevice();
throw new NestedException(LogUtil.getLogMessage(decode(""), getName()));
  
}
}
  
}
  
}
}
  
static  {
marker = decode("");
  
}
 
// XOR-decodes an obfuscated string constant
private static String decode(String enc) {
char array[] = enc.toCharArray();
for(int i = 0; i < array.length; i++) {
array[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 99: 5: 74: 111: 61;
}
return new String(array);
  
}
}
