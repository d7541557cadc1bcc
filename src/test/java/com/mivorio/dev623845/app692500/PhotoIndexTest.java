/*
 * Robolectric tests of the photo index, Gallery111097, and what it relies on. They cover thumbnail
 * loading, opening the pager, and setting a wallpaper, either through the permission request and
 * the Set as chooser or straight from the asset. They also cover sharing through the asset
 * provider, the provider's error for a missing file, and BitmapDecoder's sampling. Helpers drive
 * the index as a user would, with taps, long-presses and permission results, and wait for
 * background image loads by idling the main looper.
 */
package com.mivorio.dev623845.app692500;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {
    /**
     * The asset folder of the photos; the paths below are relative to the assets root.
     */
    static final String FOLDER = "Gallery111097/gallery_692500_623845_111097/";
    private final Application app = RuntimeEnvironment.getApplication();

    private Gallery111097 openIndex() {
        Gallery111097 index = Robolectric.setupActivity(Gallery111097.class);
        // Idling runs posted work such as the grid's first layout, so the entries have view
        // holders.
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    private View entry(Gallery111097 index, int position) {
        // A holder exists only for a laid-out position; an entry that is not laid out would make
        // this call throw.
        return index.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses an entry and picks the menu item of the group: 1 wallpaper, 3 share. */
    private void longPress(Gallery111097 index, int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(index);
        // createContextMenu runs the entry's context-menu listener, which fills the builder with
        // the same items a long-press would show.
        entry(index, position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                // Only the first item of the group is picked, and the activity handles it as if it
                // had been tapped.
                index.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        // Reached only when the menu had no item in the group.
        fail("no item of group " + group);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The stream is closed here, so callers pass only streams they do not need again.
        in.close();
        return out.toByteArray();
    }

    /** Waits for BitmapLoader's thread and runs what it posted to the main thread. */
    static void awaitImage(ImageView view) throws InterruptedException {
        // At most 200 waits of 10 ms each, about two seconds, before the assertion fails; each
        // wait also runs whatever the loader posted.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    /** The intent inside the chooser that the activity started last. */
    static Intent chosen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void indexShowsAThumbnailForEachPhoto() throws Exception {
        Gallery111097 index = openIndex();
        // The index lists four photos.
        assertEquals(4, index.adapter.getItemCount());
        for (int position = 0; position < 4; position++) {
            awaitImage((ImageView) entry(index, position).findViewById(R.id.thumbnail));
        }
    }

    @Test
    public void tapOpensThePagerAtThatPhoto() {
        Gallery111097 index = openIndex();
        entry(index, 1).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery111097_Content.class.getName(), intent.getComponent().getClassName());
        // The pager reads its position from the index_position extra.
        assertEquals(1, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperAsksForStorageThenOffersTheChooserWithAMediaStoreUri() {
        Gallery111097 index = openIndex();
        longPress(index, 0, 1);
        // Without the permission, the first long-press asks for it with request code 2 and starts
        // nothing yet.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with the same request code, after granting the
        // permission so that any check of it also passes.
        index.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent setAs = chosen(index);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The data uri lies under the MediaStore external images uri.
        assertTrue(setAs.getData().toString().startsWith(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // A second copy gets the next free name.
        longPress(index, 1, 1);
        chosen(index);
        // Copies go to a Football Wallpaper folder in the public Pictures directory; the second
        // copy is numbered 1 instead of overwriting the first.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Football Wallpaper");
        assertTrue(new File(folder, "wallpaper.jpg").exists());
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }

    @Test
    public void setAsWallpaperExplainsWhyBeforeAskingWhereAndroidWantsIt() {
        Gallery111097 index = openIndex();
        // When a rationale is wanted, the long-press shows a dialog first and requests nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        longPress(index, 0, 1);
        assertEquals(null, shadowOf(index).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog then makes the same request, with code 2.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetFromTheAssetAndReported() throws Exception {
        Gallery111097 index = openIndex();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes starting an intent that no activity resolves fail, which is
        // how the test leaves no Set as app.
        shadowOf(app).checkActivities(true);
        longPress(index, 2, 1);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(320, wallpaper.getWidth());

        // The success toast waits for the wallpaper-changed broadcast, so the test sends it by
        // hand and idles to deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheAssetProviderUriThatReadsBackThePhoto() throws Exception {
        Gallery111097 index = openIndex();
        longPress(index, 3, 3);
        // Group 3 is share; the chooser's intent carries the photo as a stream uri.
        Uri uri = chosen(index).getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] photo = read(app.getAssets().open(FOLDER + "photo_4.jpg"));
        // Position 3 is photo_4.jpg, and the provider streams the asset's exact bytes.
        assertArrayEquals(photo, read(app.getContentResolver().openInputStream(uri)));

        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The query answers the openable columns: the name, the size in bytes and the type.
        assertEquals("photo_4.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex("_size")));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
    }

    @Test
    public void anUnknownPathFailsWithTheMessage() {
        // A uri under the provider's authority whose path names no asset.
        Uri uri = Uri.parse("content://com.mivorio.dev623845.app692500.provider.FileAssetProvider/" + FOLDER + "none.jpg");
        try {
            app.getContentResolver().openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The exception message is the unable_to_open_file string formatted with the uri.
            assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }

    @Test
    public void decoderSamplesDownToFitTheBoundsAndNeverUp() throws Exception {
        byte[] photo = read(app.getAssets().open(FOLDER + "photo_1.jpg"));
        Bitmap bounded = BitmapDecoder.decode(new ByteArrayInputStream(photo), 100, 100);
        // At 320 by 240, the first power of two that fits 100 by 100 is 4, which gives 80 by 60.
        assertEquals(80, bounded.getWidth());
        assertEquals(60, bounded.getHeight());
        // Bounds above the image keep the sample size at 1, so the width stays 320 and nothing
        // grows.
        assertEquals(320, BitmapDecoder.decode(new ByteArrayInputStream(photo), 1000, 1000).getWidth());
    }
}
