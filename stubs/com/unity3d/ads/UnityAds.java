/*
 * Stand-in for Unity Ads (not served by any registry here); written from the app's callers. The
 * SDK is never initialised in this build, so no placement is ever ready and nothing is shown.
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
