/*
 * Builds an authentication token by joining a timestamp, an IMEI and an account name with '#',
 * raising the first byte of the result by one, and then percent-encoding it in the style of a form
 * URL encoder. getAuthDigest assembles the string and passes it to encodeUrl. encodeUrl converts
 * through US-ASCII in both directions with newBytes and newString.
 */
package com.htc.home.personalize.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class ClientHash {

    static final int RADIX = 16;
    public static final String SEPARATOR = "#";

    // ESCAPE_CHAR+one byte's hexadecimal uppercase ASCII
    protected static byte ESCAPE_CHAR = (byte) '%';
    protected static String ESCAPE_CHAR_ = "%";

    /**
     * Bytes whose bit is set here are written as themselves, with space becoming '+'; every other
     * byte is written as '%' plus two uppercase hex digits.
     */
    protected static final BitSet WWW_FORM_URL = new BitSet(256);

    public static String getAuthDigest(
            final long currentTimeStamp, final String imei, final String myhtcAccount) {
        StringBuffer conbine = new StringBuffer();
        conbine.append(currentTimeStamp).append(SEPARATOR);
        conbine.append(imei).append(SEPARATOR);
        conbine.append(myhtcAccount);
        return encodeUrl(conbine.toString());
    }

    private static final String encodeUrl(String value) {
        String s = "";
        byte[] bytes;
        try {
            bytes = newBytes(value);
            if (bytes == null) {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            return s;
        }
        // Raises the first byte by one, so a leading '5' becomes '6'; a byte of 127 wraps to -128
        // and is later escaped as "%80".
        bytes[0] += 1;
        BitSet urlsafe = WWW_FORM_URL;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i];
            // Java bytes are signed; adding 256 maps -128..-1 to 128..255, so the value can index
            // the 256-bit set and split into two hex digits.
            if (b < 0) {
                b += 256;
            }
            if (urlsafe.get(b)) {
                if (b == ' ') {
                    b = '+';
                }
                buffer.write(b);
            } else {
                buffer.write(ESCAPE_CHAR);
                char hex1 = Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, RADIX));
                char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, RADIX));
                buffer.write(hex1);
                buffer.write(hex2);
            }
        }
        try {
            s = newString(buffer.toByteArray());
        } catch (UnsupportedEncodingException e) {
            //Ignored
        }
        return s;
    }

    private static byte[] newBytes(String string) throws UnsupportedEncodingException {
        // US-ASCII encoding replaces any character outside ASCII with '?', so non-ASCII account
        // names lose information before escaping.
        return string == null ? null : string.getBytes("US-ASCII");
    }

    private static String newString(byte[] bytes) throws UnsupportedEncodingException {
        return bytes == null ? null : new String(bytes, "US-ASCII");
    }
}
