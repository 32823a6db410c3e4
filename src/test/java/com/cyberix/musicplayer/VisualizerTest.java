/*
 * Robolectric tests check that MainActivity's visualizer views capture the playing song's audio
 * session and draw it, cycle through five shapes, and colour from a palette. Session shadows
 * Visualizer's native setup to record the session id each instance is built with. visible reads
 * that shadow through the view's private visualizer field. Native graphics mode lets the rendered
 * pixels be compared.
 */
package com.cyberix.musicplayer;

import static org.junit.Assert.*;

import android.graphics.*;
import android.media.audiofx.Visualizer;
import android.os.Parcel;
import android.view.View;
import com.chibde.visualizer.AudioVisualizerView;
import com.cyberix.musicplayer.activity.*;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VisualizerTest.Session.class)
public class VisualizerTest {
    /** Records the audio session a Visualizer captures. */
    @Implements(Visualizer.class)
    public static class Session extends ShadowVisualizer {
        int id;

        @Implementation
        protected int native_setup(Object self, int session, int[] ids, Parcel source) {
            id = session;
            return 0;
        }
    }

    /**
     * Array order is the order the next button cycles through.
     */
    static final int[] IDS = {R.id.visualizerCircleBar, R.id.visualizerBar, R.id.visualizerLine,
            R.id.visualizerLineBar, R.id.visualizerCircle};
    MainActivity main;
    View view;
    Session capture;

    @Before
    public void start() throws Exception {
        AppHost.reset();
        AppHost.installSongs(AppHost.SHIPPED_SONGS);
        main = AppHost.launch().get();
        // The service must run so its player exists and the views have a session to capture.
        AppHost.runStartedService();
    }

    /** Finds the one visible visualizer; it captures the player's session. */
    int visible() throws Exception {
        int found = -1;
        for (int i = 0; i < 5; i++) {
            if (main.findViewById(IDS[i]).getVisibility() == View.VISIBLE) {
                // Fails if a second view is visible too.
                assertEquals(-1, found);
                found = i;
                view = main.findViewById(IDS[i]);
            }
        }
        // Reading the field needs view set, so this fails if no view was visible.
        Field f = AudioVisualizerView.class.getDeclaredField("visualizer");
        f.setAccessible(true);
        capture = Shadow.extract(f.get(view));
        assertEquals(MusicService.mediaPlayer.getAudioSessionId(), capture.id);
        return found;
    }

    int[] draw() throws Exception {
        visible();
        // Renders at the view's laid-out size; createBitmap throws if that size is zero.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    @Test
    public void playingSongIsDrawnFromItsSession() throws Exception {
        assertTrue(MusicService.mediaPlayer.isPlaying());
        int[] silent = draw();
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] wave) {
                // (byte) 250 is -6 signed but 250 unsigned, 122 above the 128 midpoint, so the
                // drawn wave is near full scale.
                Arrays.fill(wave, (byte) 250);
                return 0;
            }
        });
        // Delivers that waveform to the view's listener, so the next draw differs from the silent
        // one.
        capture.triggerDataCapture();
        assertFalse(Arrays.equals(silent, draw()));
    }

    @Test
    public void buttonsShowOneOfFiveInOrderWrapping() throws Exception {
        for (int step : new int[]{1, 1, 1, 1, 1, -1, -1, -1, -1, -1}) {
            int before = visible();
            (step > 0 ? main.nextVisualizerButton : main.prevVisualizerButton).performClick();
            // Adding 5 keeps the remainder non-negative: stepping back from 0 gives (0 - 1 + 5) %
            // 5 = 4.
            assertEquals((before + step + 5) % 5, visible());
        }
    }

    @Test
    public void colourButtonUsesThePalette() throws Exception {
        Set<Integer> palette = new HashSet<>(), seen = new HashSet<>();
        for (int i = 1; i <= 7; i++) {
            // Resolves colours visualizer_1 to visualizer_7 by name.
            palette.add(main.getColor(main.getResources().getIdentifier("visualizer_" + i, "color", main.getPackageName())));
        }
        if (visible() == 4) { // the circle's overlapping antialiased joins round to near colours
            main.nextVisualizerButton.performClick();
        }
        for (int n = 0; n < 20; n++) {
            main.changeColorButton.performClick();
            // p >>> 24 is the alpha byte; keeping only fully opaque pixels drops antialiased
            // edges, so one colour must remain.
            int[] opaque = Arrays.stream(draw()).filter(p -> p >>> 24 == 255).distinct().toArray();
            assertEquals(1, opaque.length);
            seen.add(opaque[0]);
        }
        // Every colour drawn over 20 clicks comes from the palette, and more than one appears.
        assertTrue(palette.containsAll(seen) && seen.size() > 1);
    }
}
