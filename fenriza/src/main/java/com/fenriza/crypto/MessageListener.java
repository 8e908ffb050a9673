package com.fenriza.crypto;

/**
 * Interface for clients receiving asynchronous notification of events.
 */
public interface MessageListener {

    void onMessage(Message msg);

    void onClose();
}
