/*
 * Handles rewarded video events for MainActivity. A granted reward gives gems. A failed load
 * closes the wait dialog and shows a toast. With loadBar set, a loaded video is shown at once
 * while the wait dialog is still up.
 */
package app.music.core.callback;

import android.widget.Toast;

import com.cyberix.musicplayer.R;
import com.cyberix.musicplayer.activity.MainActivity;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * The rewarded video for gems. With loadBar the user waits behind the wait dialog: the video is
 * shown as soon as it loads.
 */
public class RewardedAdListener implements RewardedVideoAdListener {

    private final MainActivity activity;
    private final boolean loadBar;

    public RewardedAdListener(MainActivity activity, boolean loadBar) {
        this.activity = activity;
        this.loadBar = loadBar;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // If the dialog is already closed, for example by the delayed runnable, the loaded video
        // is not shown here.
        if (loadBar && activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
            // The dialog is dismissed first, so it does not stay over the video.
            activity.rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Called when the SDK grants the reward, so closing early without a reward gives no gems.
        MainActivity.giveGems(activity, true);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Run directly rather than posted, so a wait dialog that is still showing closes at once.
        new DelayedLoadRunnable(activity).run();
        Toast.makeText(activity, R.string.video_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
