/*
 * Provides symmetric encryption helpers. Every cipher and decipher overload ends in a byte-array
 * form that derives a 256-bit key from the password with PBKDF2-HMAC-SHA1 and runs the named
 * Cipher once. That derivation uses the password's own bytes as salt and 128 iterations. The
 * derivation is repeated with identical inputs in both directions, so the same password always
 * yields the same key. The String forms encode ciphertext as uppercase hex through toHex and read
 * it back through hexToByteArray. md5Encrypt separately returns a lowercase hex MD5 of the input
 * with a fixed suffix appended.
 */
package com.braratra.inglablib.util.general;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    /**
     * Indexed by a nibble value 0 to 15 to get its uppercase hex digit.
     */
    private final static String HEX = "0123456789ABCDEF";

    private static final String ALGORITHM = "AES";

    public static String cipher(String key, String data) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes() and decipher's new String(...) both use the platform default charset, so a
        // round trip relies on the same default on both sides.
        byte[] source = data.getBytes();
        byte[] encrypted = Encryptor.cipher(key, source, ALGORITHM);
        return Encryptor.toHex(encrypted);
    }

    public static String cipher(String key, String data, String algorithm) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Encryptor.toHex(Encryptor.cipher(key, data.getBytes(), algorithm));
    }

    public static byte[] cipher(String password, byte[] data) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Encryptor.cipher(password, data, ALGORITHM);
    }

    public static byte[] cipher(String password, byte[] data, String algorithm) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // The key length is 256 bits, so getEncoded() yields 32 bytes. The chosen algorithm must
        // accept a key of that size.
        SecretKey key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), password.getBytes(), 128, 256));
        SecretKeySpec AESkey = new SecretKeySpec(key.getEncoded(), algorithm);
        // algorithm names both the key spec and the transformation, so with plain "AES" the
        // provider's default mode and padding apply.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, AESkey);
        return cipher.doFinal(data);
    }

    public static String decipher(String key, String data) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] source = Encryptor.hexToByteArray(data);
        byte[] decrypted = Encryptor.decipher(key, source, ALGORITHM);
        return new String(decrypted);
    }

    public static String decipher(String key, String data, String algorithm) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] source = Encryptor.hexToByteArray(data);
        byte[] decrypted = Encryptor.decipher(key, source, algorithm);
        return new String(decrypted);
    }

    public static byte[] decipher(String password, byte[] data) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Encryptor.decipher(password, data, ALGORITHM);
    }

    public static byte[] decipher(String password, byte[] data, String algorithm) throws
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), password.getBytes(), 128, 256));
        SecretKeySpec AESkey = new SecretKeySpec(key.getEncoded(), algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, AESkey);
        return cipher.doFinal(data);
    }

    private static byte[] hexToByteArray(String hex) {
        // Reads the string in character pairs, so an odd trailing character is dropped and a
        // non-hex pair throws NumberFormatException. Example: "FF" parses to 255, and byteValue
        // wraps it to -1.
        int sourceLen = hex.length() / 2;
        byte[] data = new byte[sourceLen];
        for (int i = 0; i < sourceLen; i++) {
            data[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return data;
    }

    public static String md5Encrypt(String payLoad) {
        String finalPayLoad = payLoad + "MD5_SALT_PLACEHOLDER";

        MessageDigest m = null;
        String returns = null;
        try {
            m = MessageDigest.getInstance("MD5");
            // Unlike cipher, the bytes here are always UTF-8, so the digest does not depend on the
            // platform charset.
            byte raw[] = m.digest(finalPayLoad.getBytes("UTF-8"));
            // Convert the byte to hex format
            StringBuilder sb = new StringBuilder(raw.length*2);
            for (byte b : raw)
                sb.append(String.format("%02x", b & 0x000000FF));
            returns = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returns;
    }

    public static String toHex(byte[] raw) {
        final StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            // Example: for a byte of -1, >> 4 sign-extends to -1 and & 0xf trims that to 15, so
            // the byte becomes "FF".
            int index1 = (raw[i] >> 4) & 0xf;
            int index2 = raw[i] & 0xf;
            hex.append(HEX.charAt(index1)).append(HEX.charAt(index2));
        }
        return hex.toString();
    }

}
