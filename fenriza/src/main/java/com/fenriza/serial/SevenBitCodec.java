/*
 * Packs text into 7-bit septets written as hex octets and unpacks such hex back into text, mapping
 * characters through lookup tables built once in the static initializer. Unpacking treats the
 * escape code as a prefix that sends the following character through the shift table. toHex and
 * toHexString render bytes as two lowercase hex digits, and swapPairs swaps each adjacent pair of
 * characters. Every method is static and reads only the shared tables, which are not changed after
 * class initialization.
 */
package com.fenriza.serial;

import com.fenriza.logging.AppLogger2;

public class SevenBitCodec {

    /**
     * All tables are indexed by character code 0 to 255; larger codes are replaced before any
     * lookup.
     */
    private final static char TABLE_SIZE = 256;
    private final static char ESCAPE_CODE = 0x1B;
    private static char[] encodeTable;
    private static char[] shiftTable;
    private static char[] decodeTable;
    private static char[] altTable;

    private static char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    static {
        char [] encode = { };
        char [] shift = { };
        encodeTable = new char[TABLE_SIZE];
        shiftTable = new char[TABLE_SIZE];
        decodeTable = new char[TABLE_SIZE];
        altTable = new char[TABLE_SIZE];
        int index;
        int length;
        // Every entry starts as an identity mapping, so only the characters listed in the pair
        // arrays are remapped.
        for (index = 0; index <= 255; index++) {
            encodeTable[index] = shiftTable[index] = decodeTable[index] = (char) index;
        }
        length = encode.length;
        // Pairs are read as source at the even index and target at the odd one; encodeTable gets
        // source to target and decodeTable the reverse, and a trailing unpaired element is
        // ignored.
        for (index = 0; index + 1 < length; index += 2) {
            encodeTable[encode[index]] = encode[index + 1];
            decodeTable[encode[index + 1]] = encode[index];
        }
        length = shift.length;
        // Shift pairs fill only shiftTable, which is applied to a character that follows the
        // escape code.
        for (index = 0; index + 1 < length; index += 2) {
            shiftTable[shift[index]] = shift[index + 1];
        }
    }

    public static String swapPairs(String digits) {
        String input;
        int count;
        StringBuffer buffer;
        if (digits == null) {
            AppLogger2.logText(unscramble(""),
                    unscramble(""), unscramble(""), unscramble(""));
            AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
            return digits;
        }
        input = digits;
        count = input.length();
        if (count % 2 != 0) {
            input = input + "";
            count++;
        }
        buffer = new StringBuffer(count);
        // Swaps each adjacent pair, so "1234" becomes "2143".
        for (int i = 0; i + 1 < count; i += 2) {
            buffer.append(input.charAt(i + 1));
            buffer.append(input.charAt(i));
        }
        input = new String(buffer);
        if (input.endsWith("")) {
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    public static String toHex(int code) {
        char[] buffer = new char[2];
        // Only the low byte is kept; for example, 300 & 0xFF is 44, giving digits 2 (44/16) and c
        // (44%16), so "2c".
        int value = code & 0x000000FF;
        buffer[0] = HEX_DIGITS[value / 0x00000010];
        buffer[1] = HEX_DIGITS[value % 0x00000010];
        return new String(buffer);
    }

    public static String toHexString(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < text.length(); index++) {
            // Each character is rendered through toHex, so "A" gives "41" and any bits above the
            // low byte are lost.
            buffer.append(toHex(text.charAt(index)));
        }
        return new String(buffer);
    }

    public static String packSevenBit(String text) {
        if (text == null) {
            AppLogger2.logExit(unscramble(""), unscramble(""),
                    unscramble(""));
            return text;
        }
        int shift = 0;
        int accumulator = 0;
        int code;
        StringBuffer copy = new StringBuffer(text);
        StringBuffer buffer = new StringBuffer(320);
        int index = 0;
        // The loop continues after the input is used up while at least 8 bits remain, so full
        // octets are flushed before the final partial one.
        while (index < copy.length() || shift >= 8) {
            if (index < copy.length()) {
                code = copy.charAt(index);
                // Codes outside the tables become '?' instead of indexing past the 256 entries.
                if (code >= TABLE_SIZE) {
                    code = '?';
                }
                // Masking with ~0x80 keeps 7 bits, which are placed above the bits still pending;
                // with identity mappings, "hi" yields 0x68 | 0x69<<7 = 0x34E8, which emits e8 and
                // keeps 0x34 with 6 bits pending.
                accumulator |= (char) (decodeTable[code] & ~0x80) << shift;
                shift += 7;
            }
            while (shift >= 8) {
                buffer.append(toHex((char) (accumulator & 0x000000FF)));
                accumulator = accumulator >>> 8;
                shift -= 8;
            }
            index++;
        }
        // Leftover bits form one last octet; in the "hi" example 0x34 is emitted, so the result is
        // "e834".
        if (shift > 0) {
            buffer.append(toHex(accumulator));
        }
        return buffer.toString();
    }

    public static String unpackAll(String hex) {
        // The hex length serves as the character limit, so only the input itself bounds the
        // output.
        return unpackSevenBit(hex, hex.length());
    }

    public static String unpackSevenBit(String hex, int length)
            throws NumberFormatException {
        boolean escaped = false;
        int carryBuffer = 0;
        int carryBits = 0;
        int decoded = 0;
        StringBuffer buffer = new StringBuffer(160);
        int end = hex.length();
        int start = 0;
        // Each pass reads one octet and stops when the hex runs out or length characters have been
        // produced; an escape code does not count toward the limit.
        for (int index = 0; index + 1 < end && decoded < length; index += 2) {
            start = index;
            // A non-hex pair throws NumberFormatException to the caller.
            int part = Integer.parseInt(hex.substring(start, start + 2), 16);
            // After every seven octets, 7 or more carried bits form a whole extra septet, which is
            // decoded before the next octet is added.
            if (carryBits >= 7) {
                char current = encodeTable[carryBuffer & 0x7F];
                carryBuffer = carryBuffer >>> 7;
                carryBits -= 7;
                if (current == ESCAPE_CODE) {
                    escaped = true;
                } else {
                    if (escaped) {
                        escaped = false;
                        current = shiftTable[current];
                    }
                    buffer.append(current);
                    decoded++;
                }
            }
            // New bits go above the carried ones; decoding "e834" gives 0xE8, so septet 0x68 ('h')
            // with 1 bit carried, then 0x34<<1|1 = 0x69 ('i').
            carryBuffer |= part << carryBits;
            carryBits += 8;
            char current = (char) (carryBuffer & 0x7F);
            carryBuffer = carryBuffer >>> 7;
            carryBits -= 7;
            char unpacked = encodeTable[current];
            if (unpacked == ESCAPE_CODE) {
                escaped = true;
            } else {
                if (escaped) {
                    escaped = false;
                    unpacked = shiftTable[unpacked];
                }
                buffer.append(unpacked);
                decoded++;
            }
        }
        // A final whole septet is appended as its raw value, without going through the tables, and
        // only while the limit has not been reached.
        if (carryBits >= 7 && decoded < length) {
            buffer.append((char) carryBuffer);
        }
        return buffer.toString();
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
                key = 109;
                break;
            case 1:
                key = 37;
                break;
            case 2:
                key = 48;
                break;
            case 3:
                key = 69;
                break;
            default:
                key = 4;
            }
            value[iterator] = (char) (value[iterator] ^ key);
            iterator++;
        } while (iterator < value.length);
        return new String(value);
    }

}
