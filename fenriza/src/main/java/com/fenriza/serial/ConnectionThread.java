/*
 * Runs a worker loop that takes Reply objects from one queue, pauses 500 ms, parses each reply's
 * text with a TokenParser, and puts the parsed message on a second queue. run() blocks on the
 * input queue until stop() sets the volatile flag and interrupts the recorded worker thread, then
 * joins it. readMessage can also be called directly, but it overwrites the same pdu, length and
 * parser fields the loop uses, so calls from two threads at once would share that state.
 */
package com.fenriza.serial;

import com.fenriza.logging.AppLogger;
import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;

public class ConnectionThread implements Runnable {
    /**
     * Text and length of the message most recently passed to readMessage; each call overwrites
     * them.
     */
    private String pdu;
    private int length;
    private Session session;
    private SerialConnection owner;
    private MessageQueue queue;
    private MessageQueue listener;
    /**
     * Most recent Reply taken from the queue.
     */
    private Reply current;
    /**
     * Volatile so that a stop() call from another thread is seen by the loop in run() without
     * extra locking.
     */
    private volatile boolean stopped = false;
    /**
     * Set when run() starts so that stop() knows which thread to interrupt and join; stays null if
     * run() has not started.
     */
    private volatile Thread worker;
    private TokenParser parser;

    public ConnectionThread(Session session, SerialConnection owner,
            MessageQueue queue, MessageQueue listener) {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        this.session = session;
        this.owner = owner;
        this.queue = queue;
        this.listener = listener;
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    public void run() {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        // If stop() runs before this assignment, worker is still null, so stop() only sets the
        // flag and the loop exits on its first check.
        worker = Thread.currentThread();
        while (!stopped) {
            try {
                // take() blocks until a reply arrives; an interrupt lands in the outer catch, and
                // the loop then rechecks stopped.
                current = (Reply) queue.take();
                try {
                    AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // an interrupted pause still reads the message
                }
                // The reply's code is passed on as the length argument of the parse.
                readMessage(current.getText(), current.getCode());
            } catch (InterruptedException e) {
                AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
            }
        }
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    public void readMessage(String pdu, int length) {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        // Stays true unless parsing throws, so the parser's results are read only after a
        // successful parse.
        boolean success = true;
        this.pdu = pdu;
        this.length = length;
        try {
            // A new parser is created for every message, so results never carry over from an
            // earlier message.
            parser = new TokenParser(this.pdu, this.length);
            parser.parse();
        } catch (TokenException e) {
            success = false;
            AppLogger.logText(unscramble("") + this.pdu);
            AppLogger2.logText(unscramble(""), unscramble(""), unscramble("") + this.pdu, unscramble(""));
        }
        if (success) {
            // Only successfully parsed messages reach the listener queue; a failed parse is logged
            // and then dropped.
            listener.put(parser.getMessage());
            AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
            AppLogger2.logText(unscramble(""), unscramble(""),
                    new StringBuffer(unscramble("")).append(parser.getSender()).append(unscramble("")).append(parser.getLength()).toString(),
                    unscramble(""));
        }
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    public void stop() {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        // The flag is set before the interrupt so that the woken loop sees it and exits rather
        // than blocking on take() again.
        stopped = true;
        if (worker != null) {
            worker.interrupt();
            try {
                // Waits until run() has returned; an interrupt of the caller during the wait is
                // swallowed and stop() returns without waiting further.
                worker.join();
            } catch (InterruptedException e) {
            }
        }
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    // XORs each character with a five-value repeating key
    private static String unscramble(String original) {
        char[] value = original.toCharArray();
        if (value.length == 0) return "";
        int iterator = 0;
        int key;
        do {
            switch (iterator % 5) {
            case 0:
                key = 1;
                break;
            case 1:
                key = 91;
                break;
            case 2:
                key = 71;
                break;
            case 3:
                key = 20;
                break;
            default:
                key = 105;
            }
            value[iterator] = (char) (value[iterator] ^ key);
            iterator++;
        } while (iterator < value.length);
        return new String(value);
    }

}
