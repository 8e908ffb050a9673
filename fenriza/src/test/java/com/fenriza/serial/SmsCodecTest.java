/*
 * Tests the seven-bit codec, the line reader at end of stream, stopping the receiver thread, and
 * TokenParser on a sample PDU.
 */
package com.fenriza.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenriza.crypto.Address;
import com.fenriza.crypto.Message;
import com.fenriza.logging.MessageQueue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SmsCodecTest {

    // SMS-DELIVER from +31641600986 with "How are you?", 30 octets after the service centre part
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    @Test
    public void packsAndUnpacksSevenBitText() {
        // Ten 7-bit characters make 70 bits. These fill 9 octets, written as 18 hex digits.
        assertEquals("e8329bfd4697d9ec37", SevenBitCodec.packSevenBit("hellohello"));
        // The character count is passed because spare bits in the last octet could otherwise be
        // read as one more character.
        assertEquals("hellohello", SevenBitCodec.unpackSevenBit("e8329bfd4697d9ec37", 10));
        assertEquals("a", SevenBitCodec.unpackAll(SevenBitCodec.packSevenBit("a")));
        // A character with no seven-bit code still packs to a single octet instead of failing.
        assertEquals("3f", SevenBitCodec.packSevenBit("\u20ac"));
    }

    @Test
    public void theLineReaderStopsAtTheEndOfThePortStream() {
        SerialConnection connection = new SerialConnection(null);
        connection.input = new ByteArrayInputStream(new byte[0]);
        new SerialLineReader(connection).serialEvent(null);
        // After the empty stream ends, waitForState must return false rather than block.
        assertFalse(connection.waitForState(""));
    }

    @Test
    public void stopEndsTheReceiverThread() throws Exception {
        ConnectionThread receiver = new ConnectionThread(null, null, new MessageQueue(), null);
        Thread thread = new Thread(receiver);
        thread.start();
        Thread.sleep(200);
        receiver.stop();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void parsesAnSmsDeliverPdu() throws Exception {
        // parse counts the PDU's octets, less its first octet and the service centre part. For
        // this PDU the count must equal 30.
        TokenParser parser = new TokenParser(PDU, 30);
        parser.parse();
        assertEquals("31641600986", parser.getSender());
        Message msg = parser.getMessage();
        assertEquals("How are you?", msg.getBody());
        assertEquals(new Address(parser.getSender()).getName(), msg.getOrigin().getName());
    }

    @Test(expected = TokenException.class)
    public void refusesATruncatedPdu() throws Exception {
        // Cut short, the PDU ends inside the sender's address. The resulting substring error comes
        // back from parse as a TokenException.
        new TokenParser(PDU.substring(0, 30), 30).parse();
    }

    @Test(expected = TokenException.class)
    public void refusesAPduWhoseLengthIsNotTheAnnouncedOne() throws Exception {
        // 29 differs from the 30 that parse computes, so the length check throws.
        new TokenParser(PDU, 29).parse();
    }
}
