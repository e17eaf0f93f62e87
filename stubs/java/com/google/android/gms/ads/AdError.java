// Stand-in for the Google Mobile Ads SDK's AdError: an error no stand-in ever reports.
package com.google.android.gms.ads;

public class AdError {
}
