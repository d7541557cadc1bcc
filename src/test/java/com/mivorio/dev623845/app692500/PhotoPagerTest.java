/*
 * Robolectric tests of the photo pager, Gallery111097_Content, started at a position given in the
 * index_position extra. They cover the page shown and its text, the caption toggle across pages
 * and recreation, and the photo's long-press wallpaper item. They also cover sharing a copy
 * through the app's provider, including that nothing happens when the copy cannot be written.
 */
package com.mivorio.dev623845.app692500;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<Gallery111097_Content> open(int position) {
        Intent intent = new Intent(app, Gallery111097_Content.class).putExtra("index_position", position);
        // setup runs the activity up to resumed; idling then runs the pager's posted work, so the
        // current page and its neighbours exist.
        ActivityController<Gallery111097_Content> controller = Robolectric.buildActivity(Gallery111097_Content.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private View page(Gallery111097_Content pager, int position) {
        // Only pages the pager has already made can be read this way.
        return pager.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private int captionVisibility(Gallery111097_Content pager, int position) {
        return page(pager, position).findViewById(R.id.caption).getVisibility();
    }

    @Test
    public void opensAtTheGivenPhotoWithItsTitleAndCaption() throws Exception {
        Gallery111097_Content pager = open(2).get();
        assertEquals(2, pager.photoPager.getCurrentItem());
        View page = page(pager, 2);
        // Position 2 is the third photo, so titles count from 1.
        assertEquals("Photo 3", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Placeholder photo 3: blue", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        PhotoIndexTest.awaitImage((ImageView) page.findViewById(R.id.photo));

        // Up goes to the photo index.
        assertTrue((pager.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The parent activity comes from the manifest, which names the index as the parent.
        assertEquals(Gallery111097.class.getName(), pager.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void hiddenCaptionsStayHiddenOnOtherPagesAndAfterRecreation() {
        ActivityController<Gallery111097_Content> controller = open(2);
        Gallery111097_Content pager = controller.get();
        // The captions menu item toggles captions; since they start out shown, one press hides
        // them.
        pager.onOptionsItemSelected(shadowOf(pager).getOptionsMenu().findItem(R.id.captions));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionVisibility(pager, 2));
        // Page 3 already existed as a neighbour, so the toggle reaches pages that were made before
        // it.
        assertEquals(View.GONE, captionVisibility(pager, 3));

        // Page 0 is made only now.
        pager.photoPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A page made after the toggle also starts hidden, so the choice is kept and not just
        // applied to live pages.
        assertEquals(View.GONE, captionVisibility(pager, 0));

        // recreate destroys and rebuilds the activity, and the hidden state survives it.
        pager = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionVisibility(pager, pager.photoPager.getCurrentItem()));
    }

    @Test
    public void longPressOnThePhotoSetsItAsWallpaperThroughTheChooser() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery111097_Content pager = open(1).get();
        ContextMenuBuilder menu = new ContextMenuBuilder(pager);
        page(pager, 1).findViewById(R.id.photo).createContextMenu(menu);
        // The first item of the photo's context menu is in group 1, the wallpaper item.
        assertEquals(1, menu.getItem(0).getGroupId());
        // With the permission granted beforehand, the chooser opens straight away.
        pager.onContextItemSelected(menu.getItem(0));
        Intent setAs = PhotoIndexTest.chosen(pager);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void shareSendsACopyThatReadsBackThePhoto() throws Exception {
        Gallery111097_Content pager = open(3).get();
        pager.onOptionsItemSelected(shadowOf(pager).getOptionsMenu().findItem(R.id.share));
        Uri uri = PhotoIndexTest.chosen(pager).getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy is served by the provider that has the package's provider authority.
        assertEquals("com.mivorio.dev623845.app692500.provider", uri.getAuthority());
        byte[] photo = PhotoIndexTest.read(app.getAssets().open(PhotoIndexTest.FOLDER + "photo_4.jpg"));
        assertArrayEquals(photo, PhotoIndexTest.read(app.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void shareDoesNothingWhenTheCopyCannotBeWritten() throws Exception {
        Gallery111097_Content pager = open(3).get();
        File files = pager.getFilesDir();
        // Deleting the files directory and putting a plain file in its place makes writing the
        // share copy fail.
        files.delete();
        assertTrue(files.createNewFile());
        pager.onOptionsItemSelected(shadowOf(pager).getOptionsMenu().findItem(R.id.share));
        // A failed copy starts no chooser.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }
}
