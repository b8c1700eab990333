// Stand-in for Google's ad request (com.google.android.gms.ads.AdRequest), which no registry
// here serves: only the members the activities call. No ad service is asked.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
