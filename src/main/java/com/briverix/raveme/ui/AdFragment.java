package com.briverix.raveme.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briverix.raveme.R;
import com.briverix.raveme.utils.AnalyticsApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base of the screens: keeps a fullscreen ad loaded ahead of time and reports the screen view and
 * the user's actions to the application's analytics tracker.
 */
public class AdFragment extends Fragment {

    /**
     * Chance, from 0 to 1, that a loaded fullscreen ad is shown when showFullscreenAd is called.
     */
    protected float adRatio;
    /**
     * Screen name of the screen view sent on each resume.
     */
    protected String fragmentName;

    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.interstitialAd = new InterstitialAd(getActivity());
        this.interstitialAd.setAdUnitId(getString(R.string.fullscreen_ad_unit_id));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The shown ad is used up; the next one loads for a later call.
                loadFullscreenAd();
            }
        });
        loadFullscreenAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker tracker = getTracker();
        tracker.setScreenName(this.fragmentName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void showFullscreenAd() {
        if (this.interstitialAd.isLoaded() && Math.random() < this.adRatio) {
            this.interstitialAd.show();
        }
    }

    protected void sendEvent(String category, String action) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    private void loadFullscreenAd() {
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private Tracker getTracker() {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        return application.getDefaultTracker();
    }
}
