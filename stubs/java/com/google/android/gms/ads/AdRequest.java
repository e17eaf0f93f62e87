// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request built by Builder.build().
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
