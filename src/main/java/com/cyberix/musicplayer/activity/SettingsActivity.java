/*
 * Binds each settings switch to a boolean preference. Each switch starts from the stored value, or
 * on when none is stored, and each toggle is committed immediately.
 */
package com.cyberix.musicplayer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import app.music.core.util.PrefUtils;

import com.cyberix.musicplayer.R;

/**
 * Switches for the settings that MusicService reads; each is on until turned off, and a change is
 * stored at once.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * SWITCHES and KEYS are parallel: the switch at an index stores under the key at the same
     * index, so both arrays must keep the same length and order.
     */
    public static final int[] SWITCHES = {R.id.swNotification, R.id.swPauseCall, R.id.swResumeCall,
            R.id.swPauseUnplug, R.id.swPlayPlug};
    public static final String[] KEYS = {PrefUtils.KEY_NOTIFICATION, PrefUtils.KEY_PAUSE_ON_CALL,
            "cbcbfrehshs", "bcvbgdgdfg", "cbcvbdcvrh"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences prefs = PrefUtils.prefs(this);
        for (int i = 0; i < SWITCHES.length; i++) {
            // Held in a final local so each listener keeps the key of its own switch.
            final String key = KEYS[i];
            CompoundButton button = (CompoundButton) findViewById(SWITCHES[i]);
            // Set before the listener is attached, so restoring the stored state does not write it
            // back.
            button.setChecked(prefs.getBoolean(key, true));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit stores the value synchronously each time the switch changes.
                    prefs.edit().putBoolean(key, isChecked).commit();
                }
            });
        }
    }
}
