/*
 * Contract for a connectable channel: connect, then obtain the sender and register listeners and
 * handlers, each of which may throw NotConnectedException.
 */
package com.fenriza.crypto;

public interface Channel {
    void connect()
            throws ConnectException, NotConnectedException;

    GuardedSender getSource()
            throws NotConnectedException;

    void setLimit(int limit);

    void addListener(MessageListener ml)
            throws NotConnectedException;

    void addHandler(MessageHandler handler)
            throws NotConnectedException;

    void disconnect();

    boolean isConnected();
}
