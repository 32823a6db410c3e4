/*
 * Robolectric tests play the shipped songs through MainActivity's static views and the service's
 * static player and queue, checking titles, times, icons, modes and the notification. start
 * installs the songs, launches the main screen and runs the service that the launch started,
 * keeping both controllers in static fields. The static helpers read views, or idle after a click
 * or broadcast so posted work has run. The wrap tests show the queue holds three ten-second songs
 * in the order Evening Rain, Morning Walk, Night Drive.
 */
package com.cyberix.musicplayer;

import static com.cyberix.musicplayer.AppHost.*;
import static com.cyberix.musicplayer.activity.MainActivity.*;
import static com.cyberix.musicplayer.activity.MusicService.*;
import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.*;
import app.music.core.model.Song;
import app.music.core.util.PrefUtils;
import com.cyberix.musicplayer.activity.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/**
 * Playback from the main screen and the song chooser; its helpers and launch fixture serve
 * ControlTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Static so the static helpers and other test classes reach them; only start assigns them.
     */
    static ActivityController<MainActivity> main;
    static ServiceController<MusicService> svc;

    @Before
    public void setUp() {
        reset();
    }

    /** The shipped songs, the main screen, the service it started. */
    static MusicService start() {
        // installSongs throws IOException; wrapping it lets callers use start without declaring
        // throws.
        try {
            installSongs(SHIPPED_SONGS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        main = launch();
        // runStartedService gives null when no service was started, and svc.get() would then
        // throw.
        svc = runStartedService();
        return svc.get();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int icon(View v) {
        // Reads the drawable resource id the image was created from, so tests compare against
        // R.drawable ids.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static Notification shown() {
        // The notification with id 3000; null when none is posted, which makes note throw.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(3000);
    }

    /** A view of the notification's content, as the status bar shows it. */
    static View note(int id) {
        // Inflates the notification's RemoteViews into real views so their text can be read.
        return shown().contentView.apply(app(), null).findViewById(id);
    }

    static void click(View v) {
        v.performClick();
        idle(0);
    }

    static void send(Intent intent) {
        app().sendBroadcast(intent);
        idle(0);
    }

    static boolean playing() {
        return mediaPlayer.isPlaying();
    }

    static int pos() {
        return mediaPlayer.getCurrentPosition();
    }

    static String title() {
        return text(songNameText);
    }

    @Test
    public void launchPlaysASongAndShowsIt() {
        MusicService s = start();
        idle(2000);
        assertTrue(playing());
        assertEquals(s.currentSong.title, title());
        assertEquals(R.drawable.ic_pause_main, icon(playButton));
        // At 2 s into a 10 s song: elapsed 00:02, length 00:10, and progress as percent of length,
        // 2000 * 100 / 10000 = 20.
        assertEquals("00:02 00:10 20", text(startTimeText) + " " + text(endTimeText) + " " + progressSeekBar.getProgress());
        idle(1000);
        // One more second gives 3000 * 100 / 10000 = 30; the notification shows <unknown> for the
        // missing artist.
        assertEquals("00:03 30", text(startTimeText) + " " + progressSeekBar.getProgress());
        assertEquals(title() + " <unknown>", text(note(R.id.tvTitleNotify)) + " " + text(note(R.id.tvArtistNotify)));
    }

    @Test
    public void emptyLibraryThenTheChooserPlaysWithOrWithoutTheService() throws Exception {
        MainActivity m = launch().get();
        // With nothing installed the launch starts no service, so there is none to run.
        assertNull(runStartedService());
        assertEquals(m.getString(R.string.main_click_play), title());
        click(playButton);
        // Play with nothing loaded opens the chooser, which shows its no-songs text.
        assertEquals(View.VISIBLE, chooser().findViewById(R.id.tvNoSongs).getVisibility());
        installSongs(SHIPPED_SONGS);
        click(songNameText);
        tap(chooser(), 1); // starts the service with that song
        runStartedService();
        assertEquals("Morning Walk", title());
        click(listMusicButton);
        tap(chooser(), 2); // asks the running service
        assertNull(runStartedService());
        // The running service moved to index 2 without being started again, and its queue holds
        // all three songs.
        assertEquals(2, currentIndex);
        assertEquals("Night Drive", title());
        assertTrue(playing() && songQueue.size() == 3);
    }

    static ChooseMusicActivity chooser() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Requires the next started screen to be the chooser, then creates, starts and resumes it
        // with that intent.
        assertEquals(ChooseMusicActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseMusicActivity.class, intent).setup().get();
    }

    /** Taps row i, which shows the song's title and artist; the chooser closes. */
    static void tap(ChooseMusicActivity chooser, int i) {
        ListView list = chooser.findViewById(R.id.lvSongs);
        // Builds row i through the adapter rather than the laid-out list, so any index can be
        // checked.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(chooser.songs.get(i).title, text(row.findViewById(android.R.id.text1)));
        assertEquals("<unknown>", text(row.findViewById(android.R.id.text2)));
        list.performItemClick(row, i, i);
        assertTrue(chooser.isFinishing());
        idle(0);
    }

    @Test
    public void playButtonPausesAndResumes() {
        start();
        click(playButton);
        assertFalse(playing());
        assertEquals(R.drawable.ic_play_main, icon(playButton));
        // While paused the position stays put over a full second.
        int at = pos();
        idle(1000);
        assertEquals(at, pos());
        click(playButton);
        assertTrue(playing());
        assertEquals(R.drawable.ic_pause_main, icon(playButton));
    }

    @Test
    public void nextAndPreviousWrapAndShuffleDrawsFromTheQueue() {
        start();
        // The first song may be at any index; at most two nexts reach index 2.
        for (int i = 0; i < 2 && currentIndex != 2; i++) {
            click(nextButton);
        }
        assertEquals("Night Drive", title());
        // Next from index 2 wraps to 0, and the two previous steps wrap from 0 back to 2 and then
        // to 1.
        click(nextButton);
        assertEquals("Evening Rain", title());
        click(prevButton);
        assertEquals("Night Drive", title());
        click(prevButton);
        assertEquals("Morning Walk", title());
        click(modeButton);
        boolean jumped = false; // over 20 nexts, shuffle leaves the order
        for (int i = 0; i < 20; i++) {
            int before = currentIndex;
            click(nextButton);
            // A step counts as a jump when it is not to (before + 1) % 3, as after 2 going
            // anywhere but 0.
            jumped |= currentIndex != (before + 1) % 3;
            assertEquals(songQueue.get(currentIndex).title, title());
        }
        assertTrue(jumped && playing());
    }

    @Test
    public void modeButtonCyclesAndASongsEndFollowsTheMode() {
        start();
        click(nextButton); // ends the grace period in which an end replays the started song
        int now = currentIndex;
        String[] toasts = {"SHUFFLE", "REPEAT ONE", "NORMAL"};
        // Each mode click stores the next mode, as 1, 3 and 0, with its own toast and icon.
        int[] modes = {1, 3, 0};
        int[] icons = {R.drawable.ic_shuffle, R.drawable.ic_repeat_one, R.drawable.ic_repeat_all_main};
        for (int i = 0; i < 3; i++) {
            click(modeButton);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], PrefUtils.getPlayMode(app()));
            assertEquals(icons[i], icon(modeButton));
            if (i == 1) {
                // In repeat-one, 10.5 s passes the 10 s end: the same index restarts and is about
                // 0.5 s in.
                idle(10500);
                assertEquals(now, currentIndex);
                assertTrue(pos() < 1000);
            }
        }
        // Back in normal mode, 10 s more reach the end and advance one index, wrapping modulo 3.
        idle(10000);
        assertEquals((now + 1) % 3, currentIndex);
        assertEquals(songQueue.get(currentIndex).title, title());
    }

    @Test
    public void draggingTheProgressBarSeeks() {
        start();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(progressSeekBar).getOnSeekBarChangeListener();
        // While the thumb is held, progress 50 is not overwritten by the playback updates over 500
        // ms.
        drag.onStartTrackingTouch(progressSeekBar);
        progressSeekBar.setProgress(50);
        idle(500);
        assertEquals(50, progressSeekBar.getProgress());
        // Release seeks to 50% of 10 s, 5000 ms, so one second later the time reads 00:06.
        drag.onStopTrackingTouch(progressSeekBar);
        idle(1000);
        assertEquals("00:06", text(startTimeText));
        assertTrue(pos() >= 6000);
    }

    @Test
    public void volumeBarAndStreamVolumeFollowEachOther() {
        start();
        MainActivity m = main.get();
        AudioManager audio = m.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(STREAM_MUSIC);
        m.volumeSeekBar.setProgress(50);
        // Integer division maps 50% to 50 * max / 100; with max 15 that is 7.
        assertEquals(50 * max / 100, audio.getStreamVolume(STREAM_MUSIC));
        audio.setStreamVolume(STREAM_MUSIC, 4, 0); // elsewhere; not written back
        send(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // With max 15 the bar shows 4 * 100 / 15 = 26; the stream staying 4, not 26 * 15 / 100 =
        // 3, shows the listener's change is not applied back.
        assertEquals(4 * 100 / max, m.volumeSeekBar.getProgress());
        assertEquals(4, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void reopenedMainScreenShowsAndControlsThePlayingSong() {
        MusicService s = start();
        // Only the screen goes; the service and its static player keep running.
        main.pause().stop().destroy();
        MainActivity m = launch().get();
        assertNull(runStartedService());
        assertSame(m.findViewById(R.id.btPlayMain), playButton); // the new screen's views
        assertEquals(s.currentSong.title, title());
        click(playButton);
        assertFalse(playing());
        click(nextButton);
        // Next on the new screen moves the service on, and the title follows its current song.
        assertEquals(s.currentSong.title, title());
        assertEquals(songQueue.get(currentIndex), s.currentSong);
        assertTrue(playing());
    }

    @Test
    public void aStartedSongOutsideTheQueuePlaysThenNextGoesToTheFirst() throws Exception {
        installSongs(SHIPPED_SONGS);
        launch();
        // A song made from a file path and its own title, so it matches no queue entry.
        String out = new File(SHIPPED_SONGS, "Night Drive.wav").getAbsolutePath();
        // Gives that path a 10 s duration with no preparation delay, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent(app(), MusicService.class).putExtra("id_song", new Song(out, "Out", ""));
        Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        idle(0);
        assertEquals("Out", title());
        assertTrue(playing());
        click(nextButton);
        // Next from a song outside the queue goes to index 0.
        assertEquals("Evening Rain", title());
    }
}
