/*
 * Smoke tests of the build. The main screen must launch with its key views bound and show the play
 * prompt. Every public constant in DrawableIds and LayoutIds must hold the id of a resource whose
 * entry name equals the constant's name.
 */
package com.cyberix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import app.resource.DrawableIds;
import app.resource.LayoutIds;

import com.cyberix.musicplayer.activity.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void mainScreenLaunchesWithItsViews() {
        AppHost.reset();
        MainActivity main = AppHost.launch().get();
        for (Object view : new Object[]{MainActivity.playButton, MainActivity.songNameText, MainActivity.progressSeekBar,
                main.volumeSeekBar, main.gemsText, main.exitDialogLayout, main.circleVisualizer, main.nativeAdLayout}) {
            assertNotNull(view);
        }
        assertEquals(main.getString(R.string.main_click_play), MainActivity.songNameText.getText().toString());
    }

    @Test
    public void everyFixedIdNamesItsResource() throws Exception {
        Resources resources = AppHost.app().getResources();
        for (Class<?> ids : new Class<?>[]{DrawableIds.class, LayoutIds.class}) {
            for (Field field : ids.getFields()) {
                // getInt(null) reads the static constant. getResourceEntryName throws for an id
                // with no resource, so a value that no longer exists also fails the test.
                assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)));
            }
        }
    }
}
