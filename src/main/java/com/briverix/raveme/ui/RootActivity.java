/*
 * Hosts the three screens in one container and swaps them, either from the toolbar menu or from
 * other screens through setCurrentScreen. The first screen is added without a back stack entry.
 * Each later switch replaces the current fragment and records the change, so Back returns to the
 * previous screen. rootFragment, found again by tag after recreation, decides between add and
 * replace. A banner ad is requested on each create.
 */
package com.briverix.raveme.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.briverix.raveme.R;

public class RootActivity extends AppCompatActivity {

    /**
     * Tag shared by every screen fragment, so the current one can be found again after the
     * activity is recreated.
     */
    private static final String FRAGMENT_TAG = "root_fragment";

    private FrameLayout flFragment = null;
    /**
     * Current screen fragment; null only before the first screen has been added.
     */
    private Fragment rootFragment = null;

    public enum SCREEN {
        GENERATOR,
        FAVORITES,
        SETTINGS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.flFragment = findViewById(R.id.flFragment);
        // After recreation the framework restores the fragment, so this lookup finds it and later
        // switches replace it rather than adding on top.
        this.rootFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        mAdView.loadAd(adRequest.build());

        // Only a fresh start opens the generator; a restored activity keeps its restored screen.
        if (savedInstanceState == null) {
            this.setCurrentScreen(SCREEN.GENERATOR, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_root, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays false for ids not handled here, which lets the superclass handle them.
        boolean handled = false;

        int id = item.getItemId();
        if (id == R.id.action_generator) {
            handled = this.setCurrentScreen(SCREEN.GENERATOR, 0);
        } else if (id == R.id.action_favorites) {
            handled = this.setCurrentScreen(SCREEN.FAVORITES, 0);
        } else if (id == R.id.action_settings) {
            handled = this.setCurrentScreen(SCREEN.SETTINGS, 0);
        }

        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the fragment for screen and shows it; raveId reaches only the generator, where 0
     * means a new rave. Returns true whenever a fragment was built, which every enum value does.
     */
    public boolean setCurrentScreen(SCREEN screen, long raveId) {

        Fragment newFragment = null;
        int titleId = R.string.app_name;

        switch (screen) {
            case GENERATOR:
                newFragment = GeneratorFragment.newInstance(raveId);
                titleId = R.string.screen_generator;
                break;
            case FAVORITES:
                newFragment = FavoritesFragment.newInstance();
                titleId = R.string.screen_favorites;
                break;
            case SETTINGS:
                newFragment = SettingsFragment.newInstance();
                titleId = R.string.screen_settings;
                break;
        }

        boolean status = false;
        if (newFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The first screen is added without a back stack entry, so Back from it does not
            // switch screens.
            if (this.rootFragment == null) {
                transaction.add(R.id.flFragment, newFragment, FRAGMENT_TAG);
                transaction.commit();
            } else {
                transaction.replace(R.id.flFragment, newFragment, FRAGMENT_TAG);
                // Each later switch is recorded, so Back returns to the previous screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }

            // The title is set for the chosen screen at switch time.
            setTitle(getString(titleId));
            this.rootFragment = newFragment;

            status = true;
        }

        return status;
    }
}
