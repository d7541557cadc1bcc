/*
 * Supplies the root dashboard's settings to DashboardActivity: it is the root, it shows ads unless
 * the ad-free flag is set, and it lists its screens from a string array resource.
 */
package com.mivorio.dev623845.app692500;

/**
 * The root dashboard, the app's launcher: a tile for each of the app's screens.
 */
public class MainDashboardActivity extends DashboardActivity {

    @Override
    protected boolean isAdEnabled() {
        // isAdFree always returns false, so ads are on.
        return !AppSettings.isAdFree();
    }

    @Override
    protected boolean isRootDashboard() {
        return true;
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
