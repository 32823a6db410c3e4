package app.music.core.callback;

import com.google.android.gms.ads.VideoController;

/**
 * The video events of a native ad; the ad plays muted and needs no reaction to them.
 */
public class NativeVideoCallbacks extends VideoController.VideoLifecycleCallbacks {
}
