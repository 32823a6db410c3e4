/*
 * Builds a screen of sliders that adjust audio effects on the media player's session. When
 * MusicService has no player, the band panel is hidden and nothing else runs. Otherwise the
 * equalizer and virtualizer kept in MainActivity's static fields are created on the first visit
 * and reused after that, so their settings carry over between visits. Each band slider maps the
 * equalizer's level range onto progress values from 0 upward, and every progress change is written
 * straight back to the effect.
 */
package com.cyberix.musicplayer.activity.equalizer;

import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyberix.musicplayer.R;
import com.cyberix.musicplayer.activity.MainActivity;
import com.cyberix.musicplayer.activity.MusicService;

/**
 * The equalizer and virtualizer of the player's session, made once and kept in MainActivity. One
 * slider per band, labelled with its centre frequency, and one for the virtualizer's strength;
 * each change is applied at once.
 */
public class EqualizerEffectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // Without a player there is no audio session id to attach effects to, so the panel goes
        // and the prompt to play first stays.
        if (MusicService.mediaPlayer == null) {
            findViewById(R.id.lnEqualizer).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.tvPlayFirst).setVisibility(View.GONE);
        int session = MusicService.mediaPlayer.getAudioSessionId();
        if (MainActivity.equalizer == null) {
            // Priority 0 on the player's session. It is only created when the shared field is
            // null, so later visits keep the same object and its levels.
            MainActivity.equalizer = new Equalizer(0, session);
            MainActivity.equalizer.setEnabled(true);
        }
        if (MainActivity.virtualizer == null) {
            MainActivity.virtualizer = new Virtualizer(0, session);
            MainActivity.virtualizer.setEnabled(true);
        }
        final Equalizer equalizer = MainActivity.equalizer;
        // Progress can't go below zero, so sliders work in offsets from minLevel. With a range of
        // -1500..1500 the max is 3000, and a level of 0 shows as progress 1500.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        LinearLayout bands = (LinearLayout) findViewById(R.id.lnBands);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short thisBand = band;
            TextView label = new TextView(this);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives whole Hertz, truncated.
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            bands.addView(label);
            SeekBar slider = new SeekBar(this);
            slider.setMax(maxLevel - minLevel);
            // Set before the listener is attached, so showing the current level writes nothing
            // back.
            slider.setProgress(equalizer.getBandLevel(band) - minLevel);
            slider.setOnSeekBarChangeListener(new SliderListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Adds minLevel back to turn the offset into a level: progress 0 with a
                    // minimum of -1500 sets -1500. fromUser is ignored, so changes made from code
                    // are applied too.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }
            });
            bands.addView(slider);
        }
        SeekBar strength = (SeekBar) findViewById(R.id.sbVirtualizer);
        // Like the band sliders, this is set before its listener exists, so it only shows the
        // current strength.
        strength.setProgress(MainActivity.virtualizer.getRoundedStrength());
        strength.setOnSeekBarChangeListener(new SliderListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.virtualizer.setStrength((short) progress);
            }
        });
    }

    /**
     * Empty touch-tracking callbacks, so each anonymous listener only has to supply
     * onProgressChanged.
     */
    private abstract static class SliderListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
