/*
 * Robolectric tests of the root dashboard. They start whatever activity the manifest names as the
 * launcher and check its single tile and its share chooser. They also check that the grid's layout
 * manager adds columns only when the grid is wider than the screen's shorter side.
 */
package com.mivorio.dev623845.app692500;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest names as the launcher. */
    static Activity launch(Application app) throws ClassNotFoundException {
        // The launch intent is resolved from the manifest, so the test follows any change of
        // launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume; idling the main looper then runs whatever those
        // steps posted, such as the first layout.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTheGalleryTileThatOpensIt() throws Exception {
        Activity dashboard = launch(app);
        RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.recycler);
        // There is exactly one tile, so the launcher's class name array has one entry.
        assertEquals(1, grid.getChildCount());
        TextView tile = (TextView) grid.getChildAt(0);
        assertEquals("Photos", tile.getText().toString());

        tile.performClick();
        // getNextStartedActivity returns the recorded intent without actually starting it.
        assertEquals(Gallery111097.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheAppsShareText() throws Exception {
        Activity dashboard = launch(app);
        dashboard.onOptionsItemSelected(shadowOf(dashboard).getOptionsMenu().findItem(R.id.share));
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The expected text is the share_app_text resource filled in with the app name and the
        // package name.
        assertEquals("Photo Gallery: market://details?id=com.mivorio.dev623845.app692500", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private RecyclerView grid() {
        // A bare Activity hosts the grid, so only ColumnGridLayoutManager decides the span count.
        RecyclerView recycler = new RecyclerView(Robolectric.setupActivity(Activity.class));
        recycler.setLayoutManager(new ColumnGridLayoutManager(recycler.getContext(), 2));
        return recycler;
    }

    private int spanCountAtWidth(RecyclerView recycler, int width) {
        ((Activity) recycler.getContext()).setContentView(recycler, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
    }

    /**
     * Landscape at mdpi: 470 px wide, base width 320 px, so 2 columns mean 160 px each. 470 px
     * fits 3 such columns best; 200 px never goes below the 2 asked for. Attached again, the grid
     * still starts from the 2 asked for, not from the 3 it got.
     */
    @Test
    @Config(qualifiers = "land")
    public void gridGetsColumnsOfTheBaseWidthOnlyWhenWider() {
        RecyclerView recycler = grid();
        assertEquals(3, spanCountAtWidth(recycler, 470));
        ((Activity) recycler.getContext()).setContentView(new View(recycler.getContext()));
        assertEquals(3, spanCountAtWidth(recycler, 470));
        assertEquals(2, spanCountAtWidth(grid(), 200));
    }
}
