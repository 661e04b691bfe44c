/*
 * Loads two interstitial ads when the process starts and keeps a shared "true"/"false" ad-chance
 * flag that activities read and clear. startAdTimer sets the flag back to "true" once AD_INTERVAL
 * has run out, and getCounter exposes the seconds left.
 */
package com.quavanix.utils;

import android.app.Application;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quavanix.hanumanchalisa.R;

/**
 * Holds the two interstitials and the ad timer that StartActivity and MainActivity share.
 * interstitialAd serves the start screen, mainInterstitialAd MainActivity.
 */
public class HCApplication extends Application {

    /**
     * After an ad chance is taken, startAdTimer waits this long before the timer is "true" again.
     */
    public static final long AD_INTERVAL = 60000;

    /**
     * Both ads are created and set loading in onCreate, which runs before any activity, so they
     * exist whenever an activity reads them.
     */
    public InterstitialAd interstitialAd, mainInterstitialAd;

    /**
     * The flag starts as "true", so the first ad chance is open, and only setAdTimer and onFinish
     * change it.
     */
    private String adTimer = "true";

    private long counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        interstitialAd = loadInterstitial(R.string.interstitial_start);
        mainInterstitialAd = loadInterstitial(R.string.interstitial_main);
    }

    /**
     * loadAd works in the background, so the returned ad may not be ready to show when it is first
     * read.
     */
    private InterstitialAd loadInterstitial(int adUnitId) {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(adUnitId));
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    public String getAdTimer() {
        return adTimer;
    }

    public void setAdTimer(String adTimer) {
        this.adTimer = adTimer;
    }

    /**
     * Counts AD_INTERVAL down on the main looper; at its end the timer is "true" again.
     */
    public void startAdTimer() {
        // Each call starts its own timer, so overlapping calls all write counter, and each one
        // sets the flag to "true" when it finishes.
        new CountDownTimer(AD_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division, so 59,400 ms left gives 59.
                counter = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                counter = 0;
                adTimer = "true";
            }
        }.start();
    }

    /**
     * Seconds left until the timer is "true" again.
     */
    public long getCounter() {
        return counter;
    }
}
