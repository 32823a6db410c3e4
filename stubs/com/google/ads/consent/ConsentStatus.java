/*
 * Stand-in for the consent SDK's ConsentStatus (not served by any registry here); written from the
 * app's callers.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
