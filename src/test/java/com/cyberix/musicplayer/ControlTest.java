/*
 * Robolectric tests of how the running MusicService reacts to notification buttons, headset and
 * phone-state broadcasts, queue broadcasts and the loss of its process. Helpers imported from
 * PlayerTest start the app and inspect it. Broadcasts go through PlayerTest.send, and the app's
 * own actions use "hhhhhh." + name as both action and extra key. A setting is turned off by
 * writing false to its preference key before the broadcast it should change.
 */
package com.cyberix.musicplayer;

import static android.telephony.TelephonyManager.*;
import static com.cyberix.musicplayer.PlayerTest.*;
import static com.cyberix.musicplayer.AppHost.*;
import static com.cyberix.musicplayer.activity.MainActivity.*;
import static com.cyberix.musicplayer.activity.MusicService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import app.music.core.model.Song;
import app.music.core.util.PrefUtils;
import com.cyberix.musicplayer.activity.MusicService;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * commit writes at once, so the next broadcast already sees the value.
     */
    static void switchOff(String key) {
        PrefUtils.prefs(app()).edit().putBoolean(key, false).commit();
    }

    static void send(String action, String key, Serializable value) {
        PlayerTest.send(new Intent(action).putExtra(key, value));
    }

    static void sendAppAction(String name, Serializable value) {
        send("hhhhhh." + name, "hhhhhh." + name, value);
    }

    static void call(String state) {
        send(ACTION_PHONE_STATE_CHANGED, EXTRA_STATE, state);
    }

    @Test
    public void notificationButtonsDriveTheServiceAndCancelStopsIt() {
        MusicService s = start();
        int first = currentIndex;
        click(note(R.id.imgNextNotify));
        // Wraps in the three-song queue: from index 2, next goes to 0.
        assertEquals((first + 1) % 3, currentIndex);
        assertEquals(s.currentSong.title, text(note(R.id.tvTitleNotify)));
        click(note(R.id.imgPreviousNotify));
        assertEquals(first, currentIndex);
        click(note(R.id.imgPlayNotify));
        assertFalse(playing());
        assertEquals(R.drawable.ic_play_black, icon(note(R.id.imgPlayNotify)));
        click(note(R.id.imgPlayNotify));
        assertTrue(playing());
        assertEquals(R.drawable.ic_pause_black, icon(note(R.id.imgPlayNotify)));
        click(note(R.id.imgCancelNotify));
        // Cancel removes the notification and the service stops itself; destroy is then run by
        // hand, as the system would.
        assertNull(shown());
        assertTrue(shadowOf(s).isStoppedBySelf());
        svc.destroy();
        idle(0);
        assertFalse(isRunning);
        assertEquals(main.get().getString(R.string.main_click_play), title());
        assertEquals(R.drawable.ic_play_main, icon(playButton));
        // Once the service is gone, the main screen falls back to zero times and zero progress.
        assertEquals("00:00 00:00 0", text(startTimeText) + " " + text(endTimeText) + " " + progressSeekBar.getProgress());
    }

    @Test
    public void headsetUnplugPausesAndPlugResumesUnlessSwitchedOff() {
        start();
        String plug = AudioManager.ACTION_HEADSET_PLUG;
        // A plug while already playing changes nothing; the unplug that follows pauses.
        send(plug, "state", 1);
        send(plug, "state", 0);
        assertFalse(playing());
        send(plug, "state", 1);
        assertTrue(playing());
        // With this key off an unplug no longer pauses; with the next one off, a plug no longer
        // resumes a paused song.
        switchOff("bcvbgdgdfg");
        send(plug, "state", 0);
        assertTrue(playing());
        switchOff("cbcvbdcvrh");
        click(playButton);
        send(plug, "state", 1);
        assertFalse(playing());
    }

    @Test
    public void callsPauseAndIdleResumesAsTheSettingsSay() {
        start();
        call(EXTRA_STATE_RINGING);
        assertFalse(playing());
        call(EXTRA_STATE_IDLE);
        assertTrue(playing());
        call(EXTRA_STATE_OFFHOOK);
        assertFalse(playing());
        click(playButton);
        // A second off-hook while already in a call, after the user resumed, must not pause again.
        call(EXTRA_STATE_OFFHOOK); // a repeat
        assertTrue(playing());
        switchOff(PrefUtils.KEY_PAUSE_ON_CALL);
        call(EXTRA_STATE_RINGING);
        assertTrue(playing());
        click(playButton);
        // With this key off, going idle after a call no longer resumes playback.
        switchOff("cbcbfrehshs");
        call(EXTRA_STATE_IDLE);
        assertFalse(playing());
    }

    @Test
    public void queueBroadcastsDeleteAddAndPlay() {
        MusicService s = start();
        sendAppAction("play_from_now", 0);
        Song first = s.currentSong;
        assertEquals("Evening Rain", title());
        sendAppAction("add_queue_song", new Song(first.path, "Again", ""));
        // The added song is appended after the three already queued, at index 3.
        assertEquals("Again", songQueue.get(3).title);
        sendAppAction("delete_song", first.path); // drops both entries
        assertEquals("Morning Walk", title());
        assertEquals(2, songQueue.size());
        assertEquals(0, currentIndex);
        sendAppAction("play_from_now", 1);
        assertEquals("Night Drive", title());
        idle(1000);
        sendAppAction("play_from_now", 7); // outside: nothing changes
        assertEquals(1, currentIndex);
        // Deleting a song before the current one moves currentIndex down from 1 to 0 and leaves
        // playback running.
        sendAppAction("delete_song", songQueue.get(0).path); // not playing
        assertEquals(1, songQueue.size());
        assertEquals(0, currentIndex);
        assertEquals("Night Drive", s.currentSong.title);
        assertTrue(playing() && pos() >= 1000);
        // A song that is not in the queue is appended and played: the size becomes 2 and the index
        // 1.
        sendAppAction("play_song_when_service_live", first);
        assertEquals(2, songQueue.size());
        assertEquals(1, currentIndex);
        assertEquals("Evening Rain", title());
    }

    @Test
    public void oneSongQueue() throws Exception {
        File[] songs = installSongs(SHIPPED_SONGS);
        // Leaves a single file, so the queue holds one song.
        songs[1].delete();
        songs[2].delete();
        launch();
        MusicService s = runStartedService().get();
        // Next on a one-song queue stays at index 0 and keeps playing.
        click(nextButton);
        assertEquals(0, currentIndex);
        assertTrue(playing());
        sendAppAction("play_song_when_service_live", s.currentSong);
        assertEquals(1, songQueue.size());
        // a one-song queue never shrinks: its deleted song plays on from the start
        sendAppAction("delete_song", s.currentSong.path);
        assertEquals(1, songQueue.size());
        assertEquals(songQueue.get(0).title, title());
        assertTrue(playing());
    }

    /** The process dies without onDestroy; the system restarts the sticky service. */
    static MusicService restartAfterProcessDeath(MusicService s) {
        // Releases the player and drops pending handler work so nothing from the dead service runs
        // on, then clears static state as a new process would have it.
        mediaPlayer.release();
        s.handler.removeCallbacksAndMessages(null);
        reset();
        // A sticky service that the system restarts gets a null intent.
        s = Robolectric.buildService(MusicService.class, null).create().startCommand(0, 1).get();
        idle(0);
        return s;
    }

    @Test
    public void removedTaskSavesTheSessionAndTheRestartResumesItOnce() {
        MusicService s = start();
        idle(4000);
        s.onTaskRemoved(null);
        String path = s.currentSong.path;
        long at = s.currentPosition;
        assertTrue(at >= 3900);
        // The saved session joins the path, the position and two more fields, here 0 and default,
        // with seven colons between them.
        assertEquals(path + ":::::::" + at + ":::::::0:::::::default", PrefUtils.getLastSession(s));
        s = restartAfterProcessDeath(s);
        assertEquals(path, s.currentSong.path);
        assertEquals(at, pos());
        assertTrue(playing());
        // Resuming consumes the session, clearing it to empty so a later restart doesn't resume it
        // again.
        assertEquals("", PrefUtils.getLastSession(s));
        // a session of another playlist type, after the process lost its queue
        PrefUtils.setLastSession(s, path + ":::::::0:::::::1:::::::x");
        s = restartAfterProcessDeath(s);
        assertEquals(path, s.currentSong.path);
        assertTrue(playing());
    }
}
