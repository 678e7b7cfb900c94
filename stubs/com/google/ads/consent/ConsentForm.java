// Stand-in for the Google consent SDK's ConsentForm (com.google.android.ads.consent): no form to load, unless the
// system property consent.eea is true; then the form is a plain dialog with the options the builder asked for.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> labels;
    private final List<ConsentStatus> statuses;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        labels = builder.labels;
        statuses = builder.statuses;
    }

    public void load() {
        if (listener == null) return;
        if (ConsentInformation.inEea()) new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
        else listener.onConsentFormError("No consent form in this build");
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> closed(statuses.get(which)))
                .setOnCancelListener(dialog -> closed(ConsentStatus.UNKNOWN))
                .show();
        if (listener != null) listener.onConsentFormOpened();
    }

    private void closed(ConsentStatus status) {
        // userPrefersAdFree is always false, since this builder offers no ad-free option as the
        // SDK's builder can.
        if (listener != null) listener.onConsentFormClosed(status, false);
    }

    public static final class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private final List<String> labels = new ArrayList<>();
        private final List<ConsentStatus> statuses = new ArrayList<>();

        /**
         * The privacy policy URL is ignored here; the SDK's consent form shows it as a link.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            labels.add("Personalized ads");
            statuses.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            labels.add("Non-personalized ads");
            statuses.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
