// Stand-in for the Google Mobile Ads consent library (no registry here serves it).
// The form is a plain dialog offering the options that the builder asked for; the one tapped is
// remembered as the status and reported to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    /**
     * Only posts onConsentFormLoaded, so loading never fails here, unlike the consent library,
     * which fetches the form and can report onConsentFormError.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.listener != null) builder.listener.onConsentFormLoaded();
        });
    }

    public void show() {
        List<String> labels = new ArrayList<>();
        List<ConsentStatus> statuses = new ArrayList<>();
        if (builder.personalized) {
            labels.add("Personalized ads");
            statuses.add(ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            labels.add("Non-personalized ads");
            statuses.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (builder.adFree) {
            labels.add("Ad-free");
            statuses.add(null);
        }
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.privacyUrl == null ? "Ads" : "Ads (privacy: " + builder.privacyUrl + ")")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    ConsentStatus status = statuses.get(which);
                    if (status != null) ConsentInformation.getInstance(builder.context).setConsentStatus(status);
                    if (builder.listener != null) {
                        builder.listener.onConsentFormClosed(status == null ? ConsentStatus.UNKNOWN : status, status == null);
                    }
                })
                .show();
        if (builder.listener != null) builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
