package com.fenriza.crypto;

import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Abstract class for intercepting messages from a queue and passing them
 * to registered handlers.
 */
public abstract class MessageBuffer {

    private MessageQueue queue;
    private MessageQueue pending = new MessageQueue();
    private ArrayList handlers = new ArrayList();

    private int capacity = 5;
    
    /* number of matching messages counted since the last reset */

    private int count = 0;

    public MessageBuffer(MessageQueue queue, int capacity) {
        this.queue = queue;
        this.capacity = capacity;
    }

    /**
     * The master message retriever. Subclasses and derived classes use this
     * to grab the next message off queue.
     *
     * @return Message
     */
    protected Message takeMessage() throws InterruptedException {
        return (Message) queue.take();
    }

    protected void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    protected abstract boolean matches(Message msg);

    /**
     * Takes the next message off the pending queue and resets the message count if it matches.
     */
    protected void drainPending() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        
        try {
            Message temp = (Message) pending.take();
            if (matches(temp)) {
                count = 0;
            }
        } catch (InterruptedException ex) {
        	Thread.currentThread().interrupt();
        	AppLogger2.logText(decode(""), decode(""), decode("") + ex, decode(""));
        }
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Puts an acknowledged message on the pending queue; otherwise drains the
     * pending queue once the count has reached capacity and counts the message.
     */
    protected void route(Message msg) {
        
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        
        if (msg.isAcknowledged()) {
            pending.put(msg);
        } else {
            if (!isPendingEmpty() && count >= capacity) {
                drainPending();
            }
            updateCount(msg);
            if (MessageHeader.stateFlag != 0) {
                pending.put(msg);
            }
        }
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    private void updateCount(Message msg) {
        if (matches(msg)) {
            ++count;
        }
        if (count > capacity) {
            count = 0;
        }
    }

    protected boolean isPendingEmpty() {
        return pending.isEmpty();
    }

    protected boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    synchronized void addHandler(MessageHandler handler) {
    
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        
        handlers.add(handler);
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Inform any registered handlers of the arrival of an inbound message.
     *
     * @param msg Message
     */
    protected synchronized void notifyHandlers(Message msg) {

        final int testflag = MessageHeader.stateFlag;

        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        MessageHandler handler = null;
        Iterator iter = handlers.iterator();
        while (iter.hasNext()) {
            handler = (MessageHandler) iter.next();
            handler.handle(msg);
            if (testflag != 0) {
                return;
            }
            if (testflag != 0)  {
                break;
            }
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        
    }

    private static String decode(String input) {
        final int SCRAMBLE_SEGMENT_SIZE = 5;
        final int SCRAMBLE_BYTE_1 = 0x72;
        final int SCRAMBLE_BYTE_2 = 0x0F;
        final int SCRAMBLE_BYTE_3 = 0x77;
        final int SCRAMBLE_BYTE_4 = 0x26;
        final int SCRAMBLE_BYTE_5 = 0x67;
    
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
