/*
 * Stand-in for Google Mobile Ads' AdRequest, whose SDK no registry here serves. It carries
 * nothing: the stand-in AdView loads no ad.
 */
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
