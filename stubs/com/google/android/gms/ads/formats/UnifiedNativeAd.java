// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (play-services-ads 19.x).
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    public String getHeadline() {
        // Fixed here, unlike a real ad.
        return "Ad";
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
