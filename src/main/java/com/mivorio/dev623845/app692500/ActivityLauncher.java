/*
 * Starts a screen from an activity through one static call, so the app's screen launches all go
 * through one place.
 */
package com.mivorio.dev623845.app692500;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
