/*
 * Checks that Encryptor's cipher and decipher round-trip with the same key, both with the default
 * algorithm and with Blowfish. It also checks that a wrong key fails on padding, and that
 * md5Encrypt gives the expected lowercase hex text.
 */
package com.braratra.inglablib.util.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import javax.crypto.BadPaddingException;

public class EncryptorTest {

    @Test
    public void ciphersAndDeciphersWithTheSameKey() throws Exception {
        String hex = Encryptor.cipher("secret", "hello world");
        // The 11 bytes of text pad to one 16-byte block, shown as 32 uppercase hex digits.
        assertTrue(hex.matches("[0-9A-F]{32}"));
        assertEquals("hello world", Encryptor.decipher("secret", hex));
        try {
            // Here a different key leaves invalid padding after deciphering, which surfaces as
            // BadPaddingException.
            Encryptor.decipher("other", hex);
            fail("a wrong key must not decipher");
        } catch (BadPaddingException expected) {
        }
        assertEquals("f194a4bbd7819f88ec7b30e06190dcca", Encryptor.md5Encrypt("abc"));
    }

    @Test
    public void theNamedAlgorithmCiphersBothWays() throws Exception {
        String blowfish = Encryptor.cipher("secret", "hello world", "Blowfish");
        // The same key and text give a different cipher text under Blowfish than under the default
        // algorithm.
        assertNotEquals(Encryptor.cipher("secret", "hello world"), blowfish);
        assertEquals("hello world", Encryptor.decipher("secret", blowfish, "Blowfish"));
    }
}
