/*
 * Turns notification button presses into MusicService calls, reading the button code from the
 * id_button_notifi extra.
 */
package app.music.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyberix.musicplayer.activity.MusicService;

/**
 * The notification's buttons, as hhhhhh.control_music_notify codes: 0 previous, 1 next,
 * 2 play/pause, 3 cancel (stops the service).
 */
public class MusicControlReceiver extends BroadcastReceiver {

    private final MusicService service;

    public MusicControlReceiver(MusicService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches no case, so that broadcast does nothing.
        switch (intent.getIntExtra("id_button_notifi", -1)) {
            case 0:
                service.skipTrack(false, true);
                break;
            case 1:
                service.skipTrack(true, true);
                break;
            case 2:
                // Toggles on the shared static player; a null player counts as not playing and
                // goes to play.
                if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {
                    service.pause();
                } else {
                    service.play();
                }
                break;
            case 3:
                // Removes the notification before the service stops itself.
                service.stopForeground(true);
                service.stopSelf();
                break;
        }
    }
}
