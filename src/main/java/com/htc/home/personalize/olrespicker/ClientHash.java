/*
 * Builds a client digest string by joining a timestamp, device identifier and account with '#',
 * shifting the first byte by one and percent-encoding the ASCII bytes. getAuthDigest assembles the
 * text and encodeUrl performs the encoding, with newBytes and newString converting through
 * US-ASCII.
 */
package com.htc.home.personalize.olrespicker;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class ClientHash {
    public static final String SEPARATOR = "#";

    public static String getAuthDigest(long currentTimeStamp, String imei,
                                       String myhtcAccount) {
        // E.g. 1000, "a" and "b" give "1000#a#b"; the timestamp always makes the text non-empty,
        // so encodeUrl's first byte exists.
        StringBuffer conbine = new StringBuffer();
        conbine.append(currentTimeStamp)
               .append(SEPARATOR)
               .append(imei)
               .append(SEPARATOR)
               .append(myhtcAccount);

        String clientHash = encodeUrl(conbine.toString());
        return clientHash;
    }

    protected static byte ESCAPE_CHAR = '%';
    protected static String ESCAPE_CHAR_ = "%";
    /**
     * Bytes whose bit is set here are copied as they are (space becomes '+'); all others become
     * '%' plus two uppercase hex digits.
     */
    protected static final BitSet WWW_FORM_URL = new BitSet(256);
    static final int RADIX = 16;

    private static final String encodeUrl(String value) {
        String s = "";
        try {
            // US-ASCII turns characters it cannot represent into '?'; with "1000#a#b" the leading
            // '1' becomes '2' below.
            byte[] bytes = newBytes(value);
            if (bytes == null) {
                return null;
            }
            // the first byte is offset by one before encoding
            bytes[0]++;
            BitSet urlsafe = WWW_FORM_URL;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                // Bytes are signed, so 0x80 to 0xFF arrive negative; adding 256 gives the 0 to 255
                // index the BitSet expects.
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
                    // E.g. a byte 0x23 not in the set is written as %23.
                    char hex1 = Character.toUpperCase(Character.forDigit(
                            (b >> 4) & 0xF, RADIX));
                    char hex2 = Character.toUpperCase(Character.forDigit(
                            b & 0xF, RADIX));
                    buffer.write(hex1);
                    buffer.write(hex2);
                }
            }
            s = newString(buffer.toByteArray());
        } catch (UnsupportedEncodingException e) {
        }
        return s;
    }

    private static byte[] newBytes(String string) throws UnsupportedEncodingException {
        return string == null ? null : string.getBytes("US-ASCII");
    }

    private static String newString(byte[] bytes) throws UnsupportedEncodingException {
        return bytes == null ? null : new String(bytes, "US-ASCII");
    }

}
