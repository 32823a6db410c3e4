/*
 * Stateless helpers used across the app. They read music from the media store, format play times
 * and convert between positions and seek bar percentages. They also give the day string for the
 * daily reward, check the network and set the status bar color. Others build intents for feedback
 * mail, sharing and the store, where the market scheme is tried first with the web page as
 * fallback.
 */
package app.music.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import app.music.core.model.Song;

import com.cyberix.musicplayer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /** The store's web page of a developer, for the developer's name. */
    public static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=";

    /**
     * The device's music (not ringtones or recordings) from the media store, sorted by title.
     */
    public static ArrayList<Song> loadSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST};
        // The query keeps rows with IS_MUSIC != 0 and sorts them by TITLE. Try-with-resources
        // closes the cursor even if reading throws.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            // ContentResolver.query can return null, and then the loop ends at once, returning an
            // empty list.
            while (cursor != null && cursor.moveToNext()) {
                // Columns come in projection order: 0 is the file path, 1 the title, 2 the artist.
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return songs;
    }

    public static ArrayList<Song> getAllSongs(Context context) {
        // Same list as loadSongs, read again from the media store on each call.
        return loadSongs(context);
    }

    /**
     * For example, 83000 ms gives "01:23".
     */
    public static String formatTime(long ms) {
        // Integer division drops leftover milliseconds, and minutes are not wrapped into hours, so
        // 3723000 ms gives 62:03.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getProgressPercent(long position, long total) {
        // A zero or negative total gives 0 rather than dividing by zero.
        if (total <= 0) {
            return 0;
        }
        // Computed in long before the cast; for example, position 45000 of total 180000 gives 25.
        return (int) (position * 100 / total);
    }

    public static int progressToPosition(int percent, int duration) {
        // Widened to long so percent times duration cannot overflow int; 25 percent of 180000 ms
        // gives 45000.
        return (int) ((long) percent * duration / 100);
    }

    /**
     * The day in the yyyy-MM-dd form that MainActivity stores for the daily reward.
     */
    public static String getCurrentDate(Context context) {
        // Uses the default locale and time zone, so the day string changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setStatusBarColor(Activity activity, int colorId) {
        // colorId is a color resource id, resolved to a color value through ContextCompat.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps; the address comes from
        // the EMAIL_FEEDBACK string.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.EMAIL_FEEDBACK)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        context.startActivity(intent);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // Wrapped in a chooser, so the user picks the app to share with each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)));
    }

    public static void openDeveloperPage(Context context, String developerName) {
        // Searches the store app by publisher name, with the developer's web page as the fallback.
        openStore(context, "market://search?q=pub:" + developerName,
                DEVELOPER_PAGE + developerName);
    }

    /**
     * Opens the store app at marketUri, or the browser at webUrl when no store app is installed.
     */
    public static void openStore(Context context, String marketUri, String webUrl) {
        try {
            // Throws ActivityNotFoundException when nothing handles the market scheme, which sends
            // the user to webUrl instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
