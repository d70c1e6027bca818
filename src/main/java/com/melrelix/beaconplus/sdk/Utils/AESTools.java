/*
 * Both directions share one helper that builds a new Cipher on every call, so nothing is kept
 * between calls.
 */
package com.melrelix.beaconplus.sdk.Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode without padding, over whole 16-byte blocks: commands to the beacon are
 * encrypted with the connection's key and its replies decrypted with it.
 */
public class AESTools {

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * With NoPadding, doFinal throws unless the data length is a multiple of 16, and init rejects
     * keys other than 16, 24 or 32 bytes.
     */
    private static byte[] cipher(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
