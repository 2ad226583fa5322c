/*
 * Turns bytes into a hex string by password-based encryption, and turns such a string back into
 * the bytes, using a password, salt and iteration count fixed at construction. encryptBytes builds
 * a fresh key and cipher on each call, encrypts, then hex-encodes; decryptBytes hex-decodes first,
 * then decrypts with the same parameters.
 */
package com.dravivik.util.login;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Simple class to perform password-based encryption and decryption (PBE) using the PBEWithMD5AndDES algorithm,
 * with the encrypted data encoded as upper case hex.
 */
public class ProtectedInfoCodec {
    private static final String HEX_CHARS = "0123456789ABCDEF";
    private final char[] pass;
    private final byte[] salt;
    private final int iterationCount;

    /**
     * The arrays are kept as passed, not copied, so changing them afterwards alters every later
     * encryption and decryption.
     */
    protected ProtectedInfoCodec(char[] pass, byte[] salt, int iterationCount) {
        this.pass = pass;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public String encryptBytes(byte[] data) throws GeneralSecurityException, IOException {
        // Protect the data with a password-based key, salt and iteration count...
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(pass));
        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, iterationCount));
        return encodeBytes(pbeCipher.doFinal(data));
    }

    public byte[] decryptBytes(String value) throws GeneralSecurityException, IOException {
        byte[] data = decodeBytes(value);

        // Decrypt the data using a PBE (Password-Based-Encryption) key, salt and iteration count...
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(pass));
        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        // The original bytes come back only if pass, salt and iteration count match those used to
        // encrypt.
        pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, iterationCount));
        return pbeCipher.doFinal(data);
    }

    private String encodeBytes(byte[] data) throws IOException {
        StringBuffer sb = new StringBuffer();
        int len = data.length;
        for (int i = 0; i < len; i++) {
            byte b = data[i];
            // Masking before the shift keeps a negative byte from sign-extending: byte 0xA5 (-91)
            // gives high nibble 10, 'A', and low nibble 5, '5', so "A5".
            sb.append(HEX_CHARS.charAt((b & 0xf0) >> 4));
            sb.append(HEX_CHARS.charAt((b & 0x0f)));
        }
        return sb.toString();
    }

    private byte[] decodeBytes(String value) throws IOException {
        int num = value.length();
        // An odd-length string drops its last character, and an empty string yields an empty
        // array.
        int len = num / 2;
        byte[] data = new byte[len];
        int off = 0;
        for (int i = 0; i < len; i++) {
            data[i] = decodeByte(value, off);
            off += 2;
        }
        return data;
    }

    private byte decodeByte(String value, int off) throws IOException {
        char c = value.charAt(off);
        // Only upper-case digits are found, so a lower-case 'a' gives -1 and throws.
        int x = HEX_CHARS.indexOf(c);
        if (x < 0) {
            throw new IOException("Invalid hex character 0x" + (int) c + " at offset " + off);
        }
        // For "A5", 10 shifted left by 4 is 160, stored as byte -96; OR with 5 gives -91, which is
        // 0xA5.
        byte v = (byte) (x << 4);
        c = value.charAt(off + 1);
        x = HEX_CHARS.indexOf(c);
        if (x < 0) {
            throw new IOException("Invalid hex character 0x" + (int) c + " at offset " + (off + 1));
        }
        v |= (byte) x;
        return v;
    }
}
