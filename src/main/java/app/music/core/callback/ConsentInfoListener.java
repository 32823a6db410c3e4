/*
 * Routes the result of a consent status update. A known status goes straight to its ad path. An
 * unknown one either shows the consent form or defaults to personalized ads, depending on the
 * request location. A failed update falls back to non-personalized ads.
 */
package app.music.core.callback;

import com.cyberix.musicplayer.activity.MainActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Sends the consent status to its ad path; an unknown status asks the user when the consent rules
 * may apply.
 */
public class ConsentInfoListener implements ConsentInfoUpdateListener {

    private final MainActivity activity;

    public ConsentInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            MainActivity.onConsentPersonalized(activity);
        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            MainActivity.onConsentNonPersonalized(activity);
        } else if (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
            MainActivity.showConsentForm(activity);
        } else {
            // Outside the EEA, an unknown status is treated as personalized without asking.
            MainActivity.onConsentPersonalized(activity);
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
        MainActivity.onConsentNonPersonalized(activity);
    }
}
