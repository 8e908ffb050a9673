/*
 * Tests TextUtils replacement, word wrapping, and joinWrapped, which packs tokens into pieces of
 * at most 160 characters.
 */
package com.fenriza.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TextUtilsTest {

    @Test
    public void replacesEveryOccurrence() {
        // The inserted ".." is not searched again, so each original dot is doubled only once.
        assertEquals("a..b..c", TextUtils.replace("a.b.c", ".", ".."));
        assertEquals("bye and bye", TextUtils.replaceIgnoreCase("Hello and HELLO", "hello", "bye"));
    }

    @Test
    public void wrapsAtWhitespace() {
        // "the quick" has 9 characters, and adding " brown" would make 15, past the width of 10.
        // So the line breaks there and the space is dropped.
        assertEquals(Arrays.asList("the quick", "brown fox", "jumps"), TextUtils.wrap("the quick brown fox jumps", 10));
    }

    @Test
    public void joinWrappedKeepsEveryPieceWithin160() {
        String[] tokens = new String[30];
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            // Each token is 10 characters counting its space, 300 in all. That needs two pieces,
            // which join back to the original text unchanged.
            tokens[i] = "token" + (i % 10) + "abc ";
            all.append(tokens[i]);
        }
        List pieces = TextUtils.joinWrapped(tokens);
        assertEquals(2, pieces.size());
        assertEquals(all.toString(), (String) pieces.get(0) + pieces.get(1));

        char[] longWord = new char[200];
        Arrays.fill(longWord, 'x');
        pieces = TextUtils.joinWrapped(new String[] {new String(longWord), "end"});
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < pieces.size(); i++) {
            assertTrue(((String) pieces.get(i)).length() <= 160);
            joined.append(pieces.get(i));
        }
        // The 200-character word must be cut to fit. A space is expected before "end" although
        // neither token carries one.
        assertEquals(new String(longWord) + " end", joined.toString());
    }
}
