/* Stand-in for the CS core library's Whirlpool helper (com.htc.cscore, not available here): hashes with Bouncy Castle's Whirlpool digest. */
package com.htc.cscore.restapi.utility;

import org.bouncycastle.crypto.digests.WhirlpoolDigest;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

public class Whirlpool {

    /** Whirlpool hash of the UTF-8 bytes of text, as lower-case hex. */
    public static String WhirlPoolHash(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        WhirlpoolDigest digest = new WhirlpoolDigest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }
}
