/*
 * Lets writes onto a MessageQueue only while not suspended: write() throws ConnectException after
 * suspend() until resume(). All three methods lock the sender, so no write overlaps a state
 * change.
 */
package com.fenriza.crypto;

import com.fenriza.logging.MessageQueue;

/**
 * Puts outgoing messages on the channel's queue; refuses them while suspended.
 */
public class GuardedSender {

    private MessageQueue queue;
    private boolean suspended = false;

    public GuardedSender(MessageQueue queue) {
        this.queue = queue;
    }

    public synchronized void write(Message msg) throws ConnectException {
        if (suspended) {
            throw new ConnectException("channel suspended");
        }
        queue.put(msg);
    }

    public synchronized void suspend() {
        suspended = true;
    }

    public synchronized void resume() {
        suspended = false;
    }
}
