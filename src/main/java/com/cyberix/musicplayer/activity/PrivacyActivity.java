/*
 * Loads the LINK_POLICY string's page into a WebView that fills the screen.
 */
package com.cyberix.musicplayer.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyberix.musicplayer.R;

/**
 * Shows the privacy policy page.
 */
public class PrivacyActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(pageUrl());
    }

    /**
     * Overridable, so a subclass can load another page into the same view.
     */
    protected String pageUrl() {
        return getString(R.string.LINK_POLICY);
    }
}
