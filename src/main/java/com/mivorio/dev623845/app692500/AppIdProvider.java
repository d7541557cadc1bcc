/*
 * Static helpers with no state: one reads the app's integer id from resources, and the other is
 * the dashboard's menu hook, which claims no item.
 */
package com.mivorio.dev623845.app692500;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

public final class AppIdProvider {
    private AppIdProvider() {
    }

    /**
     * The app's id, which its package and asset folder names carry.
     */
    public static int getAppId(Context context) {
        return context.getResources().getInteger(R.integer.app_id);
    }

    /**
     * Handles the dashboard menu's own items. Its only item, Share, is handled by
     * DashboardActivity, so every other item is left to the caller.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        // Returning false tells the caller that the item was not consumed here.
        return false;
    }
}
