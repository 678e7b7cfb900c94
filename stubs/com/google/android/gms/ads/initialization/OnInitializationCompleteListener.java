// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (play-services-ads 19.x).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
