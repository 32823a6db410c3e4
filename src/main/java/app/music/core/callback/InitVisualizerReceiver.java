package app.music.core.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * When the service makes its player (hhhhhh.init_visualizer), the visible visualizer is attached
 * to it.
 */
public class InitVisualizerReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    public InitVisualizerReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.changeVisualizer(activity, true);
    }
}
