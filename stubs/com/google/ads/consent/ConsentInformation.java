// Stand-in for the Google consent SDK's ConsentInformation (com.google.android.ads.consent): no consent stored; the
// user is in the EEA only when the system property consent.eea is true.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Always UNKNOWN; publisherIds are ignored, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea();
    }

    static boolean inEea() {
        return Boolean.getBoolean("consent.eea");
    }
}
