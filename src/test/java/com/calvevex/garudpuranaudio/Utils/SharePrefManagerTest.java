/*
 * Checks that values written through one SharePrefManager on RATE_US_PREFS are read back by a
 * second instance on the same name, so storage is shared, not per instance. After clearSession on
 * either, each key is gone and the getters give defaults: null for strings, 0 for integers, false
 * for booleans.
 */
package com.calvevex.garudpuranaudio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePrefManagerTest {

    @Test
    public void storedValuesAreReadBackByANewInstanceUntilCleared() {
        SharePrefManager prefs = new SharePrefManager(RuntimeEnvironment.getApplication(), SharePrefManager.RATE_US_PREFS);
        assertFalse(prefs.getcontainkey(SharePrefManager.KEY_IS_GIVE_RATING));
        prefs.setstring("name", "Garud");
        prefs.setinteger("plays", 7);
        prefs.setboolean(SharePrefManager.KEY_IS_GIVE_RATING, true);

        SharePrefManager again = new SharePrefManager(RuntimeEnvironment.getApplication(), SharePrefManager.RATE_US_PREFS);
        assertEquals("Garud", again.getstring("name"));
        assertEquals(7, again.getinteger("plays"));
        assertTrue(again.getboolean(SharePrefManager.KEY_IS_GIVE_RATING));
        assertTrue(again.getcontainkey(SharePrefManager.KEY_IS_GIVE_RATING));

        // Cleared through the second instance but checked through the first.
        again.clearSession();
        assertFalse(prefs.getcontainkey("name"));
        assertNull(prefs.getstring("name"));
        assertEquals(0, prefs.getinteger("plays"));
        assertFalse(prefs.getboolean(SharePrefManager.KEY_IS_GIVE_RATING));
    }
}
