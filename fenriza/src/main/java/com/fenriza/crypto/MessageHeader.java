package com.fenriza.crypto;

/**
 * Holds meta-data for Message.
 */
public class MessageHeader {


    private long timestamp = -1;
    private boolean acknowledged = false;
    private int priority = 1;

    public final static int PRIORITY_LOW = 1;
    public final static int PRIORITY_NORMAL = 2;
    public final static int PRIORITY_HIGH = 3;
    public final static int PRIORITY_URGENT = 4;
    public static int stateFlag;

    /**
     * Returns the timestamp of this message, or -1 if none was set.
     *
     * @return long
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns true if this message has been acknowledged.
     *
     * @return boolean
     */
    public boolean isAcknowledged() {
        return acknowledged;
    }

    protected void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
