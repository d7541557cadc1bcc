package com.mivorio.dev623845.app692500;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad and leaves each ad
 * layout empty and hidden.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void setupAdLayout(Activity activity, LinearLayout layout) {
        layout.setVisibility(View.GONE);
    }

    public static void onActivityCreated() {
    }

    public static void loadBanner(Activity activity, LinearLayout layout) {
        layout.setVisibility(View.GONE);
    }
}
