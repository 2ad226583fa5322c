/*
 * Checks DefaultLoginRegistry against a preferences node unique to each test. Every registry built
 * here overrides createPreferences to return that node, and the node is removed after each test.
 * The tests cover round trips per realm and user, failure when a stored value has been altered, a
 * caller's codec being required to read what it wrote, and the codec's hex format.
 */
package com.dravivik.util.login;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DefaultLoginRegistryTest {
    private final Preferences node = Preferences.userRoot().node("security-test/" + UUID.randomUUID());
    /**
     * One codec instance serves both writer and reader in the tests that need them to match.
     */
    private final ProtectedInfoCodec callersCodec = new ProtectedInfoCodec("caller".toCharArray(), new byte[8], 16);

    /**
     * Passing null leaves the registry on the codec it chooses for itself.
     */
    private DefaultLoginRegistry registry(ProtectedInfoCodec codec) {
        return new DefaultLoginRegistry(codec) {
            @Override
            protected Preferences createPreferences() {
                return node;
            }
        };
    }

    @AfterEach
    void removeNode() throws Exception {
        node.removeNode();
    }

    @Test
    void storesPerRealmAndUserUntilCleared() throws IOException {
        // The umlaut and the euro sign check that characters beyond Latin-1 survive storage.
        char[] pass = "p\u00e4ss\u20ac".toCharArray();
        // Written by one instance and read by another, so the value has to come back through the
        // shared node.
        registry(null).setStoredPassword("realm", "bob", pass);
        DefaultLoginRegistry registry = registry(null);
        assertArrayEquals(pass, registry.getStoredPassword("realm", "bob"));
        assertNull(registry.getStoredPassword("other", "bob"));
        assertNull(registry.getStoredPassword("realm", "ann"));
        registry.clearStoredPassword("realm", "bob");
        assertNull(registry.getStoredPassword("realm", "bob"));
    }

    @Test
    void alteredValueFailsInsteadOfGivingAPassword() throws Exception {
        DefaultLoginRegistry registry = registry(null);
        registry.setStoredPassword("realm", "bob", "secret".toCharArray());
        // A single store leaves exactly one key, so keys()[0] is that entry. Flipping the first
        // character between '0' and '1' keeps it a hex digit, so the value is wrong rather than
        // malformed, and the read must throw instead of returning a password.
        String key = node.keys()[0];
        String value = node.get(key, null);
        node.put(key, (value.charAt(0) == '0' ? "1" : "0") + value.substring(1));
        assertThrows(Exception.class, () -> registry.getStoredPassword("realm", "bob"));
    }

    @Test
    void callersCodecProtectsKeyAndValue() throws IOException {
        registry(callersCodec).setStoredPassword("realm", "bob", "pw".toCharArray());
        // A registry on its own codec gets null rather than an error, so the stored key depends on
        // the codec as well as the value.
        assertNull(registry(null).getStoredPassword("realm", "bob"));
        DefaultLoginRegistry overriding = new DefaultLoginRegistry() {
            @Override
            protected Preferences createPreferences() {
                return node;
            }

            @Override
            protected ProtectedInfoCodec createProtectedInfoCodecOverride() {
                return callersCodec;
            }
        };
        assertArrayEquals("pw".toCharArray(), overriding.getStoredPassword("realm", "bob"));
    }

    @Test
    void codecGivesUpperCaseHexAndRejectsOtherCharacters() throws Exception {
        // The bytes cover 0, 1, both sides of the signed boundary (0x7f and 0x80) and 0xff, so a
        // sign-extension mistake would change the hex.
        byte[] data = {0, 1, 0x7f, (byte) 0x80, (byte) 0xff};
        String hex = callersCodec.encryptBytes(data);
        assertTrue(hex.matches("([0-9A-F]{2})+"), hex);
        assertArrayEquals(data, callersCodec.decryptBytes(hex));
        // 'G' is outside the hex alphabet, and the second case puts a lowercase 'g' at the second
        // position; both must fail with IOException.
        assertThrows(IOException.class, () -> callersCodec.decryptBytes("G" + hex.substring(1)));
        assertThrows(IOException.class, () -> callersCodec.decryptBytes(hex.charAt(0) + "g" + hex.substring(2)));
    }
}
