/*
 * Shows the start menu: one button opens the chalisa screen, one opens AboutActivity and two open
 * store pages through ACTION_VIEW intents. The chalisa button shares HCApplication's ad timer flag
 * with MainActivity; when the flag reads "true" and an interstitial is loaded, the ad is shown and
 * MainActivity opens only after the ad closes, otherwise MainActivity opens at once.
 */
package com.quavanix.hanumanchalisa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavanix.utils.HCApplication;

public class StartActivity extends AppCompatActivity {

    /**
     * Application object holding the ad timer flag and interstitialAd.
     */
    public HCApplication app;

    public Button chalisaButton, aboutButton, moreAppsButton, rateAppButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        app = (HCApplication) getApplication();
        // Ads are initialized here as well as in MainActivity, and the completion callback does
        // nothing.
        MobileAds.initialize(
                StartActivity.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                }
        );
        chalisaButton = findViewById(R.id.btnHanumanchalisa);
        aboutButton = findViewById(R.id.btnAbout);
        moreAppsButton = findViewById(R.id.btnMoreApps);
        rateAppButton = findViewById(R.id.btnRateApp);

        // The listeners are fields set when the activity object is built, so they exist before
        // these calls.
        chalisaButton.setOnClickListener(chalisaListener);
        aboutButton.setOnClickListener(aboutListener);
        moreAppsButton.setOnClickListener(moreAppsListener);
        rateAppButton.setOnClickListener(rateListener);
    }

    public View.OnClickListener moreAppsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio"));
            startActivity(intent);
        }
    };

    /**
     * The details page is built from this app's own package name.
     */
    public View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
            startActivity(intent);
        }
    };

    public View.OnClickListener aboutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(StartActivity.this, AboutActivity.class);
            startActivity(intent);
        }
    };

    public View.OnClickListener chalisaListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                // Three paths: flag "true" with an ad loaded shows it; flag "true" without one
                // opens MainActivity directly; any other value also opens it directly. Both "true"
                // paths clear the flag and call startAdTimer.
                if (app.getAdTimer().equals("true")) {
                    app.setAdTimer("false");
                    app.startAdTimer();
                    if (app.interstitialAd.isLoaded()) {
                        app.interstitialAd.show();
                    } else {
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        StartActivity.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    StartActivity.this.startActivity(intent);
                }
                // Replaced on every click; after an ad is dismissed it loads the next ad and then
                // opens MainActivity, the only way that screen opens on the ad path.
                app.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        app.interstitialAd.loadAd(adRequest);
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        StartActivity.this.startActivity(intent);
                    }

                });

            } catch (Exception e) {
                // An exception thrown before startActivity is only logged, leaving the user on
                // this screen.
                Log.e("Error", String.valueOf(e));
            }
        }
    };


}
