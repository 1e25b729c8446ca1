// Stand-in for cocos2d-x's helper (an engine, not rebuilt here): init and the key-value store that
// the game reads, kept in the app's shared preferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

    public static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static SharedPreferences preferences;

    /**
     * Only opens preferences; the real one also sets up assets.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringForKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
