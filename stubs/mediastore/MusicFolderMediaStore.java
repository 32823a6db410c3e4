/*
 * Stand-in for the device's media store (Robolectric has no MediaStore provider). Registered by
 * the host for the "media" authority, it answers MediaStore.Audio.Media queries with the audio
 * files in the device's Music folder, each titled by its file name, with the unknown artist as
 * Android reports it. Queries run in SQL over a fresh in-memory table, so any projection,
 * selection and sort order work; the rows come back as strings.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MusicFolderMediaStore extends ContentProvider {

    private static final String AUDIO_EXTENSIONS = ".mp3.wav.ogg.m4a.flac.aac";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " title TEXT, artist TEXT, is_music INTEGER)");
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if (!file.isFile() || dot < 0 || !AUDIO_EXTENSIONS.contains(name.substring(dot).toLowerCase(Locale.US))) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Audio.Media.TITLE, name.substring(0, dot));
                values.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
                values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
                db.insert("audio", null, values);
            }
        }
        try (Cursor rows = db.query("audio", projection, selection, selectionArgs, null, null, sortOrder)) {
            MatrixCursor result = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getString(i);
                }
                result.addRow(row);
            }
            return result;
        } finally {
            db.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
