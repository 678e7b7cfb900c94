// Stand-in for the Google Mobile Ads SDK's InitializationStatus (play-services-ads 19.x).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
