/* Stand-in for the Google Mobile Ads SDK (not available here): no ad ever fills. */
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
