package app.music.core.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * The rate screen opened on leaving sends exitFromRateApp when the user leaves from it.
 */
public class ExitFromRateReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    public ExitFromRateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
