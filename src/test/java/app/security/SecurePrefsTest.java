/*
 * Checks SecurePrefs, a string store kept encrypted in the token_prefs preferences file, by also
 * reading that file directly. The first test round-trips a value and checks that neither its name
 * nor its text appears in plain form. The second reopens the store and shows that a value copied
 * under another entry's name no longer opens.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AppContext;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {
    private SharedPreferences stored;

    @Before
    public void setUp() {
        // Drops the cached store so each test opens it afresh.
        SecurePrefs.encryptedPrefs = null;
        // The raw file behind the store, read and written here without decryption.
        stored = AppContext.application().getSharedPreferences("token_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void putThenGetGivesTheValueBackStoredEncrypted() {
        SecurePrefs.putValue("sessionToken", "s3cret-value");

        assertEquals("s3cret-value", SecurePrefs.getValue("sessionToken"));
        // One stored value gives exactly one entry in the file.
        assertEquals(1, stored.getAll().size());
        for (Map.Entry<String, ?> entry : stored.getAll().entrySet()) {
            assertFalse(entry.getKey().contains("sessionToken"));
            assertFalse(entry.getValue().toString().contains("s3cret"));
        }

        SecurePrefs.remove("sessionToken");
        assertNull(SecurePrefs.getValue("sessionToken"));
        // A name that was never stored also gives null.
        assertNull(SecurePrefs.getValue("neverStored"));
        assertEquals(0, stored.getAll().size());
    }

    @Test
    public void reopenedStoreReadsTheValueAndRejectsAlteredText() {
        SecurePrefs.putValue("a", "first");
        // The only entry so far is a's, kept under its encrypted name.
        String nameA = stored.getAll().keySet().iterator().next();
        SecurePrefs.putValue("b", "second");
        // Forces the next read to reopen the store from the file.
        SecurePrefs.encryptedPrefs = null;

        assertEquals("first", SecurePrefs.getValue("a"));
        assertEquals("second", SecurePrefs.getValue("b"));

        // Each sealed value is bound to its name: b's value moved under a's name does not open.
        for (String name : stored.getAll().keySet()) {
            if (!name.equals(nameA)) {
                stored.edit().putString(nameA, stored.getString(name, null)).commit();
            }
        }
        assertNull(SecurePrefs.getValue("a"));
        assertEquals("second", SecurePrefs.getValue("b"));
    }
}
