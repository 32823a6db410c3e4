package app.music.core.callback;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * The exit panel's cancel hides the panel, as a tap on its backdrop does.
 */
public class ExitCancelListener extends ExitDialogClickListener {

    public ExitCancelListener(MainActivity activity) {
        super(activity);
    }
}
