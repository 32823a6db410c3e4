package app.music.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.music.core.util.AppHelper;

import com.cyberix.musicplayer.activity.MusicService;

/**
 * A main screen opened while the player exists (hhhhhh.open_main_activity) gets the service's
 * controls bound to its views and is told the current song.
 */
public class OpenMainActivityReceiver extends BroadcastReceiver {

    private final MusicService service;

    public OpenMainActivityReceiver(MusicService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MusicService.refreshViews(service);
        AppHelper.announceSong(service, service.currentSong);
    }
}
