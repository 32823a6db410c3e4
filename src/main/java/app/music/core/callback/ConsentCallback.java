/*
 * Receives the consent form's events. Once the form has loaded it is shown. When it closes, the
 * user's answer picks one of three MainActivity paths: the remove-ads purchase, personalized ads
 * or non-personalized ads.
 */
package app.music.core.callback;

import com.cyberix.musicplayer.activity.MainActivity;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

/**
 * The consent form shows once loaded; the user's choice goes to its ad path, or to the remove-ads
 * purchase.
 */
public class ConsentCallback implements ConsentFormListener {

    private final MainActivity activity;

    public ConsentCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoaded() {
        activity.consentForm.show();
    }

    @Override
    public void onConsentFormOpened() {
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        // An ad-free preference wins over the consent status. Any status other than PERSONALIZED,
        // including UNKNOWN, falls to non-personalized ads.
        if (userPrefersAdFree) {
            MainActivity.purchaseRemoveAds(activity);
        } else if (consentStatus == ConsentStatus.PERSONALIZED) {
            MainActivity.onConsentPersonalized(activity);
        } else {
            MainActivity.onConsentNonPersonalized(activity);
        }
    }

    @Override
    public void onConsentFormError(String reason) {
        // A form that fails still lets ads run, but only non-personalized ones.
        MainActivity.onConsentNonPersonalized(activity);
    }
}
