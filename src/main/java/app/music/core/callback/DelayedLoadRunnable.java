package app.music.core.callback;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * Closes the rewarded video's wait dialog if it is still up when the wait is over.
 */
public class DelayedLoadRunnable implements Runnable {

    private final MainActivity activity;

    public DelayedLoadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }
}
