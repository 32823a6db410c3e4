/*
 * Holds the system AudioManager, fetched once from the given context for its users.
 */
package app.music.core.util;

import android.content.Context;
import android.media.AudioManager;

public class VolumeHelper {

    public AudioManager audioManager;

    public VolumeHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
