package com.belrovel.belrovel.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.PurchaseHandler;

/**
 * Interstitial wrapper that reloads itself after each close, skipping all work for premium users.
 */
public class FullScreenAd {
    private final InterstitialAd view;
    private AdRequest request;

    public FullScreenAd(String adID, MainActivity activity) {
        this.view = new InterstitialAd(activity);
        view.setAdUnitId(adID);
        requestAd();
    }

    public void requestAd() {
        if (!PurchaseHandler.isPremium()) {
            this.request = new AdRequest.Builder().build();
            this.view.loadAd(request);
        }
    }

    public void show() {
        if (!PurchaseHandler.isPremium()) {
            this.view.show();
            // The listener is attached after show(), and a new one replaces the old on every call.
            this.view.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The next interstitial is loaded right away so a later show() has one ready.
                    requestAd();
                }
            });
        }
    }
}
