// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: what an interstitial reports.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /** The ad was closed. */
    public void onAdDismissedFullScreenContent() {
    }

    /** The ad was shown. */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
