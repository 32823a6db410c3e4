/*
 * Resets the main screen when the service announces a stop. It clears currentSong and puts the
 * play icon, the prompt, zero times and empty progress into MainActivity's shared static views.
 */
package app.music.core.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.music.core.util.AppUtils;

import com.cyberix.musicplayer.R;
import com.cyberix.musicplayer.activity.MainActivity;

/**
 * When the service stops (hhhhhh.stop_song), the main screen shows that nothing plays.
 */
public class StopSongReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    public StopSongReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.currentSong = null;
        MainActivity.playButton.setImageResource(R.drawable.ic_play_main);
        MainActivity.songNameText.setText(R.string.main_click_play);
        // formatTime(0) gives 00:00, used here for both the start and the end time.
        MainActivity.startTimeText.setText(AppUtils.formatTime(0));
        MainActivity.endTimeText.setText(AppUtils.formatTime(0));
        MainActivity.progressSeekBar.setProgress(0);
    }
}
