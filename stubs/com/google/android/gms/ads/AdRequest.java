/*
 * Stand-in for the Google Mobile Ads request, written for this project (not the vendor's code).
 * It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
