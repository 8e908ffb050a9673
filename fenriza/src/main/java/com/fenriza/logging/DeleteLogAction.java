/*
 * Runs the handler's deleteLogFiles as a privileged action for deleteLog, returning null.
 */
package com.fenriza.logging;

import java.security.PrivilegedAction;

class DeleteLogAction implements PrivilegedAction {
  
  private final RotatingFileHandler handler;
  
  DeleteLogAction(RotatingFileHandler hndlr) {
    this.handler = hndlr;
  }
  
  public Object run() {
    handler.deleteLogFiles();
    return null;
  }
}
