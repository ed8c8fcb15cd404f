/*
 * Holds the consent and ad-tracking flags and the app config string that `ConfigManager` fills in;
 * every flag starts false and `appConfig` starts empty.
 */
package com.zalnonix.trickymovingballs;

class ConfigData {
    int locationStatus;

    boolean appodealHUC;
    boolean moPubHUC;

    boolean hasUserConsent;
    boolean isLimitAdTrackingEnabled;
    boolean isEEA;

    String appConfig;

    ConfigData(int locationStatus) {
        this.locationStatus = locationStatus;
        appodealHUC = false;
        moPubHUC = false;
        hasUserConsent = false;
        isLimitAdTrackingEnabled = false;
        isEEA = false;
        appConfig = "";
    }
}
