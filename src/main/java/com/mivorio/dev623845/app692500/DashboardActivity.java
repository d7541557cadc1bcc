/*
 * Base screen for dashboards that sets up navigation, ads and the share action. Root dashboards
 * hide the up arrow. Other dashboards look up their own position in getActivityClassNames and
 * store it in selectedIndex. Ads are laid out only when the subclass enables them. The options
 * menu gets a share item that is handled here before other handlers see the click.
 */
package com.mivorio.dev623845.app692500;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    private ImageView logoImage;
    /**
     * Stays -1 when this activity's class is not found in the name list.
     */
    int selectedIndex = -1;

    protected abstract boolean isAdEnabled();

    protected abstract boolean isRootDashboard();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i = 0;
        super.onCreate(savedInstanceState);
        if (isRootDashboard()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        } else if (this.selectedIndex == -1) {
            int resolvedIndex = -1;
            String[] strings = getActivityClassNames();
            String thisClassName = getClass().getName();
            String packagePattern = getPackageName() + '.';
            int length = strings.length;
            while (true) {
                if (i >= length) {
                    break;
                }
                // Entries are relative to the package: with package "com.x" and entries {"A",
                // "B"}, class "com.x.B" gives index 1.
                if (thisClassName.equals(packagePattern + strings[i])) {
                    resolvedIndex = i;
                    break;
                }
                i++;
            }
            this.selectedIndex = resolvedIndex;
        }
        if (isAdEnabled()) {
            AdManager.setupAdLayout(this, findViewById(R.id.contentAdLayout));
        }
        // Called whether or not ads are enabled for this screen.
        AdManager.onActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // Added in code after the inflated items, so it appears alongside the menu resource's
        // entries.
        MenuItem sharedItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (sharedItem != null) {
            // Always shown, so share stays in the action bar.
            sharedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            sharedItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.logoImage != null) {
            this.logoImage.setImageDrawable(null);
            this.logoImage.setBackgroundDrawable(null);
            this.logoImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            startActivity(AppSettings.createShareIntent(this));
            return true;
        } else if (AppIdProvider.handleOptionsItem(this, item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
