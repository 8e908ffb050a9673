/*
 * Listens for serial port events and, on each one, reads characters from the owner's input stream
 * until an I/O error, cutting them into lines and appending each line to a pending buffer. After
 * every line, parseBuffer checks pending for marker strings in a fixed priority order. A reply
 * marker makes emitReply parse a numeric code and text into a Reply for the listener queue. A
 * status marker makes parseStatus pass values to the owner. An alarm marker sets the owner to the
 * failed state. Most branches clear pending once handled; an incomplete reply stays buffered until
 * later lines complete it.
 */
package com.fenriza.serial;

import com.fenriza.crypto.ChannelException;
import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class SerialLineReader implements SerialPortEventListener {

    private SerialConnection owner;
    private MessageQueue listener;
    private InputStream input;
    /**
     * Holds text that has been read but not yet consumed by a recognized frame; trimBuffer bounds
     * its size.
     */
    private StringBuffer pending = new StringBuffer("");
    private String text;
    private String value;
    /**
     * Numeric text last taken from a status line before it is parsed into the owner's result.
     */
    private String extra = "";
    private int count = 0;

    private static final String FRAME_START = unscramble("");
    private static final String FRAME_END = unscramble("");
    private static final String STATUS_PREFIX = unscramble("");
    private static final String ERROR_TEXT = "";
    private static final String CARRIAGE_RETURN = "\r";
    private static final String REPLY_PREFIX = unscramble("");
    private static final String LINE_FEED = "\n";
    private static final String ALARM_TEXT = unscramble("");
    private static final String CONNECTED_TEXT = unscramble("");
    private static final String PORT_BUSY_TEXT = unscramble("");
    private static final String TIMEOUT_TEXT = unscramble("");
    private static final String RESET_TEXT = unscramble("");
    private static final String VERSION_TEXT = unscramble("");
    private static final String HEARTBEAT_TEXT = "";

    public SerialLineReader(SerialConnection owner) {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        this.owner = owner;
        AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    public void setListener(MessageQueue listener) {
        this.listener = listener;
    }

    public void serialEvent(SerialPortEvent event) {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
        readFrames();
    }

    /**
     * Does not return after one line: it keeps reading until an IOException, so one serial event
     * drives reading until the stream fails.
     */
    private void readFrames() {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        boolean terminator = false;
        boolean linefeed = false;
        char nextChar;
        int read;
        // The stream is fetched from the owner on every call, and a new reader is wrapped around
        // it each time.
        input = owner.getInput();
        InputStreamReader inputReader = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(inputReader);
        StringBuffer building = new StringBuffer();
        while (true) {
            // Runs before every line so that unconsumed text cannot grow without limit.
            trimBuffer();
            building.delete(0, building.length());
            terminator = false;
            linefeed = false;
            try {
                while (!terminator && !linefeed) {
                    read = reader.read();
                    // End of stream is turned into an EOFException so that it takes the same
                    // failure path as any other read error.
                    if (read == -1) {
                        throw new EOFException();
                    }
                    nextChar = (char) read;
                    // A carriage return ends the line; the character after it is read and dropped,
                    // and a fixed text is appended in place of the return.
                    if (nextChar == CARRIAGE_RETURN.charAt(0)) {
                        nextChar = (char) reader.read();
                        building.append(unscramble(""));
                        terminator = true;
                    } else if (nextChar == "".charAt(0)) {
                        linefeed = true;
                        building.append(nextChar);
                    } else {
                        building.append(nextChar);
                    }
                }
                // Whole lines are appended, so a frame that spans several lines builds up in
                // pending across loop passes.
                pending.append(building);
                parseBuffer();
            } catch (IOException ignored) {
                // Any read error marks the connection failed, discards buffered text and ends
                // reading until the next event.
                owner.setState(SerialConnection.STATE_FAILED);
                pending.delete(0, pending.length());
                return;
            } catch (NumberFormatException garbled) {
                // A malformed number in a frame discards the buffered text but keeps reading the
                // following lines.
                pending.delete(0, pending.length());
            }
        }
    }

    /**
     * The finished flag enforces priority: once one branch handles pending, the later checks are
     * skipped even if their markers are also present.
     */
    private void parseBuffer() {
        int position;
        int middle;
        int close;
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        position = 0;
        middle = 0;
        close = 0;
        int end = 0;
        boolean finished = false;
        // A frame-start marker anywhere discards everything buffered so far.
        if (pending.toString().indexOf(FRAME_START) >= 0) {
            pending.delete(0, pending.length());
            finished = true;
        }
        if ((pending.toString().indexOf(REPLY_PREFIX) >= 0) && (!finished)) {
            position = pending.toString().indexOf(REPLY_PREFIX);
            middle = pending.toString().indexOf("", position);
            close = pending.toString().indexOf(unscramble(""), middle);
            end = pending.toString().indexOf(FRAME_END, close + 1);
            finished = true;
            // A reply is emitted only when a frame end follows the code delimiter, the prefix
            // comes before that delimiter and the trimmed buffer is longer than 9 characters;
            // otherwise pending is kept for later lines, and finished still blocks the other
            // checks.
            if ((end > close) && (position < close)
                    && (pending.toString().trim().length() > 9)) {
                emitReply(position, middle, close);
            }
        }
        if (pending.toString().indexOf(ERROR_TEXT) >= 0 && (!finished)) {
            pending.delete(0, pending.length());
            owner.setState(SerialConnection.STATE_READY);
            finished = true;
        }
        // parseStatus always empties pending, and the connection is then marked ready.
        if ((pending.toString().indexOf(STATUS_PREFIX) >= 0) && (!finished)) {
            parseStatus();
            owner.setState(SerialConnection.STATE_READY);
            finished = true;
        }
        if ((pending.toString().indexOf(ALARM_TEXT) >= 0) && (!finished)) {
            // Pending is cleared only when the connected text occurs at least twice, that is when
            // its first index is below its last index; the failed state is set either way.
            if (pending.toString().indexOf(CONNECTED_TEXT) < pending
                    .toString().lastIndexOf(CONNECTED_TEXT)) {
                pending.delete(0, pending.length());
            }
            owner.setState(SerialConnection.STATE_FAILED);
        }
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));

    }

    private void emitReply(int start, int middle, int close) {
        int code;
        String value;
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        // When the connection is not yet flagged ready, a command is sent first; a channel failure
        // is ignored, so the reply is still delivered.
        if (!SerialConnection.ready) {
            try {
                owner.sendCommand(unscramble(""));
            } catch (ChannelException ignored) {
            }
        }
        // The code is the text between middle+1 and close; a non-numeric value throws
        // NumberFormatException, which readFrames catches and answers by clearing pending.
        code = Integer.parseInt(pending.toString().substring(middle + 1, close));
        // The reply text is everything from the close delimiter to the end of pending, trimmed.
        value = pending.toString().substring(close).trim();

        AppLogger2.logText(unscramble(""), unscramble(""),
                new StringBuffer(unscramble("")).append(code).append(unscramble("")).append(value).toString(),
                unscramble(""));

        Reply reply = new Reply(value, code);

        AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""),
                unscramble(""));
        // The reply is queued before pending is cleared, so the text it carries comes from this
        // frame only.
        listener.put(reply);
        pending.delete(0, pending.length());
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
    }

    private void parseStatus() {
        int start, middle, close;

        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        if (pending.toString().indexOf(unscramble("")) >= 0) {
            AppLogger2.logText(unscramble(""), unscramble(""),
                    unscramble(""), unscramble(""));
        }
        // The number starts two characters after the status delimiter and ends at the next reply
        // prefix; a non-numeric value throws NumberFormatException, which readFrames handles.
        if (pending.toString().indexOf(CONNECTED_TEXT) >= 0) {
            start = pending.toString().indexOf(STATUS_PREFIX);
            middle = pending.toString().indexOf("", start);
            close = pending.toString().indexOf(REPLY_PREFIX, start);
            extra = pending.toString().substring(middle + 2, close);
            owner.setResult(Integer.parseInt(extra));
            AppLogger2.logText(unscramble(""), unscramble(""),
                    unscramble("") + extra, unscramble(""));
        }
        // The timeout, version and reset checks are independent, so when several match, the last
        // setMode call wins.
        if (pending.toString().indexOf(TIMEOUT_TEXT) >= 0) {
            owner.setMode(unscramble(""));
        }
        if (pending.toString().indexOf(VERSION_TEXT) >= 0) {
            owner.setMode(unscramble(""));
        }
        if (pending.toString().indexOf(RESET_TEXT) >= 0) {
            AppLogger2.logText(unscramble(""), unscramble(""),
                    unscramble(""), unscramble(""));
            owner.setMode(unscramble(""));
        }
        // Pending is cleared whatever matched, so a status line is never examined twice.
        pending.delete(0, pending.length());
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    private void trimBuffer() {
        // Drops the oldest 2000 characters once the buffer passes 3000; for example, 3100
        // characters shrink to the newest 1100.
        if (pending.length() > 3000) {
            pending.delete(0, 2000);
        }
    }

    // XORs each character with a five-value repeating key
    private static String unscramble(String original) {
        char[] value = original.toCharArray();
        if (value.length == 0) return "";
        int iterator = 0;
        int key;
        do {
            switch (iterator % 5) {
            case 0:
                key = 114;
                break;
            case 1:
                key = 2;
                break;
            case 2:
                key = 108;
                break;
            case 3:
                key = 117;
                break;
            default:
                key = 70;
            }
            value[iterator] = (char) (value[iterator] ^ key);
            iterator++;
        } while (iterator < value.length);
        return new String(value);
    }

}
