/*
 * Keeps a thread pool topped up to a target size, working from its own background thread. Once a
 * minute, run asks taskSource how many of its threads are alive and calls spawnThread once for
 * each thread short of targetCount. A count at or above the target spawns nothing. requestStop
 * sets the stop flag and interrupts the sleep, so the loop ends at its next check.
 */
package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.AppLogger2;

public class PoolFiller extends Thread {
    /**
     * The pool that run both counts and grows; it is set only by the constructor.
     */
    private ThreadPool taskSource = null;
    private int targetCount = 0;
    private boolean stopRequested = false;
    private static final String decodedLabel;

    public PoolFiller(ThreadPool pool, int targetCount, String threadName) {
        super(threadName);
        this.taskSource = pool;
        this.targetCount = targetCount;
    }

    public void run() {
        // ApplicationManager.mode is read once, so a change after the thread starts never reaches
        // this loop; a nonzero value takes the else branch and returns before any exit logging.
        int mode = ApplicationManager.mode;
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        while (!this.stopRequested) {
            int activeCount = this.taskSource.liveThreadCount();
            // This can be zero or negative when the pool is at or over target, and then the spawn
            // loop runs no times; for example, a target of 5 with 3 live threads gives 2 spawns.
            int needed = this.targetCount - activeCount;
            if (mode == 0) {
                if (needed > 0) {
                    AppLogger2.logText(decryptString(""), decryptString(""), new StringBuffer(decryptString("")).append(needed).append(decryptString("")).toString(), decryptString(""));
                }
                int i = 0;
                while (true) {
                    if (i >= needed) {
                        break;
                    }
                    this.taskSource.spawnThread();
                    if (mode != 0) {
                        break;
                    }
                    i++;
                    if (mode != 0) {
                        break;
                    }
                }
                try {
                    // A thread that dies during this minute is replaced only on the next pass.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    // An interrupt from requestStop lands here, and the outer loop then sees
                    // stopRequested and leaves.
                    if (mode != 0) {
                        break;
                    }
                }
            } else {
                return;
            }
        }
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
    }

    public void requestStop() {
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        // The flag is set before interrupt() so that the woken thread already finds it true.
        this.stopRequested = true;
        interrupt();
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    /**
     * Each char is XORed with one of five fixed chars, picked by its index modulo 5, and empty
     * input returns at once. The inner do-while handles one char per outer pass, and the bounds
     * check returns after the last char.
     */
    private static String decryptString(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 0) return "";
        int length = chars.length;
        boolean checkBounds = length > 1;
        int i = 0;
        while (true) {
            if (checkBounds) {
                if (!(i < length)) {
                    return new String(chars);
                }
            }
            checkBounds = false;
            do {
                char c = chars[i];
                char c2 = c;
                switch (i % 5) {
                    case 0: {
                        chars[i] = (char) (c ^ '?');
                        break;
                    }
                    case 1: {
                        chars[i] = (char) (c ^ '~');
                        break;
                    }
                    case 2: {
                        chars[i] = (char) (c2 ^ '1');
                        break;
                    }
                    case 3: {
                        chars[i] = (char) (c2 ^ 'p');
                        break;
                    }
                    default: {
                        chars[i] = (char) (c2 ^ '6');
                        break;
                    }
                }
                i++;
            } while (length == 0);
            checkBounds = true;
        }
    }

    static {
        decodedLabel = decryptString("");
    }
}
