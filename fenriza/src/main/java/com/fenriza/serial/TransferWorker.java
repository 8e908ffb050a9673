package com.fenriza.serial;

import com.fenriza.crypto.ChannelException;
import com.fenriza.crypto.Message;
import com.fenriza.crypto.MessageBuffer;
import com.fenriza.logging.MessageQueue;

/**
 * Sender of the modem channel: takes each outgoing message off the queue,
 * tells the handlers, and sends it as an SMS-SUBMIT PDU. When sending fails
 * the session is told and the message is sent again once flush() has
 * reopened the port.
 */
public class TransferWorker extends MessageBuffer implements Runnable {

    private SerialConnection connection;
    private boolean stopped = false;
    private Thread thread;

    public TransferWorker(Session session, MessageQueue queue, SerialConnection connection) {
        super(queue, session.getLimit());
        this.connection = connection;
    }

    protected boolean matches(Message msg) {
        return msg.getDestination() != null;
    }

    public void run() {
        thread = Thread.currentThread();
        while (!stopped) {
            try {
                Message msg = takeMessage();
                notifyHandlers(msg);
                route(msg);
                send(msg);
            } catch (InterruptedException e) {
                // stopped is checked again
            }
        }
    }

    private synchronized void send(Message msg) throws InterruptedException {
        String pdu = buildPdu(msg.getDestination().getName(), msg.getBody());
        while (!stopped) {
            try {
                connection.sendCommand("AT+CMGS=" + (pdu.length() / 2 - 1));
                connection.sendCommand(pdu + "\u001a");
                return;
            } catch (ChannelException e) {
                connection.notifyHost();
                wait(5000L);
            }
        }
    }

    static String buildPdu(String number, String text) {
        String digits = number.length() % 2 == 0 ? number : number + "F";
        return "000100" + SevenBitCodec.toHex(number.length()) + "81" + SevenBitCodec.swapPairs(digits)
                + "0000" + SevenBitCodec.toHex(text.length()) + SevenBitCodec.packSevenBit(text);
    }

    public void shutdown() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
