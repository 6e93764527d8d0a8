/*
 * Checks that PSCUserModel reads id from the top-level map and email from the nested profile map,
 * and that it leaves userData null when that key holds a plain string.
 */
package com.dratazo.sdk.core.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class PSCUserModelTest {
    @Test
    public void fillsFieldsFromNestedMapsAndSkipsTheIgnoredOne() {
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("email", "reader@example.org");
        HashMap<String, Object> info = new HashMap<>();
        info.put("id", "u-7");
        info.put("profile", profile);
        info.put("userData", "not a user record");

        PSCUserModel model = new PSCUserModel(info);

        assertEquals("u-7", model.getId());
        assertEquals("reader@example.org", model.getEmail());
        assertNull(model.userData);
    }
}
