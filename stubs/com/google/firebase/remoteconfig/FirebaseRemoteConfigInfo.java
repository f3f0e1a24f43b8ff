package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's info (a service, not served at this API): the settings in use. */
public class FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
