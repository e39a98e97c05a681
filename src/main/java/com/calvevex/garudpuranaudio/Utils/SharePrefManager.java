/*
 * Wraps one named SharedPreferences file opened in private mode. Every setter writes through a
 * single editor made in the constructor and commits at once, so each change is saved before the
 * call returns. Getters return null, 0 or false when a key is absent, and getcontainkey tells an
 * absent key apart from a stored default.
 */
package com.calvevex.garudpuranaudio.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefManager {

    public static final String RATE_US_PREFS = "GarudPuran";
    public static final String KEY_IS_GIVE_RATING = "isGive";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public SharePrefManager(Context context, String prefName) {
        this._context = context;
        pref = _context.getSharedPreferences(prefName, PRIVATE_MODE);
        // The one editor is reused by every setter and by clearSession.
        editor = pref.edit();
    }

    public boolean getcontainkey(String keyname) {
        return pref.contains(keyname);
    }

    /*set*/

    public void setstring(String keyname, String value) {
        editor.putString(keyname, value);
        editor.commit();

    }

    public void setinteger(String keyname, Integer value) {
        editor.putInt(keyname, value);
        editor.commit();
    }

    public void setboolean(String keyname, boolean value) {
        editor.putBoolean(keyname, value);
        editor.commit();
    }

    /*get*/

    public String getstring(String keyname) {
        // An absent key returns null here, 0 from getinteger and false from getboolean.
        return pref.getString(keyname, null);
    }

    public int getinteger(String keyname) {
        return pref.getInt(keyname, 0);
    }

    public boolean getboolean(String keyname) {
        return pref.getBoolean(keyname, false);
    }

    /*clear*/
    // Clear all preferences

    public void clearSession() {
        // Removes every key in this preference file only, not in other files.
        editor.clear();
        editor.commit();
    }

}
