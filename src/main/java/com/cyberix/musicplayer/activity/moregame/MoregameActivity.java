package com.cyberix.musicplayer.activity.moregame;

import app.music.core.util.AppUtils;

import com.cyberix.musicplayer.R;
import com.cyberix.musicplayer.activity.PrivacyActivity;

/**
 * The developer's other apps: the store's developer page, in a web view like the policy's.
 */
public class MoregameActivity extends PrivacyActivity {

    @Override
    protected String pageUrl() {
        return AppUtils.DEVELOPER_PAGE + getString(R.string.PLAY_STORE_DEV_NAME);
    }
}
