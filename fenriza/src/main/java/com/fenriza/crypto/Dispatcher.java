/*
 * Front end for asynchronous delivery. The first addListener starts one named worker thread that
 * drains the queue, and later listeners join that worker. pause clears the volatile running flag
 * and tells listeners onClose, after which the worker blocks in awaitRunning until resume sets the
 * flag and calls notifyAll on the same monitor. shutdown stops and drops the worker, so a later
 * addListener starts a fresh worker with an empty listener list.
 */
package com.fenriza.crypto;

import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;

/**
 * Dispatches messages to registered listeners.
 */
public class Dispatcher {

    private MessageQueue queue;
    private DispatchWorker worker;
    private Thread thread;
    /**
     * Starts true so messages flow as soon as a worker exists.
     */
    private volatile boolean running = true;

    public Dispatcher(MessageQueue queue) {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        this.queue = queue;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Not synchronized and does not notify; the cleared flag only affects the worker's next
     * awaitRunning check, so a message already past that check is still delivered.
     */
    public void pause() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        this.running = false;
        if (worker != null) {
            worker.notifyClosed();
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public synchronized void resume() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        this.running = true;
        // Wakes a worker blocked in awaitRunning; notifyAll requires this monitor, which
        // synchronized provides.
        notifyAll();
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public synchronized void addListener(MessageListener l) {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        // The worker and its thread are created under the lock, so two concurrent first calls
        // cannot start two threads.
        if (worker == null) {
            worker = new DispatchWorker(queue, this);
            thread = new Thread(worker);
            thread.setName(decode(""));
            thread.start();
        }
        worker.addListener(l);
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        
    }

    /**
     * Waits while the dispatcher is paused.
     */
    synchronized void awaitRunning() throws InterruptedException {
        // A loop rather than an if, so a wakeup that arrives while still paused goes back to
        // waiting.
        while (!running) {
            wait();
        }
    }

    public void shutdown() {
    	
    	AppLogger2.logEntry(decode(""), decode(""), decode(""));
        if (worker != null) {
            // stop joins the worker thread once run has recorded it, so shutdown can block until a
            // listener call in progress returns.
            worker.stop();
            worker = null;
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Applies the same position-keyed XOR with this class's own five key bytes.
     */
    private static String decode(String input) {
        final int SCRAMBLE_SEGMENT_SIZE = 5;
        final int SCRAMBLE_BYTE_1 = 0x77;
        final int SCRAMBLE_BYTE_2 = 0x3F;
        final int SCRAMBLE_BYTE_3 = 0x52;
        final int SCRAMBLE_BYTE_4 = 0x40;
        final int SCRAMBLE_BYTE_5 = 0x5C;
    
        char[] messageBuffer = input.toCharArray();
        if (messageBuffer.length == 0) return "";
    
        int end = messageBuffer.length;
        int i = 0;
    
        // each character is XORed with a key byte chosen by its position
        do {
            char buffByte = messageBuffer[i];
            int segment = i % SCRAMBLE_SEGMENT_SIZE;
            int seg;
            switch (segment) {
            case 0:
                seg = SCRAMBLE_BYTE_1;
                break;
            case 1:
                seg = SCRAMBLE_BYTE_2;
                break;
            case 2:
                seg = SCRAMBLE_BYTE_3;
                break;
            case 3:
                seg = SCRAMBLE_BYTE_4;
                break;
            default:
                seg = SCRAMBLE_BYTE_5;
            }
            messageBuffer[i] = (char) (buffByte ^ seg);
            i++;
        } while (i < end);
        return new String(messageBuffer);
    }
}
