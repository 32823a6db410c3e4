/*
 * Toggles the navigation drawer at the start edge each time the view it is set on is clicked.
 */
package app.music.core.callback;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyberix.musicplayer.activity.MainActivity;

/**
 * The toolbar's menu button: opens the drawer, or closes it when it is open.
 */
public class DrawerToggleListener implements View.OnClickListener {

    private final MainActivity activity;
    private final DrawerLayout drawer;

    public DrawerToggleListener(MainActivity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        // GravityCompat.START follows the layout direction, so the same drawer is checked and
        // moved in right-to-left layouts.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }
}
