/*
 * Wraps one private SharedPreferences file. Each getter reads a key with its own default, and each
 * setter writes one key with commit, which writes before returning. The key constants are public
 * so other screens use the same keys.
 */
package app.music.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's settings from the sdfgdsfsdf preference file, under the keys that MainActivity
 * and MusicService write.
 */
public class PrefUtils {

    public static final String FILE = "sdfgdsfsdf";
    public static final String KEY_NOTIFICATION = "show_notification";
    public static final String KEY_PAUSE_ON_CALL = "pause_on_call";
    public static final String KEY_RATE_STATE = "rate_state";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Default 0 is the first PlayMode, NORMAL, when nothing is stored.
     */
    public static int getPlayMode(Context context) {
        return prefs(context).getInt("gfgdf", 0);
    }

    public static int getGems(Context context) {
        return prefs(context).getInt("sdhffgfhfdgh", 0);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Defaults to true, as SettingsActivity also reads it, so the setting is on until turned
        // off.
        return prefs(context).getBoolean(KEY_NOTIFICATION, true);
    }

    public static boolean isPauseOnCall(Context context) {
        return prefs(context).getBoolean(KEY_PAUSE_ON_CALL, true);
    }

    public static String getLastSession(Context context) {
        return prefs(context).getString("last_session", "");
    }

    public static void setLastSession(Context context, String session) {
        // commit writes synchronously, so the value is stored before the call returns.
        prefs(context).edit().putString("last_session", session).commit();
    }

    public static int getRateState(Context context) {
        // 0 until a rating is made; RateAppActivity stores 4 once the user rates.
        return prefs(context).getInt(KEY_RATE_STATE, 0);
    }

    public static void setRateState(Context context, int state) {
        prefs(context).edit().putInt(KEY_RATE_STATE, state).commit();
    }

    public static boolean isAdsRemoved(Context context) {
        return prefs(context).getBoolean("remove_ads", false);
    }

    public static void setRemoveAds(Context context, boolean removed) {
        prefs(context).edit().putBoolean("remove_ads", removed).commit();
    }

    /**
     * The share of interstitial requests, 0 to 100, that go to Google rather than the publisher ad.
     */
    public static int getGoogleAdPercent(Context context) {
        // Defaults to 50, an even split, until another value is stored.
        return prefs(context).getInt("google_ad_percent", 50);
    }
}
