package app.music.core.callback;

import android.content.Intent;
import android.view.View;

import com.cyberix.musicplayer.activity.MainActivity;
import com.cyberix.musicplayer.activity.VipActivity;

/**
 * Opens the VIP screen from the main screen, as the drawer's VIP item does.
 */
public class VipClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public VipClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, VipActivity.class);
        intent.putExtra("id", true);
        activity.startActivity(intent);
    }
}
