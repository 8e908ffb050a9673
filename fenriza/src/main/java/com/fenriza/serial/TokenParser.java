package com.fenriza.serial;

import com.fenriza.crypto.InvalidArgumentException;
import com.fenriza.crypto.Message;

/**
 * Decodes an SMS-DELIVER PDU, as the modem reports a new message, into the
 * incoming Message with the sender as its origin.
 */
public class TokenParser {

    private String pdu;
    private int code;
    private String sender;
    private int length;
    private Message message;

    /**
     * @param pdu the PDU line in hexadecimal
     * @param code the PDU length in octets given on the header line
     */
    public TokenParser(String pdu, int code) {
        this.pdu = pdu;
        this.code = code;
    }

    public void parse() throws TokenException {
        try {
            int centreLength = octet(0);
            int pos = 2 + centreLength * 2 + 2;         // service centre, first octet
            int digits = octet(pos);
            pos += 4;                                   // address length and type
            int end = pos + (digits + 1) / 2 * 2;
            sender = SevenBitCodec.swapPairs(pdu.substring(pos, end));
            pos = end + 4 + 14;                         // protocol id, coding scheme, time stamp
            int textLength = octet(pos);
            String text = SevenBitCodec.unpackSevenBit(pdu.substring(pos + 2), textLength);
            length = pdu.length() / 2 - 1 - centreLength;
            if (length != code) {
                throw new TokenException("PDU length " + length + " is not " + code);
            }
            message = Message.createWithOrigin(sender, text);
        } catch (RuntimeException e) {
            throw new TokenException(e.toString());
        } catch (InvalidArgumentException e) {
            throw new TokenException(e.getMessage());
        }
    }

    private int octet(int pos) {
        return Integer.parseInt(pdu.substring(pos, pos + 2), 16);
    }

    public Message getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public int getLength() {
        return length;
    }
}
