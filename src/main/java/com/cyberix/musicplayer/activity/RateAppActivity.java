package com.cyberix.musicplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.music.core.util.AppUtils;
import app.music.core.util.PrefUtils;

import com.cyberix.musicplayer.R;

/**
 * Asks for a star rating. 4 or 5 stars open the app's store page, fewer the feedback email; either
 * way the rate state moves past 3, so back no longer offers this screen. Opened with isExit (on
 * leaving the main screen), "later" leaves the app.
 */
public class RateAppActivity extends AppCompatActivity implements View.OnClickListener {

    public RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);
        ratingBar = (RatingBar) findViewById(R.id.rbRate);
        findViewById(R.id.btRate).setOnClickListener(this);
        findViewById(R.id.btLater).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btLater) {
            if (getIntent().getBooleanExtra("isExit", false)) {
                sendBroadcast(new Intent("exitFromRateApp"));
            }
            finish();
            return;
        }
        float rating = ratingBar.getRating();
        if (rating == 0) {
            Toast.makeText(this, R.string.rate_choose_stars, Toast.LENGTH_SHORT).show();
            return;
        }
        if (rating >= 4) {
            AppUtils.openStore(this, "market://details?id=" + getPackageName(),
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
        } else {
            AppUtils.sendFeedback(this);
        }
        PrefUtils.setRateState(this, 4);
        finish();
    }
}
