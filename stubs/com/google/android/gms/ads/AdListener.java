// Stand-in for the Google Mobile Ads SDK's AdListener (play-services-ads 19.x).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
