// Stand-in for the Google Mobile Ads SDK's LoadAdError (play-services-ads 19.x).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
