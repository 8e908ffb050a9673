/*
 * Adds a body and origin and destination Addresses to the timestamp, priority and acknowledgement
 * held by MessageHeader. The factories build an Address from the given name, so they throw
 * InvalidArgumentException on a null or empty name or whenever the Address setters throw. create
 * sets the destination and createWithOrigin sets the origin. createTimed wraps create and then
 * sets the timestamp and acknowledgement. The constructor bumps AppLogger2.version when the shared
 * stateFlag is nonzero, and that counter in turn drives the flag update inside the Address
 * constructor.
 */
package com.fenriza.crypto;

import com.fenriza.logging.AppLogger2;

/**
 * Holds message body text with its origin and destination addresses.
 */
public class Message extends MessageHeader {


	/**
	 * Never null, because it starts empty and setBody ignores null.
	 */
	private String body = "";
    private Address origin = null;
    private Address destination = null;
    private int startIndex = -1;
    private int endIndex = -1;
    private int retries = -1;
    public final static int DEFAULT_VERSION = 4;
    public final static int MAX_BODY_SIZE = 256;
    private boolean encrypted = false;
    private boolean compressed = false;
    private boolean urgent = false;
    private boolean retained = false;
    /**
     * Set to true by setOrigin even when the address passed is null.
     */
    private boolean originSet = false;
    private boolean destinationSet = false;
    private boolean dirty = false;

    public Message() {
        super();
        // Reads the static flag from MessageHeader; a nonzero value increments the logger's
        // version counter once for each Message built.
        if (stateFlag != 0){
            AppLogger2.version++;
        }
    }

    public static Message createTimed(long tstamp,
                                      String header,
                                      String body,
                                      boolean ack)
            throws InvalidArgumentException {

        // The body and destination are set first; if building the Address throws, no timestamp is
        // applied and no Message is returned.
        Message msg = Message.create(header, body);
        msg.setTimestamp(tstamp);
        // setAcknowledged is protected in MessageHeader, so callers outside the package can only
        // mark a message acknowledged through this factory.
        msg.setAcknowledged(ack);
        return msg;
    }

    /**
     * Creates an instance of Message.
     *
     * @param header name of the destination address
     * @param body text to transport
     */
    public static Message create(String header, String body) throws
            InvalidArgumentException {

        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        
        Message msg = new Message();
        msg.setBody(body);
        // The header string becomes an Address with the default group 1 and unit 1.
        msg.setDestination(new Address(header));

        AppLogger2.logExit(decode(""), decode(""), decode(""));
        
        return msg;
    }

    /**
     * Works like create but fills the origin instead, leaving the destination null.
     */
    public static Message createWithOrigin(String header, String body)
            throws InvalidArgumentException {

        Message msg = new Message();
        msg.setBody(body);
        msg.setOrigin(new Address(header));
        return msg;
    }

    public void setBody(String body) {
        // A null body keeps the previous text, so setBody(null) after setBody("hi") leaves "hi".
        if (body != null) {
            this.body = body;
        }
    }

    public String getBody() {
        return body;
    }

    public void setDestination(Address dest) {
        // Has no null check, so passing null clears the address but still marks it set.
        this.destination = dest;
        this.destinationSet = true;
    }

    public Address getDestination() {
        return destination;
    }

    public void setOrigin(Address orig) {
        this.origin = orig;
        this.originSet = true;
    }

    public Address getOrigin() {
        return origin;
    }

    /**
     * Applies the same position-keyed XOR with this class's own five key bytes.
     */
    private static String decode(String input) {
        final int SCRAMBLE_SEGMENT_SIZE = 5;
        final int SCRAMBLE_BYTE_1 = 0x3F;
        final int SCRAMBLE_BYTE_2 = 0x21;
        final int SCRAMBLE_BYTE_3 = 0x49;
        final int SCRAMBLE_BYTE_4 = 0x2E;
        final int SCRAMBLE_BYTE_5 = 0x11;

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
