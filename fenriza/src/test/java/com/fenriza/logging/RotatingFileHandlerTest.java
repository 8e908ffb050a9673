/*
 * Drives RotatingFileHandler through a MessageLogger with a 1 KB limit and two kept files. It
 * checks which lines end up in the current file and in each rotated slot.
 */
package com.fenriza.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.logging.MessageLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RotatingFileHandlerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static String line(char c, int length) {
        char[] text = new char[length];
        Arrays.fill(text, c);
        return new String(text);
    }

    private static List lines(RotatingFileHandler handler, int slot) throws Exception {
        // Slot 0 is the current file, and slot 1 holds the most recent rotated file.
        String name = slot == 0 ? handler.getFileName() : handler.fileNameFor(slot);
        return Files.readAllLines(new File(name).toPath());
    }

    private static void assertLine(String text, List lines, int index) {
        // endsWith ignores any prefix that the formatter puts before the text.
        assertTrue(((String) lines.get(index)).endsWith(text));
    }

    @Test
    public void rotatesPastItsSizeLimitKeepingMaxFiles() throws Exception {
        RotatingFileHandler handler = new RotatingFileHandler();
        handler.setMaxFiles(2);
        handler.setMaxFileSizeKb(1);
        handler.addFormatter(new LogFormatter());
        handler.setFileName(new File(dir.getRoot(), "messages.log").getPath());
        MessageLogger logger = new MessageLogger("", "");
        logger.addHandler(handler);
        logger.isLogging = true;

        String a = line('a', 1100), b = line('b', 10), c = line('c', 1100), d = line('d', 10);
        logger.text(-1, "", "", a);
        assertLine(a, lines(handler, 0), 0);
        // The 1100-character line already put the file over 1 KB, so the handler rotates before
        // writing b instead of splitting it. That leaves b alone in slot 0 and a in slot 1.
        logger.text(-1, "", "", b);
        assertEquals(1, lines(handler, 0).size());
        assertLine(b, lines(handler, 0), 0);
        assertLine(a, lines(handler, 1), 0);

        logger.text(-1, "", "", c);
        logger.text(-1, "", "", d);
        logger.text(-1, "", "", a);
        logger.text(-1, "", "", b);
        // Trace: c joins b in slot 0. d finds slot 0 over the limit, so [b, c] moves to 1 and [a]
        // to 2. a then joins d. b rotates again, pushing [b, c] to 2 and dropping [a], which
        // leaves [b], [d, a] and [b, c].
        assertLine(b, lines(handler, 0), 0);
        assertLine(d, lines(handler, 1), 0);
        assertLine(a, lines(handler, 1), 1);
        assertLine(b, lines(handler, 2), 0);
        assertLine(c, lines(handler, 2), 1);
        assertEquals(3, dir.getRoot().list().length);
        assertFalse(new File(dir.getRoot(), "messages3.log").exists());
    }
}
