package app.music.core.callback;

import android.view.View;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * A tap on the exit panel's backdrop hides the panel.
 */
public class ExitDialogClickListener implements View.OnClickListener {

    protected final MainActivity activity;

    public ExitDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitDialogLayout.setVisibility(View.GONE);
    }
}
