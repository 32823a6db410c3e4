/*
 * Fills a native ad slot from a Facebook NativeAd. When the ad loads, a native_fb view is inflated
 * and filled with the ad's headline, body and call-to-action. The view is registered for
 * interaction with its media view and placed in the slot, which is then made visible. A load error
 * hides the slot. Each logged impression records an analytics event naming the activity's class.
 */
package app.music.core.callback;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.music.core.util.AppHelper;

import com.cyberix.musicplayer.R;
import com.cyberix.musicplayer.activity.MainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

/**
 * The Facebook fallback for a native ad slot: the slot shows only once the ad has loaded.
 */
public class NativeFbAdListener implements NativeAdListener {

    private final MainActivity mainActivity;
    private final LinearLayout layout;
    private final Activity activity;
    private final NativeAd nativeAd;

    public NativeFbAdListener(MainActivity mainActivity, LinearLayout layout, Activity activity, NativeAd nativeAd) {
        this.mainActivity = mainActivity;
        this.layout = layout;
        this.activity = activity;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The callback can carry a different ad object; only the ad this listener was built for
        // fills the slot.
        if (nativeAd != ad) {
            return;
        }
        // Drops any earlier view registration before the new view is registered for this ad.
        nativeAd.unregisterView();
        // Inflated without attaching (false), so it is added only after the slot's old views are
        // removed.
        View adView = activity.getLayoutInflater().inflate(R.layout.native_fb, layout, false);
        ((TextView) adView.findViewById(R.id.fb_headline)).setText(nativeAd.getAdHeadline());
        ((TextView) adView.findViewById(R.id.fb_body)).setText(nativeAd.getAdBodyText());
        Button callToAction = (Button) adView.findViewById(R.id.fb_call_to_action);
        callToAction.setText(nativeAd.getAdCallToAction());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.fb_media);
        // Lets the SDK track clicks and impressions on the inflated view and show the ad's media
        // in mediaView.
        nativeAd.registerViewForInteraction(adView, mediaView);
        // Clears any earlier ad so the slot holds a single view.
        layout.removeAllViews();
        layout.addView(adView);
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Hides the slot so no empty space is left on the screen.
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AppHelper.logEvent(mainActivity, "ads_view_native_fb", "position", mainActivity.getClass().getSimpleName());
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }
}
