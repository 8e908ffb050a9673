/*
 * Checks that LimitedDocument drops a whole insert that would pass its limit, and accepts one that
 * reaches it exactly.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LimitedDocumentTest {

    @Test
    public void dropsAnInsertThatWouldPass160Characters() throws Exception {
        char[] text = new char[150];
        Arrays.fill(text, 'a');
        LimitedDocument doc = new LimitedDocument(160);
        doc.insertString(0, new String(text), null);
        // 150 + 11 = 161 passes 160, so nothing is added and the length stays 150.
        doc.insertString(150, "12345678901", null);
        assertEquals(150, doc.getLength());
        // 150 + 10 = 160 exactly meets the limit, so the insert is accepted.
        doc.insertString(150, "1234567890", null);
        assertEquals(160, doc.getLength());
    }
}
