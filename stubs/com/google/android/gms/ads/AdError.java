// Stand-in for the Google Mobile Ads SDK's AdError (play-services-ads 19.x).
package com.google.android.gms.ads;

public class AdError {
}
