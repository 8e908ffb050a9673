package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.AppLogger2;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Worker thread pool.
 */
public class ThreadPool {

    private List threads = new ArrayList();
    private static int threadCounter = 0;
    private int size = 0;
    private int busyCount = 0;
    private ResultCacheWorker worker = null;
    private PoolFiller monitor = null;

    /**
     * Creates a worker thread pool.
     *
     * @param size the number of worker threads to create in the pool.
     */
    public ThreadPool(int size) {
        int control = ApplicationManager.controlFlag;
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        this.size = size;

        // construct new work manager
        worker = new ResultCacheWorker(this);
        // start the pool threads (these threads ARE the pool)
        for (int i = 0; i < size; i++) {
            spawnThread();
            if (control != 0) {
                return;
            }
        }

        monitor = new PoolFiller(this, size, decode(""));
        monitor.start();

        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Public access to thread spawning method.
     */
    public synchronized void spawnThread() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        // build threads for the pool
        threadCounter++;
        Thread t = new Thread(worker, decode("")
                + String.valueOf(threadCounter));
        t.start();
        threads.add(t);
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Stops the pool: stops the monitor and the worker, interrupts all
     * threads and waits up to 15 seconds for them to end.
     */
    public void shutdown() {
        int control = ApplicationManager.controlFlag;
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        monitor.requestStop(); // stops the pool filler
        worker.stop(); // stops the worker
        interruptAll(); // interrupt all pool threads

        long deadline = System.currentTimeMillis() + 15000;  // 15 seconds from now
        int remaining;
        while (true) {
            if (liveThreadCount() > 0) {
                long now = System.currentTimeMillis();
                remaining = now < deadline ? -1 : (now == deadline ? 0 : 1);
                if (control != 0) {
                    break;
                }
                if (remaining < 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // keep waiting until the deadline
                    }
                    continue;
                }
            }
            remaining = liveThreadCount();
            break;
        }
        if (remaining > 0) {
            AppLogger2.logText(decode(""), decode(""), decode(""), decode(""));
            if (control != 0) {
                AppLogger2.logText(decode(""), decode(""), decode(""), decode(""));
            }
        } else {
            AppLogger2.logText(decode(""), decode(""), decode(""), decode(""));
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Interrupts all threads in the pool.
     */
    public synchronized void interruptAll() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        for (Iterator it = threads.iterator(); it.hasNext();) {
            ((Thread) it.next()).interrupt();
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Returns the worker run by the pool threads.
     *
     * @return the <CODE>ResultCacheWorker</CODE> shared by the pool threads.
     */
    public ResultCacheWorker getWorker() {
        return worker;
    }

    /**
     * Increments the counter of currently busy threads.
     */
    public synchronized void incrementBusy() {
        busyCount++;
    }

    /**
     * Decrements the counter of currently busy threads.
     */
    public synchronized void decrementBusy() {
        busyCount--;
    }

    /**
     * Returns the number of busy threads.
     *
     * @return the number of busy threads.
     */
    public synchronized int getBusyCount() {
        return busyCount;
    }

    /**
     * Returns the number of live threads.
     *
     * @return the number of live threads.
     */
    public synchronized int liveThreadCount() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        for (Iterator it = threads.iterator(); it.hasNext();) {
            if (!((Thread) it.next()).isAlive()) {
                it.remove();
            }
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return threads.size();
    }

    private static final String sentinel = decode("");

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
