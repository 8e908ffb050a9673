/*
 * Runs on its own thread, taking messages from a blocking queue and passing each one to every
 * registered MessageListener in order, after waiting until the owning Dispatcher is running.
 * Listeners are kept in a CopyOnWriteArrayList, so addListener can run while the loop iterates
 * over a snapshot. stop sets a volatile flag, interrupts the thread and joins it, while
 * notifyClosed calls onClose on each listener from the caller's thread. The shared
 * MessageHeader.stateFlag is read once at the start, and when it is nonzero the loop returns after
 * the first listener call or on an interrupt.
 */
package com.fenriza.crypto;

import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asynchronous notifier of asynchronous MessageListeners.
 */
class DispatchWorker
        implements Runnable {

    private MessageQueue queue;
    private Dispatcher dispatcher;
    /**
     * Each iterator sees only the listeners present when it was created, so a listener added
     * during delivery starts receiving with the next message.
     */
    private List listeners;
    /**
     * Written by run and read by stop from another thread, hence volatile.
     */
    private volatile Thread thread;
    private volatile boolean stopRequested = false;

    public DispatchWorker(MessageQueue queue, Dispatcher dispatcher) {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        this.queue = queue;
        this.dispatcher = dispatcher;
        listeners = new CopyOnWriteArrayList();
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        
    }

    public synchronized void addListener(MessageListener l) {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        listeners.add(l);
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public void run() {

    	// Snapshot of the shared flag, fixed for the whole life of this loop.
    	final int flag = MessageHeader.stateFlag;

        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        
        Message msg = null;
        MessageListener ml = null;
        thread = Thread.currentThread();
        while (!stopRequested) {
            try {
                // Blocks until a message arrives; the interrupt from stop ends this wait with
                // InterruptedException.
                msg = (Message) queue.take();
                // Holds a message that has already been taken while the dispatcher is paused, so
                // it is delivered after resume.
                dispatcher.awaitRunning();
                Iterator iter = listeners.iterator();
                while (iter.hasNext()) {
                    ml = (MessageListener) iter.next();
                    ml.onMessage(msg);
                    // With a nonzero snapshot, delivery stops after the first listener and the
                    // thread exits without logging the exit.
                    if (flag != 0) {return;}
                }
            }
            catch (InterruptedException e) {
                // With a zero snapshot the interrupt is swallowed and the loop rechecks
                // stopRequested, which is why stop must set the flag before interrupting.
                if (flag != 0) {break;}
            }
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public void stop() {

        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        // Setting the flag before the interrupt lets the woken loop see it and exit instead of
        // blocking on take again.
        stopRequested = true;
        if (thread != null) {
            thread.interrupt();
            try {
                // Waits for run to finish; if the caller is interrupted during the join, the wait
                // ends early and the interrupt is ignored.
                thread.join();
            }
            catch (InterruptedException e) {
            }
        }

        AppLogger2.logExit(decode(""), decode(""), decode(""));

    }

    /**
     * Runs on the caller's thread rather than the worker's, so onClose can overlap an onMessage
     * call already in progress.
     */
    public void notifyClosed() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        MessageListener l = null;
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            l = (MessageListener)iter.next();
            l.onClose();
        }

        AppLogger2.logExit(decode(""), decode(""), decode(""));
        
    }

    /**
     * Applies the same position-keyed XOR with this class's own five key bytes.
     */
    private static String decode(String input) {

        final int SCRAMBLE_SEGMENT_SIZE = 5;
        final int SCRAMBLE_BYTE_1 = 0x50;
        final int SCRAMBLE_BYTE_2 = 0x0C;
        final int SCRAMBLE_BYTE_3 = 0x6E;
        final int SCRAMBLE_BYTE_4 = 0x31;
        final int SCRAMBLE_BYTE_5 = 0x43;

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
