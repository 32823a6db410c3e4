/*
 * Robolectric tests open each secondary screen from the main screen, by drawer item, button or
 * back press, and check what it starts, loads or stores. Started screens are taken from the
 * application's started-intent list and built with their own intents, so their extras arrive as
 * the main screen set them. Billing calls go to the AdsTest.Billing shadow. The settings and
 * equalizer tests also run the service that the launch started.
 */
package com.cyberix.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.*;
import android.view.*;
import android.widget.*;
import app.music.core.util.PrefUtils;
import com.cyberix.musicplayer.activity.*;
import com.cyberix.musicplayer.activity.equalizer.EqualizerEffectActivity;
import com.cyberix.musicplayer.activity.moregame.MoregameActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The screens that the main screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.Billing.class)
public class ScreensTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.installSongs(AppHost.SHIPPED_SONGS);
        main = AppHost.launch().get();
    }

    static Intent started() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /**
     * Fails unless the next started screen has the given type, then sets it up with that intent.
     */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    void drawer(int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
    }

    /** Back on the main screen until it offers the rating (one chance in two). */
    RateAppActivity backToRating() {
        // Returns the rating screen from the first intent a press starts, or null; at one chance
        // in two, missing 30 times has odds of 2^-30.
        for (int i = 0; i < 30; i++) {
            main.onBackPressed();
            Intent offered = started();
            if (offered != null) {
                return Robolectric.buildActivity(RateAppActivity.class, offered).setup().get();
            }
        }
        return null;
    }

    static void stars(RateAppActivity rate, int stars) {
        rate.ratingBar.setRating(stars);
        rate.findViewById(R.id.btRate).performClick();
    }

    @Test
    public void rateLaterFromBackLeavesAndStarsOpenFeedbackOrTheStore() {
        RateAppActivity rate = backToRating();
        // Later on a rating opened by back finishes both the rating screen and the main screen.
        rate.findViewById(R.id.btLater).performClick();
        AppHost.idle(0);
        assertTrue(rate.isFinishing() && main.isFinishing());
        main = AppHost.launch().get();
        drawer(R.id.nav_rate_us);
        // Zero stars toasts a request to choose and leaves the screen open.
        stars(rate = open(RateAppActivity.class), 0);
        assertEquals(main.getString(R.string.rate_choose_stars), ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        stars(rate, 2);
        // Two stars open a mail to the feedback address and close the screen.
        assertEquals("mailto:" + main.getString(R.string.EMAIL_FEEDBACK), started().getDataString());
        assertTrue(rate.isFinishing());
        drawer(R.id.nav_rate_us);
        stars(open(RateAppActivity.class), 5);
        assertEquals("market://details?id=com.cyberix.musicplayer", started().getDataString());
        // After a five-star rating, 30 back presses no longer offer the rating.
        assertNull(backToRating());
    }

    @Test
    public void settingsOffKeepTheNextSongOutOfTheNotificationAndPlayOnUnplug() {
        MusicService service = AppHost.runStartedService().get();
        // Kept to compare by identity at the end.
        Object shown = shadowOf(service).getLastForegroundNotification();
        drawer(R.id.nav_setting);
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.swNotification).performClick(); // on, by default
        // Flipping this switch means the unplug below leaves playback running.
        settings.findViewById(R.id.swPauseUnplug).performClick();
        MainActivity.nextButton.performClick();
        for (int state = 1; state >= 0; state--) { // plugged, then unplugged
            AppHost.idle(100);
            AppHost.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state));
        }
        AppHost.idle(0);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        // Next changed the song, yet no new foreground notification was posted.
        assertSame(shown, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void withTheNotificationOffTheTimesFollowTheSongFromTheStartAndAPick() {
        drawer(R.id.nav_setting);
        open(SettingsActivity.class).findViewById(R.id.swNotification).performClick();
        // Run only after the notification switch is off.
        AppHost.runStartedService();
        AppHost.idle(2000);
        // Times follow the song from the start: 2 s of 10 s reads 00:02 and 20%.
        assertEquals("00:02 20", MainActivity.startTimeText.getText() + " " + MainActivity.progressSeekBar.getProgress());
        MainActivity.listMusicButton.performClick();
        PlayerTest.tap(PlayerTest.chooser(), 2);
        AppHost.idle(1000);
        // One second after picking row 2, the time counts from the new song's start.
        assertEquals("00:01", MainActivity.startTimeText.getText().toString());
    }

    @Test
    public void privacyAndMoreGamesLoadTheirPages() {
        drawer(R.id.nav_policy);
        assertEquals(main.getString(R.string.LINK_POLICY), shadowOf(open(PrivacyActivity.class).webView).getLastLoadedUrl());
        main.moreGameButton.performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=" + main.getString(R.string.PLAY_STORE_DEV_NAME),
                shadowOf(open(MoregameActivity.class).webView).getLastLoadedUrl());
    }

    @Test
    public void vipBuyEndsUnpaidAndAdsStayOn() {
        main.vipButton.performClick();
        VipActivity vip = open(VipActivity.class);
        // Cleared so the check sees only this click's purchase request.
        AdsTest.bought = null;
        vip.findViewById(R.id.btBuyVip).performClick();
        assertEquals(main.getString(R.string.ID_REMOVE_ADS), AdsTest.bought);
        // A result whose RESPONSE_CODE is 1 counts as not paid.
        vip.onActivityResult(32459, 0, new Intent().putExtra("RESPONSE_CODE", 1)); // the store: not paid
        assertEquals(main.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.vip_ads_on), vip.stateText.getText().toString());
        assertFalse(PrefUtils.isAdsRemoved(vip));
    }

    @Test
    public void equalizerAsksForASongThenSetsBandsAndStrength() {
        main.equalizerButton.performClick();
        // Before the service runs, the equalizer screen hides its controls.
        assertEquals(View.GONE, open(EqualizerEffectActivity.class).findViewById(R.id.lnEqualizer).getVisibility());
        AppHost.runStartedService();
        main.equalizerButton.performClick();
        Activity screen = open(EqualizerEffectActivity.class);
        Equalizer equalizer = MainActivity.equalizer;
        assertTrue(equalizer.getEnabled() && MainActivity.virtualizer.getEnabled());
        ((SeekBar) screen.findViewById(R.id.sbVirtualizer)).setProgress(600);
        assertEquals(600, MainActivity.virtualizer.getRoundedStrength());
        ViewGroup bands = screen.findViewById(R.id.lnBands);
        ((SeekBar) bands.getChildAt(3)).setProgress(2000); // band 1's, from -1500
        // Progress 2000 minus 1500 gives a band level of 500 millibels.
        assertEquals(500, equalizer.getBandLevel((short) 1));
    }
}
