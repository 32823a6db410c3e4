package app.music.core.callback;

import android.view.View;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * Closes the main screen; music started from it plays on with its notification.
 */
public class YesExitListener implements View.OnClickListener {

    private final MainActivity activity;

    public YesExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
