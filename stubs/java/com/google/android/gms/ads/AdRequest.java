// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request built by Builder.c().
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Builds the request. */
        public AdRequest c() {
            return new AdRequest();
        }
    }
}
