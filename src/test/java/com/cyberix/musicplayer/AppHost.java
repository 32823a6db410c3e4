package com.cyberix.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.music.player.service.PlayMode;

import com.cyberix.musicplayer.activity.MainActivity;
import com.cyberix.musicplayer.activity.MusicService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Optional;

import mediastore.MusicFolderMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, which a device does for the app: its Music folder and media store, the media
 * player's knowledge of each file, its audio effects, the lifecycle of the main screen and of the
 * service it starts.
 */
public final class AppHost {

    public static final File SHIPPED_SONGS = new File("stubs/songs");

    private AppHost() {
    }

    /** Clears the app's static state, which outlives one test's application. */
    public static void reset() {
        MusicService.mediaPlayer = null;
        MusicService.isRunning = false;
        MusicService.songQueue = null;
        MusicService.currentIndex = -1;
        MusicService.playMode = PlayMode.NORMAL;
        MainActivity.equalizer = null;
        MainActivity.virtualizer = null;
        MainActivity.googleInterstitialAd = null;
        MainActivity.publisherInterstitialAd = null;
        // AsyncTask work runs in line, so a launch has loaded its songs when the looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MusicFolderMediaStore.class, "media");
    }

    /** Copies the songs of dir into the device's Music folder; returns the copies. */
    public static File[] installSongs(File dir) throws IOException {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File[] songs = dir.listFiles();
        File[] copies = new File[songs.length];
        for (int i = 0; i < songs.length; i++) {
            copies[i] = new File(music, songs[i].getName());
            Files.copy(songs[i].toPath(), copies[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copies[i].getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(wavDurationMs(copies[i]), 0));
        }
        return copies;
    }

    /** The length of a PCM WAV file, from its header and data chunk size. */
    public static int wavDurationMs(File wav) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] header = new byte[44];
            in.readFully(header);
            int byteRate = le(header, 28, 4);
            long pos = 12;
            while (pos + 8 <= in.length()) {
                byte[] chunk = new byte[8];
                in.seek(pos);
                in.readFully(chunk);
                long size = le(chunk, 4, 4) & 0xFFFFFFFFL;
                if (chunk[0] == 'd' && chunk[1] == 'a' && chunk[2] == 't' && chunk[3] == 'a') {
                    return (int) (size * 1000 / byteRate);
                }
                pos += 8 + size + (size & 1);
            }
            throw new IOException("no data chunk in " + wav);
        }
    }

    private static int le(byte[] b, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    /** Launches the main screen through its lifecycle and lets it load its songs. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller;
    }

    /** Runs the service that the app started last, as the system would; null when none was. */
    public static ServiceController<MusicService> runStartedService() {
        Intent intent;
        do {  // billing's bind to the store is recorded here too
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null || !MusicService.class.getName().equals(intent.getComponent().getClassName())));
        if (intent == null) {
            return null;
        }
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, intent)
                .create().startCommand(0, 1);
        idle(0);
        return service;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device's audio effects (robolectric.properties): unset levels and strength read 0, levels
     * span ±1500 mB.
     */
    @Implements(Equalizer.class)
    public static class Eq extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) { // little-endian
            return key.get(0) == Equalizer.PARAM_LEVEL_RANGE ? shorts(-1500, 1500)
                    : key.get(0) == Equalizer.PARAM_BAND_LEVEL ? shorts(0) : super.getDefaultParameter(key);
        }
    }

    @Implements(Virtualizer.class)
    public static class Virt extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            return key.get(0) == Virtualizer.PARAM_STRENGTH ? shorts(0) : super.getDefaultParameter(key);
        }
    }

    static Optional<ByteBuffer> shorts(int... values) {
        byte[] bytes = {};
        for (int v : values) {
            bytes = AudioEffect.concatArrays(bytes, AudioEffect.shortToByteArray((short) v));
        }
        return Optional.of(ByteBuffer.wrap(bytes));
    }
}
