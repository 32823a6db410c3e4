package app.music.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import app.music.core.model.Song;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * The app's shared helpers: song announcements, event logs, ad request extras and native ad
 * slots.
 */
public class AppHelper {

    /**
     * Announces the song now playing, or null when playback stops, to MainActivity's
     * PlaySongReceiver.
     */
    public static void announceSong(Context context, Song song) {
        Intent intent = new Intent("hhhhhh.play_song");
        intent.putExtra("hhhhhh.play_song", song);
        context.sendBroadcast(intent);
    }

    /**
     * Logs an analytics event with one parameter.
     */
    public static void logEvent(Context context, String event, String key, String value) {
        Log.i("Analytics", event + " " + key + "=" + value);
    }

    /**
     * The AdMob network extras that ask for non-personalized ads.
     */
    public static Bundle nonPersonalizedAdExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Fills the slot with a native ad; every slot belongs to MainActivity.
     */
    public static void loadNativeAd(LinearLayout layout, Activity activity, boolean hideMedia) {
        ((MainActivity) activity).loadNativeAd(layout, activity, hideMedia);
    }

    public static void showNativeAd(LinearLayout layout, Activity activity, boolean hideMedia) {
        loadNativeAd(layout, activity, hideMedia);
    }
}
