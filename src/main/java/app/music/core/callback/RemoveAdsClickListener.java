/*
 * Starts the remove-ads purchase through MainActivity when its view is clicked; the consent form's
 * ad-free choice takes the same path.
 */
package app.music.core.callback;

import android.view.View;

import com.cyberix.musicplayer.activity.MainActivity;

public class RemoveAdsClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public RemoveAdsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.purchaseRemoveAds(activity);
    }
}
