package com.fenriza.crypto;

/**
 * Handler interface for synchronous notification of message processors.
 */
public interface MessageHandler {

    void handle(Message msg);

}
