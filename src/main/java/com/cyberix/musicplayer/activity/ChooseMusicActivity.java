/*
 * Lists the device's music and hands the tapped song to playback. Songs are loaded once in
 * onCreate into the songs field. List rows are built in the same order, so a row's position
 * indexes that list. A tap either broadcasts the song to the running service or starts the service
 * with it, then closes the screen.
 */
package com.cyberix.musicplayer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.music.core.model.Song;
import app.music.core.util.AppUtils;

import com.cyberix.musicplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The song chooser: a tap plays that song, through the running service or by starting it.
 */
public class ChooseMusicActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ArrayList<Song> songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_music);
        songs = AppUtils.loadSongs(this);
        // SimpleAdapter maps each row's title and artist into the two text lines of the platform's
        // two-line item.
        List<Map<String, String>> rows = new ArrayList<>();
        for (Song song : songs) {
            Map<String, String> row = new HashMap<>();
            row.put("title", song.title);
            row.put("artist", song.artist);
            rows.add(row);
        }
        ListView list = (ListView) findViewById(R.id.lvSongs);
        // With no songs, the tvNoSongs view shows in place of the list.
        list.setEmptyView(findViewById(R.id.tvNoSongs));
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "artist"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position matches songs because the rows were built from it in order.
        Song song = songs.get(position);
        // A live service gets the song by broadcast under hhhhhh.play_song_when_service_live;
        // otherwise the service is started with the song in the id_song extra.
        if (MusicService.isRunning) {
            Intent intent = new Intent("hhhhhh.play_song_when_service_live");
            intent.putExtra("hhhhhh.play_song_when_service_live", song);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(this, MusicService.class);
            intent.putExtra("id_song", song);
            // From Android 8 (O) a service started from the background must be started as a
            // foreground service, so startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        // Closes the chooser in both cases.
        finish();
    }
}
