/*
 * A base screen built on AppCompatActivity. onCreate only applies the theme; initializeScreen,
 * which a subclass calls, sets the content, then the action bar title and up arrow, and then ads.
 * The abstract hooks supply the content, the titles and the ad switch; isSingleScreen and
 * isDetailActivity default to false.
 */
package com.mivorio.dev623845.app692500;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. A subclass sets its content and title through the hooks, and calls
 * initializeScreen() from onCreate.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a screen shows ads of a type; "none" means no ads.
     */
    public static class AdPolicy {
        public boolean isEnabled(Activity activity, String adType) {
            // A null type counts as enabled, since only the exact string none turns ads off.
            return !"none".equals(adType);
        }
    }

    public abstract String[] getActivityClassNames();

    protected abstract String getScreenTitle();

    protected abstract String getActionBarTitle();

    protected abstract boolean isAdsEnabled();

    protected abstract void setupContentView();

    /**
     * A single screen has no parent screen, so it shows no up arrow.
     */
    protected boolean isSingleScreen() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected int getThemeStyle() {
        // Detail screens get their own style; every other screen uses AppTheme.
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.AppTheme;
    }

    public void loadAds() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the window and the content view are made.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    protected void initializeScreen() {
        setupContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getActionBarTitle());
            // Up goes to the parent screen named in the manifest.
            actionBar.setDisplayHomeAsUpEnabled(!isSingleScreen());
        }
        // Ads are loaded last, after the content exists. The default loadAds does nothing, so a
        // subclass has to override it to show ads.
        if (isAdsEnabled()) {
            loadAds();
        }
    }
}
