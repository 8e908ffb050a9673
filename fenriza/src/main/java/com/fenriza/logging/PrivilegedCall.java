package com.fenriza.logging;

import java.security.PrivilegedAction;

/**
 * Runs splitFileName of the given handler as a privileged action.
 */

class PrivilegedCall implements PrivilegedAction {
	private final RotatingFileHandler target;

	PrivilegedCall(RotatingFileHandler target) {
		this.target = target;
	}
	
	public Object run() {
		target.splitFileName();
		return null;
	}

}
