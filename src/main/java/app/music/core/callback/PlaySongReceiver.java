/*
 * Updates the main screen for the song announced on hhhhhh.play_song. The song is stored in the
 * activity's currentSong, and its title goes into the shared songNameText.
 */
package app.music.core.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.music.core.model.Song;

import com.cyberix.musicplayer.R;
import com.cyberix.musicplayer.activity.MainActivity;

/**
 * Shows the song that the service announces on hhhhhh.play_song; a null song means nothing plays.
 */
public class PlaySongReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    public PlaySongReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra also yields null, which is handled like an announced stop.
        Song song = (Song) intent.getSerializableExtra("hhhhhh.play_song");
        activity.currentSong = song;
        // Null restores the main_click_play prompt in place of a title.
        if (song == null) {
            MainActivity.songNameText.setText(R.string.main_click_play);
        } else {
            MainActivity.songNameText.setText(song.title);
        }
    }
}
