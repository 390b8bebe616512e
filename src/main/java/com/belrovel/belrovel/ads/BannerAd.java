package com.belrovel.belrovel.ads;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belrovel.belrovel.PurchaseHandler;

/**
 * Wraps a banner view; every call does nothing for premium users, so their banner is never loaded
 * or toggled.
 */
public class BannerAd {
    private final AdView view;
    private AdRequest request;

    public BannerAd(AdView view) {
        this.view = view;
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
            this.view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (!PurchaseHandler.isPremium()) {
            this.view.setVisibility(View.INVISIBLE);
            // Hiding fetches a fresh ad so the next show() displays new content.
            requestAd();
        }
    }

}
