package com.fenriza.serial;

import static org.junit.Assert.assertEquals;

import com.fenriza.crypto.Address;
import com.fenriza.crypto.Message;

import org.junit.Test;

public class SmsCodecTest {

    // SMS-DELIVER from +31641600986 with "How are you?", 30 octets after the service centre part
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    @Test
    public void packsAndUnpacksSevenBitText() {
        assertEquals("e8329bfd4697d9ec37", SevenBitCodec.packSevenBit("hellohello"));
        assertEquals("hellohello", SevenBitCodec.unpackSevenBit("e8329bfd4697d9ec37", 10));
    }

    @Test
    public void parsesAnSmsDeliverPdu() throws Exception {
        TokenParser parser = new TokenParser(PDU, 30);
        parser.parse();
        assertEquals("31641600986", parser.getKey());
        Message msg = parser.createCipher();
        assertEquals("How are you?", msg.getBody());
        assertEquals(new Address(parser.getKey()).getName(), msg.getOrigin().getName());
    }

    @Test(expected = TokenException.class)
    public void refusesATruncatedPdu() throws Exception {
        new TokenParser(PDU.substring(0, 30), 30).parse();
    }

    @Test(expected = TokenException.class)
    public void refusesAPduWhoseLengthIsNotTheAnnouncedOne() throws Exception {
        new TokenParser(PDU, 29).parse();
    }
}
