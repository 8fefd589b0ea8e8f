/*
 * Checks the passphrase encryption round trip and the hex, MD5 and base64 helpers of
 * EncryptionUtils.
 */
package com.evernote.android.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvernoteEncryptionTest {

    @Test
    public void textComesBackOnlyWithItsPassphrase() {
        String encrypted = EvernoteEncryption.encrypt("secret text", "pass phrase");

        // Two encryptions of the same text differ, so encrypt does not give the same output for
        // the same input; decryption must still recover the text.
        assertNotEquals(encrypted, EvernoteEncryption.encrypt("secret text", "pass phrase"));
        assertEquals("secret text", EvernoteEncryption.decryptDefault(encrypted, "pass phrase"));
        // A wrong passphrase, or an input that encrypt did not produce, gives null rather than an
        // exception.
        assertNull(EvernoteEncryption.decryptDefault(encrypted, "other"));
        assertNull(EvernoteEncryption.decryptDefault("c2hvcnQ=", "pass phrase"));
    }

    @Test
    public void hexOfMd5AndBase64RoundTrip() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtils.toHex(EncryptionUtils.md5("abc")));
        assertNull(EncryptionUtils.toHex(EncryptionUtils.md5(null)));
        // 0xFF shows that toHex reads bytes as unsigned and pads each to two digits: 0, 1 and 255
        // become 00, 01 and ff.
        byte[] data = {0, 1, (byte) 0xFF};
        assertEquals("0001ff", EncryptionUtils.toHex(EncryptionUtils.decode(EncryptionUtils.encode(data), 0)));
    }
}
