// Stand-in for the Google Mobile Ads SDK's LoadAdError: a load error no stand-in ever reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
