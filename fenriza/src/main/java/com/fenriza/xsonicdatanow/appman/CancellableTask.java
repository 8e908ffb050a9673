package com.fenriza.xsonicdatanow.appman;

import java.util.TimerTask;

/**
 * Removes a cache entry from its worker once the entry has expired.
 */
public class CancellableTask extends TimerTask {

    private int id;
    private ResultCacheWorker worker;

    public CancellableTask(int id, ResultCacheWorker worker) {
        this.id = id;
        this.worker = worker;
    }

    public void run() {
        worker.removeEntry(id);
    }
}
