/*
 * Runs the whole app in the host with native graphics on a fixed 360x720dp hdpi screen, then
 * reports its state on stdout and as a PNG. The steps are ordered. Songs are installed before
 * launch so the launch finds them. The started service is run before idling so playback can
 * advance. captureAudio reads the player's position after that idle.
 */
package com.cyberix.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chibde.visualizer.AudioVisualizerView;
import com.cyberix.musicplayer.activity.MainActivity;
import com.cyberix.musicplayer.activity.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (README): puts the songs of -Dsongs=DIR (default: the shipped ones)
 * in the device's Music folder, launches the main screen, runs the service it starts, plays a few
 * seconds, prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        AppHost.installSongs(new File(System.getProperty("songs", AppHost.SHIPPED_SONGS.getPath())));
        MainActivity main = AppHost.launch().get();
        AppHost.runStartedService();
        // -Dseconds sets how long the looper runs, 3 by default, which gives 3000 ms of playback
        // clock.
        AppHost.idle(Long.getLong("seconds", 3) * 1000);
        captureAudio(main);

        System.out.println("song name:    " + MainActivity.songNameText.getText());
        System.out.println("times:        " + MainActivity.startTimeText.getText() + " / " + MainActivity.endTimeText.getText()
                + " (progress " + MainActivity.progressSeekBar.getProgress() + "%)");
        System.out.println("play button:  " + drawableName(MainActivity.playButton));
        System.out.println("play mode:    " + drawableName((ImageView) main.findViewById(R.id.imgModeMusicMain)));
        System.out.println("gems:         " + main.gemsText.getText());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Inflates the notification's RemoteViews against the application to read its title
            // and artist views.
            View content = notification.contentView.apply(AppHost.app(), null);
            System.out.println("notification: " + ((TextView) content.findViewById(R.id.tvTitleNotify)).getText()
                    + " - " + ((TextView) content.findViewById(R.id.tvArtistNotify)).getText());
        }

        View decor = main.getWindow().getDecorView();
        // Draws the laid-out decor view into an off-screen bitmap; createBitmap throws if the
        // width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", "screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot:   " + out.getAbsolutePath());
    }

    static String drawableName(ImageView view) {
        // Uses the resource id the shadow drawable records, so the entry name is printed rather
        // than the drawable object.
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return view.getResources().getResourceEntryName(id);
    }

    /** Delivers the playing song's samples at the player's position to the visible visualizer. */
    static void captureAudio(MainActivity main) throws Exception {
        if (main.currentSong == null) {
            return;
        }
        // The view keeps its Visualizer in a private field, read here by reflection.
        Field field = AudioVisualizerView.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        for (int id : new int[]{R.id.visualizerCircleBar, R.id.visualizerBar, R.id.visualizerLine,
                R.id.visualizerLineBar, R.id.visualizerCircle}) {
            Visualizer visualizer = (Visualizer) field.get(main.findViewById(id));
            // Visualizer views whose Visualizer was never created are skipped.
            if (visualizer == null) {
                continue;
            }
            File song = new File(main.currentSong.path);
            // Skips a 44-byte header and moves 8 bytes per millisecond of position: at 1500 ms the
            // read starts at 44 + 12000 = 12044.
            long offset = 44 + MusicService.mediaPlayer.getCurrentPosition() * 8L;
            shadowOf(visualizer).setSource(new org.robolectric.shadows.ShadowVisualizer.VisualizerSource() {
                @Override
                public int getWaveForm(byte[] waveform) {
                    try (RandomAccessFile in = new RandomAccessFile(song, "r")) {
                        // Clamped so the read never runs past the end of the file; near the end,
                        // the last waveform.length bytes are read.
                        in.seek(Math.min(offset, in.length() - waveform.length));
                        in.readFully(waveform);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return Visualizer.SUCCESS;
                }
            });
            // Pushes one capture to the visualizer's listener so the view has data to draw.
            shadowOf(visualizer).triggerDataCapture();
        }
    }
}
