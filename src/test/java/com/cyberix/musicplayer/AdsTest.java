/*
 * Robolectric tests of the main screen's consent dialog, native ad slots, interstitials and
 * ad-removal purchase. Shadows stand in for the ad and billing SDKs. The builder's withAdListener
 * keeps the listener in pending, and loadAd pairs it with its AdRequest, at the same index in
 * asked and in requests, so a slot's request can be found through its listener. The Facebook
 * shadow captures the listener and ad so tests can fire callbacks by hand. The interstitial shadow
 * reports the loaded flag and counts shows, and billing records the product id. setUp clears this
 * static state and AppHost's before each test.
 */
package com.cyberix.musicplayer;

import static android.view.View.*;
import static com.google.ads.consent.ConsentStatus.NON_PERSONALIZED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import app.music.core.util.PrefUtils;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.cyberix.musicplayer.activity.MainActivity;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.*;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Ads and consent on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.Loader.class, AdsTest.Builder.class, AdsTest.Fb.class, AdsTest.Inter.class,
        AdsTest.Billing.class})
public class AdsTest {

    // The SDKs offline, recording what the app asks of them
    static List<AdListener> asked = new ArrayList<>();
    // Grows in step with asked, so index i in both lists belongs to the same load.
    static List<AdRequest> requests = new ArrayList<>();
    // Set by the builder and taken by the next loadAd. This relies on each loader getting its
    // listener before it loads.
    static AdListener pending;
    static NativeAdListener fb;
    static NativeAdBase fbAd;
    static String bought;
    // What every shadowed interstitial returns from isLoaded; shows are counted in shown.
    static boolean loaded;
    static int shown;

    @Implements(AdLoader.class)
    public static class Loader {
        @Implementation protected void loadAd(AdRequest r) { asked.add(pending); requests.add(r); }
    }

    @Implements(AdLoader.Builder.class)
    public static class Builder {
        @RealObject AdLoader.Builder real;
        @Implementation protected AdLoader.Builder withAdListener(AdListener l) { pending = l; return real; }
    }

    @Implements(NativeAdBase.class)
    public static class Fb {
        @RealObject NativeAdBase real;
        @Implementation protected void setAdListener(NativeAdListener l) { fb = l; fbAd = real; }
    }

    @Implements(InterstitialAd.class)
    public static class Inter {
        @Implementation protected boolean isLoaded() { return loaded; }
        @Implementation protected void show() { shown++; }
    }

    @Implements(BillingProcessor.class)
    public static class Billing {
        /**
         * Returns false, so no purchase ever completes; only the requested product id is kept.
         */
        @Implementation protected boolean purchase(Activity a, String id) { bought = id; return false; }
    }

    @Before
    public void setUp() {
        AppHost.reset();
        asked.clear();
        requests.clear();
        bought = null;
        loaded = false;
        shown = 0;
    }

    // Clicks an item in the newest dialog, then idles the main looper so the work posted for that
    // choice runs.
    static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppHost.idle(0);
    }

    static AdListener askedFor(View slot) {
        // Reads each listener's captured val$layout field by reflection to find the one loading
        // into this view; null when no load was asked for it.
        return asked.stream().filter(l -> ReflectionHelpers.getField(l, "val$layout") == slot).findAny().orElse(null);
    }

    /** The npa extra of the slot's native ad request; null when it asks for personalised ads. */
    static String npa(View slot) {
        // Uses the listener's index in asked to pick its request. If no listener was recorded,
        // indexOf gives -1 and get throws.
        Bundle extras = requests.get(asked.indexOf(askedFor(slot))).getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    static View header(MainActivity main) {
        return main.navigationView.getHeaderView(0).findViewById(R.id.lnNative);
    }

    /** Whether an interstitial is loading; clears both. */
    static boolean requested() {
        InterstitialAd g = MainActivity.googleInterstitialAd;
        PublisherInterstitialAd p = MainActivity.publisherInterstitialAd;
        AppHost.reset();
        // Reads the fields before reset clears them. Since && binds tighter than ||, the result is
        // true when either ad exists and is loading.
        return g != null && g.isLoading() || p != null && p.isLoading();
    }

    static void percent(int google) {
        PrefUtils.prefs(AppHost.app()).edit().putInt("google_ad_percent", google).commit();
    }

    @Test
    public void consentChoicesTakeTheirPathsAndALaterLaunchUsesTheStoredOne() {
        AppHost.launch();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Three choices, used here as 0 personalised, 1 non-personalised and 2 ad-free.
        assertEquals(3, shadowOf(form).getItems().length);
        choose(2); // ad-free
        assertEquals(AppHost.app().getString(R.string.ID_REMOVE_ADS), bought);
        assertFalse(requested());
        for (int choice : new int[]{1, -1}) { // non-personalised, then the stored one
            MainActivity main = AppHost.launch().get();
            // Reassigns form inside the comparison. For choice 1 a new dialog must have appeared.
            // For -1 the old dialog must still be the newest, meaning the stored choice showed no
            // form.
            assertEquals(choice < 0, form == (form = ShadowAlertDialog.getLatestAlertDialog()));
            if (choice >= 0) {
                choose(choice);
            }
            assertEquals(NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
            // An npa extra of "1" asks AdMob for non-personalised ads.
            assertTrue(requested() && "1".equals(npa(header(main))));
        }
    }

    @Test
    public void yesAsksForPersonalisedAdsFromThenOn() {
        MainActivity main = AppHost.launch().get();
        assertEquals("1", npa(main.nativeAdLayout)); // no choice yet, the location unknown
        choose(0);
        assertNull(npa(header(main)));
        assertNull(npa(AppHost.launch().get().nativeAdLayout));
    }

    @Test
    public void nativeSlotsAskAdMobThenFacebookAndCloseAsksForTheSecond() {
        MainActivity main = AppHost.launch().get();
        choose(0);
        View header = header(main), exit = main.findViewById(R.id.lnNative1);
        for (View slot : new View[]{main.nativeAdLayout, exit, header}) {
            assertNotNull(askedFor(slot));
        }
        // Both slots stay hidden until an ad arrives for them.
        assertTrue(exit.getVisibility() == GONE && header.getVisibility() == GONE);
        // A no-fill from AdMob on the header, after which the captured Facebook listener is driven
        // by hand: a load shows the slot with its call-to-action, and an error hides it again.
        askedFor(header).onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        fb.onAdLoaded(fbAd);
        assertEquals(VISIBLE, header.getVisibility());
        assertNotNull(header.findViewById(R.id.fb_call_to_action));
        fb.onError(fbAd, AdError.NO_FILL);
        assertEquals(GONE, header.getVisibility());
        main.closeVisualizerButton.setVisibility(VISIBLE); // as a loaded ad shows it
        main.closeVisualizerButton.performClick();
        assertEquals(GONE, main.nativeAdLayout.getVisibility());
        assertEquals(GONE, main.closeVisualizerButton.getVisibility());
        assertNotNull(askedFor(main.nativeAdLayout2));
        assertEquals(GONE, main.nativeAdLayout2.getVisibility());
    }

    @Test
    public void adsRemovedAskForNoAd() {
        PrefUtils.setRemoveAds(AppHost.app(), true);
        MainActivity main = AppHost.launch().get();
        choose(0);
        main.closeVisualizerButton.performClick();
        // With ads removed, not even closing the visualizer asks for a native ad.
        assertTrue(asked.isEmpty());
        assertFalse(requested());
        for (View slot : new View[]{header(main), main.findViewById(R.id.lnNative1), main.nativeAdLayout2}) {
            assertEquals(GONE, slot.getVisibility());
        }
    }

    @Test
    public void interstitialsFollowThePercentFallBackOnceAndScreensOpen() {
        // All of the share goes to Google, so only the Google interstitial loads.
        percent(100);
        MainActivity main = AppHost.launch().get();
        choose(0);
        InterstitialAd g = MainActivity.googleInterstitialAd;
        assertTrue(g.isLoading());
        assertNull(MainActivity.publisherInterstitialAd);
        int[] ids = {R.id.imgListMusicMain, R.id.btEqualizerrMain, R.id.imgMoregameMain, R.id.nav_setting, R.id.nav_policy};
        String[] screens = {"ChooseMusic", "equalizer.EqualizerEffect", "moregame.Moregame", "Settings", "Privacy"};
        for (int i = 0; i < 10; i++) {
            // The first five clicks find no loaded ad and the last five find one, so exactly 5
            // shows are expected.
            loaded = i > 4;
            // Drawer items are handled by the menu; when it returns false, the id is a view on the
            // screen and is clicked directly.
            if (!main.navigationView.getMenu().performIdentifierAction(ids[i % 5], 0)) {
                main.findViewById(ids[i % 5]).performClick();
            }
            // Each click opens its screen whether or not an ad was shown.
            assertEquals(".activity." + screens[i % 5] + "Activity",
                    shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(5, shown);
        // a failed one falls back to the other once, without looping
        g.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        PublisherInterstitialAd p = MainActivity.publisherInterstitialAd;
        assertTrue(p.isLoading());
        p.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        // After both have failed neither field is replaced, so the fallback happens only once.
        assertSame(g, MainActivity.googleInterstitialAd);
        assertSame(p, MainActivity.publisherInterstitialAd);
        // With -1, after the fields are cleared, a fresh launch loads only the publisher
        // interstitial.
        percent(-1);
        requested();
        AppHost.launch();
        assertNull(MainActivity.googleInterstitialAd);
        assertTrue(MainActivity.publisherInterstitialAd.isLoading());
    }
}
