/*
 * Base for Channel implementations that holds the inbound and outbound queues and lazily builds a
 * GuardedSender on the inbound queue and a Dispatcher on the outbound queue, each only while
 * isConnected returns true. Subclasses supply connect, disconnect and isConnected; this class only
 * reads the protected queues and buffer. setLimit keeps the stored limit and the buffer's capacity
 * in step, and addHandler requires the buffer to exist. Most methods wrap their work in AppLogger2
 * entry and exit calls.
 */
package com.fenriza.crypto;

import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;

/**
 * Common behaviour for channel implementations.
 */
public abstract class BaseChannel implements Channel {

    protected GuardedSender source;
    protected Dispatcher dispatcher;
    protected MessageBuffer buffer;
    protected MessageQueue inbound;
    protected MessageQueue outbound;
    /**
     * Defaults to 5; this class does not push the stored value into a buffer that is assigned
     * later.
     */
    private int limit = 5;

    /**
     * Returns the cached dispatcher, creating it on the outbound queue the first time. When
     * disconnected it throws NotConnectedException, logging the exit first so entry and exit stay
     * paired.
     */
    private Dispatcher ensureDispatcher() throws NotConnectedException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        if (!isConnected()) {
            AppLogger2.logText(decode(""), decode(""),
                    decode(""),
                    decode(""));
            AppLogger2.logExit(decode(""), decode(""), decode(""));
            
            throw new NotConnectedException(decode(""));
        }
        if (dispatcher == null) {
            dispatcher = new Dispatcher(outbound);
        }
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        
        return dispatcher;
    }

    /**
     * Follows the same lazy pattern on the inbound queue: the sender created on the first
     * connected call is returned on every later connected call.
     */
    public GuardedSender getSource() throws NotConnectedException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        
        if (!isConnected()) {
            AppLogger2.logText(decode(""), decode(""),
                    decode(""),
                    decode(""));
            
            AppLogger2.logExit(decode(""), decode(""), decode(""));
            
            throw new NotConnectedException(decode(""));
        }
        if (source == null) {
            source = new GuardedSender(inbound);
        }
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));

        return source;
    }

    /**
     * Accepts any int without checking; the buffer is updated only if one is already present.
     */
    public void setLimit(int limit) {
        this.limit = limit;
        if (buffer != null) {
            buffer.setCapacity(limit);
        }
    }

    public int getLimit() {
        return limit;
    }

    public synchronized void addListener(MessageListener listener) throws
            NotConnectedException {

        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        
        // An existing dispatcher is reused without the connection check, so listeners can still be
        // added after a disconnect once a dispatcher has been built.
        if (dispatcher == null) {
            ensureDispatcher();
        }
        dispatcher.addListener(listener);
    
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public synchronized void addHandler(MessageHandler handler) throws NotConnectedException {

        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        // Unlike addListener, this method does not build a missing buffer and reports its absence
        // as not connected.
        if (buffer == null) {
            throw new NotConnectedException(decode(""));
        }
        buffer.addHandler(handler);
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public abstract boolean isConnected();
    public abstract void disconnect();
    public abstract void connect() throws
            NotConnectedException, ConnectException;

/**
 * Applies the same position-keyed XOR as the other decode helpers with its own five key bytes;
 * index 5 wraps back to the first key.
 */
private static String decode(String input) {
  final int SCRAMBLE_SEGMENT_SIZE = 5;
  final int SCRAMBLE_BYTE_1 = 0x08;
  final int SCRAMBLE_BYTE_2 = 0x7B;
  final int SCRAMBLE_BYTE_3 = 0x78;
  final int SCRAMBLE_BYTE_4 = 0x53;
  final int SCRAMBLE_BYTE_5 = 0x50;
  char[] messbuff=input.toCharArray();
  if (messbuff.length == 0) return "";
  int size=messbuff.length;
  int j=0;
  // each character is XORed with a key byte chosen by its position
  do {
   char seed=messbuff[j];
   int segment = j % SCRAMBLE_SEGMENT_SIZE;
   int type;
   switch (segment) {
   case 0:
       type = SCRAMBLE_BYTE_1;
       break;
   case 1:
       type = SCRAMBLE_BYTE_2;
       break;
   case 2:
       type = SCRAMBLE_BYTE_3;
       break;
   case 3:
       type = SCRAMBLE_BYTE_4;
       break;
   default:
       type = SCRAMBLE_BYTE_5;
   }
   messbuff[j]=(char)(seed^type);
   j++;
  } while (j<size);
  return new String(messbuff);
}
}
