/*
 * Encodes a URL into Eddystone-URL frame bytes and decodes them back. Both directions rely on a
 * scheme's index in URI_SCHEMES and an ending's index in EXPANSIONS being its byte value. Encoding
 * matches the scheme first, then scans the rest left to right, writing at each position the code
 * of the first ending found there or else the character itself.
 */
package com.melrelix.beaconplus.sdk.Utils;

import android.util.SparseArray;

import java.io.ByteArrayOutputStream;

/**
 * Eddystone-URL encoding: one byte for the scheme, then the URL with each common domain ending
 * replaced by one byte of 0x00 to 0x0D.
 */
public class URLEncodeDecoder {
    /**
     * By scheme byte; the app's url_schemes array lists them in this order.
     */
    public static final SparseArray<String> URI_SCHEMES = new SparseArray<>();
    /**
     * The index is the code: the endings with a slash take 0x00 to 0x06 and the bare ones 0x07 to
     * 0x0D.
     */
    private static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    static {
        URI_SCHEMES.put(0, "http://www.");
        URI_SCHEMES.put(1, "https://www.");
        URI_SCHEMES.put(2, "http://");
        URI_SCHEMES.put(3, "https://");
    }

    /**
     * The byte of the URL's scheme, or null when it has none of the four.
     */
    public static Byte encodeUriScheme(String url) {
        // Schemes are tried in index order, so a URL with www gets code 0 or 1 before the shorter
        // scheme can match.
        for (int i = 0; i < URI_SCHEMES.size(); i++) {
            if (url.startsWith(URI_SCHEMES.get(i))) {
                return (byte) i;
            }
        }
        return null;
    }

    /**
     * The scheme byte followed by the encoded rest, or null when the scheme is unknown.
     */
    public static byte[] encodeUri(String url) {
        Byte scheme = encodeUriScheme(url);
        if (scheme == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(scheme);
        int i = URI_SCHEMES.get(scheme).length();
        while (i < url.length()) {
            int code = -1;
            // the first match is the longest, as each ending with "/" comes before its short form
            for (int j = 0; j < EXPANSIONS.length && code < 0; j++) {
                if (url.startsWith(EXPANSIONS[j], i)) {
                    code = j;
                }
            }
            if (code >= 0) {
                out.write(code);
                i += EXPANSIONS[code].length();
            } else {
                // Other characters are written as their low 8 bits; for example, 'ab' then '.com/'
                // becomes 'a', 'b', 0x00.
                out.write(url.charAt(i++));
            }
        }
        return out.toByteArray();
    }

    public static String decodeUrlFromUrlBytes(byte[] bytes) {
        StringBuilder url = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i == 0) {
                // An unknown scheme byte adds nothing instead of failing.
                url.append(URI_SCHEMES.get(bytes[0], ""));
            } else if (bytes[i] >= 0 && bytes[i] < EXPANSIONS.length) {
                url.append(EXPANSIONS[bytes[i]]);
            } else {
                url.append((char) bytes[i]);
            }
        }
        return url.toString();
    }
}
