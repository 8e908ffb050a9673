package com.fenriza.xsonicdatanow.appman;

import java.util.TimerTask;

/**
 * Daily task: updates the active states of the caches and expires the
 * entries of inactive ones.
 */
public class CleanupTask extends TimerTask {

    public void run() {
        try {
            ApplicationManager.refreshState();
        } catch (InterruptedException ex) {
            // the next run tries again
        }
    }
}
