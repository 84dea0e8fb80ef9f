package com.wellebex.gmubase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored config values go through Encrypt3Des: they come back only with the same key parts. */
@RunWith(RobolectricTestRunner.class)
public class Encrypt3DesTest {

    @Test
    public void roundTripHidesTheTextAndNeedsTheSameKey() throws Exception {
        String cipher = Encrypt3Des.encrypt("user.token=abc123", "hybrid600570");
        assertFalse(cipher.contains("abc123"));
        assertEquals("user.token=abc123", Encrypt3Des.decrypt(cipher, "hybrid600570"));

        String oldKey = Encrypt3Des.sEncryptKey1;
        Encrypt3Des.sEncryptKey1 = "otherpart";
        try {
            String wrong = Encrypt3Des.decrypt(cipher, "hybrid600570");
            if ("user.token=abc123".equals(wrong)) {
                fail("decrypted with other key parts");
            }
        } catch (Exception expected) {
            // a wrong key breaks the padding
        } finally {
            Encrypt3Des.sEncryptKey1 = oldKey;
        }
    }

    @Test
    public void missingValueStaysNull() throws Exception {
        assertNull(Encrypt3Des.decrypt(null, "hybrid600570"));
        assertNull(Encrypt3Des.encrypt(null, "hybrid600570"));
    }
}
