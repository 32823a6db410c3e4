/*
 * Robolectric tests drive MainActivity through its drawer, back button, gem rewards and remove-ads
 * entry points, checking the screens started, toasts, dialogs and views that result. Before each
 * test the host is reset, the shipped songs are installed and the main screen is launched. The
 * helpers then read that screen's state or advance the host clock. Started screens are read off
 * the application shadow one at a time, so each call to next consumes one started intent.
 */
package com.cyberix.musicplayer;

import static org.junit.Assert.*;
import static android.view.View.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.ImageButton;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import app.music.core.util.PrefUtils;
import com.cyberix.musicplayer.activity.*;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set before every test; screen is kept so tests can drive the lifecycle, while main is
     * replaced when a test relaunches.
     */
    ActivityController<MainActivity> screen;
    MainActivity main;
    DrawerLayout drawer;

    @Before
    public void start() throws Exception {
        AppHost.reset();
        AppHost.installSongs(AppHost.SHIPPED_SONGS);
        screen = AppHost.launch();
        main = screen.get();
        // Looked up only after launch, since findViewById needs the inflated layout.
        drawer = main.findViewById(R.id.drawer_layout);
    }

    void toast(int id) {
        // Fails both when another toast was shown last and when none was shown, since the latest
        // text is then null.
        assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
    }

    int gems() {
        // Throws NumberFormatException if the counter shows anything but a plain integer.
        return Integer.parseInt(main.gemsText.getText().toString());
    }

    void panel(int visibility) {
        assertEquals(visibility, main.exitDialogLayout.getVisibility());
    }

    void back(int ms) {
        // Idles ms milliseconds after the press, so work it posted within that delay runs; the
        // back test uses this to pin the exit panel's delay.
        main.onBackPressed();
        AppHost.idle(ms);
    }

    boolean open() {
        return drawer.isDrawerOpen(Gravity.START);
    }

    /** Idles while the host draws frames, so the drawer slides to its end. */
    void settle() {
        // Ten rounds of 100 ms give the drawer one second, and computeScroll after each round
        // advances its slide so isDrawerOpen reflects the end state.
        for (int i = 0; i < 10; i++) {
            AppHost.idle(100);
            drawer.computeScroll();
        }
    }

    void menuButton() {
        // Clicks every ImageButton among the toolbar's children, then requires the drawer to end
        // up open.
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) {
                main.toolbar.getChildAt(i).performClick();
            }
        }
        settle();
        assertTrue(open());
    }

    /** The next started screen, or the content it shares. */
    static String next() {
        // Pops the next started intent; when it wraps another under EXTRA_INTENT, the wrapped one
        // is reported instead.
        Intent i = shadowOf(AppHost.app()).getNextStartedActivity(), shared = i == null ? null : i.getParcelableExtra(Intent.EXTRA_INTENT);
        // Shortens the text by stripping the activity prefix and android.intent.; the trailing
        // newline lets results be concatenated into one log.
        return (shared != null ? shared.toUri(0) : i == null ? "none" : i.toUri(0))
                .replace("#Intent;component=com.cyberix.musicplayer/.activity.", "").replace("android.intent.", "") + "\n";
    }

    static void gift(View button) {
        // Assumes the click showed an AlertDialog and answers with its negative button; any other
        // dialog type throws ClassCastException.
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(0);
    }

    @Test
    public void menuOpensDrawerWhoseItemsStartWhatTheyName() {
        menuButton();
        // Back with the drawer open closes the drawer rather than offering exit.
        back(0);
        settle();
        assertFalse(open());
        String log = "";
        Menu menu = main.navigationView.getMenu();
        // Each item needs the drawer reopened first, and its action must close the drawer before
        // the started screen is logged.
        for (int k = 0; k < menu.size(); k++) {
            menuButton();
            menu.performIdentifierAction(menu.getItem(k).getItemId(), 0);
            settle();
            assertFalse(open());
            log += next();
        }
        main.vipButton.performClick();
        // Eight drawer items, then the VIP button: the seventh item starts nothing and logs none,
        // and the drawer's rate item passes close_app=2.
        assertEquals("RateAppActivity;i.close_app=2;end\nSettingsActivity;end\n"
                + "mailto:feedback@example.com#Intent;action=action.SENDTO;S.extra.SUBJECT=Feedback;end\n"
                + "PrivacyActivity;end\n#Intent;action=action.SEND;type=text/plain;S.extra.TEXT="
                + "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.cyberix.musicplayer;end\n"
                + "market://search?q=pub:Cyberix\nnone\nVipActivity;B.id=true;end\nVipActivity;B.id=true;end\n", log + next());
    }

    @Test
    public void backOffersRateScreenOrExitPanel() {
        AppHost.runStartedService();
        // Whether back offers rating is left to chance, so up to 50 presses are tried until both
        // outcomes have been seen.
        boolean rate = false, cancelled = false;
        for (int n = 0; n < 50 && !(rate && cancelled); n++) {
            back(300);
            String next = next();
            if (next.equals("none\n")) {
                panel(VISIBLE);
                main.cancelExitText.performClick();
                cancelled = true;
            } else {
                assertEquals("RateAppActivity;B.isExit=true;end\n", next);
                rate = true;
            }
            // Either branch must leave the panel hidden: cancelling hides it, and the rating path
            // never shows it.
            panel(GONE);
        }
        assertTrue(rate && cancelled);
        // With rate state 4, back stops offering rating, so each press leads to the panel.
        PrefUtils.setRateState(main, 4);
        // Still hidden at 299 ms and shown one millisecond later, which pins the panel's delay to
        // 300 ms.
        back(299);
        panel(GONE);
        AppHost.idle(1);
        panel(VISIBLE);
        back(0);
        panel(GONE);
        back(300);
        // Tapping the panel's outer layout dismisses it, like back does.
        main.exitDialogLayout.performClick();
        panel(GONE);
        back(300);
        main.yesExitText.performClick();
        assertTrue(main.isFinishing());
        screen.pause().stop().destroy();
        // After the screen is destroyed, one notification is still posted.
        assertEquals(1, shadowOf(main.getSystemService(NotificationManager.class)).size());
        main = AppHost.launch().get();
        main.sendBroadcast(new Intent("exitFromRateApp"));
        AppHost.idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void dailyGemAndVideoGems() {
        // The first launch of the day shows the gems dialog for one gem, the counter's starting
        // value.
        assertTrue(main.gemsDialog.isShowing());
        assertEquals(main.getString(R.string.congratulation_2, 1), main.congratulationText.getText().toString());
        assertEquals(1, gems());
        gift(main.giftButton);
        // Still loading at 14.9 s and closed by 15 s, so an ad that never answers is given up on
        // within that last 100 ms.
        AppHost.idle(14900);
        assertTrue(main.loadingDialog.isShowing());
        AppHost.idle(100);
        assertFalse(main.loadingDialog.isShowing());
        gift(main.navGiftButton);
        RewardedVideoAdListener video = main.rewardedVideoAd.getRewardedVideoAdListener();
        video.onRewardedVideoAdLoaded();
        assertFalse(main.loadingDialog.isShowing());
        // The reward adds 1 to 50 gems to the starting 1, so the total lands in 2..51.
        video.onRewarded(null);
        assertTrue(gems() > 1 && gems() <= 51);
        gift(main.giftButton);
        main.rewardedVideoAd.getRewardedVideoAdListener().onRewardedVideoAdFailedToLoad(3);
        assertFalse(main.loadingDialog.isShowing());
        toast(R.string.video_failed);
    }

    @Test
    public void giftNeedsNetworkAndDailyGemComesOncePerDay() {
        assertEquals(VISIBLE, main.giftButton.getVisibility());
        // With no active network, pause and resume make the screen recheck and hide the toolbar
        // gift button.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.pause().resume();
        assertEquals(GONE, main.giftButton.getVisibility());
        // The drawer's gift stays reachable offline but only toasts, and no rewarded ad is
        // created.
        gift(main.navGiftButton);
        toast(R.string.check_connect_internet);
        assertNull(main.rewardedVideoAd);
        main = AppHost.launch().get();
        assertNull(main.gemsDialog);
        assertEquals(1, gems());
        // Writing a past date under this key makes the next launch award the daily gem again, so 1
        // becomes 2; commit writes before the relaunch reads.
        PrefUtils.prefs(main).edit().putString("hfghdddefhfg", "2000-01-01").commit();
        main = AppHost.launch().get();
        assertEquals(2, gems());
    }

    /** Remove-ads on the toolbar, in the drawer, in the consent form: toasts shown. */
    static int removeAds(MainActivity m) {
        // Reset first, so the count covers only the three entries below.
        ShadowToast.reset();
        m.removeAdsButton.performClick();
        m.navigationView.getMenu().performIdentifierAction(R.id.nav_RemoveAds, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        return ShadowToast.shownToastCount();
    }

    @Test
    public void removeAdsWaitsForBillingAndStaysUnpaid() {
        assertEquals(0, removeAds(main));
        // The purchase callback toasts thanks, yet the ads-removed preference stays false.
        main.onProductPurchased(main.getString(R.string.ID_REMOVE_ADS), null);
        toast(R.string.thank_you_purchased);
        assertFalse(PrefUtils.isAdsRemoved(main));
        // billing that never connects
        shadowOf(AppHost.app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        main = AppHost.launch().get();
        // With billing unreachable each entry toasts, three in all, the last saying billing is not
        // initialized.
        assertEquals(3, removeAds(main));
        toast(R.string.billing_not_initialized);
    }
}
