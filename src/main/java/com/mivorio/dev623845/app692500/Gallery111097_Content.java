/*
 * Pages through the photo assets listed in the Gallery111097_photo_files array, one
 * PhotoViewerFragment per page, with actions to toggle captions, share a photo and set it as
 * wallpaper. getPhotoAssetPath, PhotoPagerAdapter.getItem and getCount all read that array, so
 * pager, menu and permission-callback indexes refer to the same entries. captionState is shared by
 * the adapter for new pages, the page-change callbacks and the options menu, and is kept across
 * recreation in the saved-instance Bundle. Wallpaper actions pass a storage-permission check
 * first, then export the asset to public Pictures storage before handing a MediaStore Uri to the
 * system. wallpaperReceiver lives from onCreate to onDestroy and reports success only for changes
 * this screen made through WallpaperManager.
 */
package com.mivorio.dev623845.app692500;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery111097_Content extends MivorioActivity
implements ViewPager.OnPageChangeListener
{
    /**
     * Shared by every instance of this screen; isAdsEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdPolicy adPolicy = new MivorioActivity.AdPolicy();
    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra; it is
     * private and never changed in this class.
     */
    private boolean restoreIndexOnStart = true;

    int	pendingIndex = -1;

    /**
     * Evaluated once per instance, so the wallpaper actions in both menus are offered only when
     * the app is not ad-free.
     */
    private boolean wallpaperEnabled = !AppSettings.isAdFree();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; it reads and clears
     * wallpaperChangePending on the outer instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by the catch on failure
     * or by the receiver on success. The success toast therefore follows only changes this screen
     * wrote itself, not those made through the ACTION_ATTACH_DATA chooser.
     */
    private boolean wallpaperChangePending = false;

    /**
     * Current caption visibility for every page: starts from captionsEnabled, is replaced by the
     * saved value in onCreate and onRestoreInstanceState, and is flipped by the captions menu
     * item.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Set to 2 before each request so the rationale dialog asks with the same code that
     * onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * Created in onCreate before the adapter is attached, because getItem hands it to every new
     * fragment.
     */
    private BitmapLoader imageLoader = null;

    private Uri exportToPictures(final int position, final boolean forWallpaper)
    {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "")
        {
            Uri sourceUri = Uri.parse(assetPath);
            if (sourceUri != null)
            {
                String	source = sourceUri.getLastPathSegment();
                // Extension taken from the last dot onward, dot included: for "goal.png" this
                // gives ".png".
                String	ext = source.substring(source.lastIndexOf("."));
                String	filename;
                if (forWallpaper)
                {
                    if (source == null || "".equals(source))
                    {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                    else
                    {
                        ext = source.substring(source.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                }
                else
                {
                    if (source == null || "".equals(source))
                    {
                        filename = "image";
                        ext = ".jpg";
                    }
                    else
                    {
                        filename = source;
                    }
                }
                File	outputFolder;
                // API 8 and later ask the platform for the public Pictures directory; older builds
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    outputFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Football Wallpaper" );
                }
                else
                {
                    outputFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Football Wallpaper");
                }
                // Created on the first export; later exports reuse it.
                if (!outputFolder.exists())
                {
                    outputFolder.mkdirs();
                }
                String folderUri = outputFolder.getAbsolutePath();
                if (folderUri != null)
                {
                    folderUri = nextAvailableFileUri(folderUri, filename, ext);
                }
                Uri		externalFileUri = null;
                if (folderUri != null)
                {
                    externalFileUri = Uri.parse(folderUri);
                    if (externalFileUri != null)
                    {
                        File	out = new File(externalFileUri.getPath());
                        if (out != null)
                        {
                            try
                            {
                                AssetFileDescriptor	afd = getResources().getAssets().openFd(assetPath);
                                copyAssetDescriptor(afd, out);
                                // Asks the media scanner to index the new file. applyAsWallpaper
                                // does not rely on the scan alone: it inserts a MediaStore row
                                // itself if its lookup finds none.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalFileUri));
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                // A partial copy must not be indexed or used.
                                out.delete();
                            }
                        }
                    }
                }
                return externalFileUri;
            }
        }
        return null;
    }

    private static String nextAvailableFileUri(String parent, String filename, String ext)
    {
        String	child = filename + ext;
        File 	checkFile = new File(parent, child);
        int		index = 0;
        while (checkFile.exists())
        {
            ++index;
            child = filename + index + ext;
            checkFile = new File(parent, child);
        }
        return "file://" + parent + File.separator + child;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

	@Override
	protected String getActionBarTitle()
	{
		return getString(R.string.Gallery111097_activity_title);
	}

	@Override
	protected boolean isAdsEnabled()
	{
		// Delegates to the shared static adPolicy, passing the key "none".
		return adPolicy.isEnabled(this, "none");
	}

    @Override
    public String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getScreenTitle()
    {
        return "Photo";
    }

    @Override
    public void loadAds()
    {
        super.loadAds();
        // Puts a banner into contentAdLayout after the base class has loaded its ads; onCreate
        // also loads this banner directly.
        AdManager.loadBanner( this, findViewById( R.id.contentAdLayout ) );
    }

    @Override
    protected void setupContentView()
    {
        setContentView(R.layout.photo_main);
    }

    // Detail screens use the pinned variant of the inherited theme.
    @Override
    protected int getThemeStyle()
    {
        int style = super.getThemeStyle();
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        // Any other style, including one that is already pinned, is returned unchanged.
        return style == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : style;
    }

    /**
     * Shows or hides the caption on the page at index and ignores indexes outside the adapter's
     * range. instantiateItem returns the adapter's fragment for that position, building it through
     * getItem if it has none, and also refreshes the fragmentRefs entry for that position.
     */
    private void setCaptionVisibility(int index, boolean state, boolean animate)
    {
        if ( index >= 0 && index < pagerAdapter.getCount() )
        {
            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, index);
            if (frag != null)
            {
                frag.showCaption(state, animate);
            }
        }
    }

    /**
     * Copies every byte of the descriptor's stream into outFile in 8 KB chunks, replacing its
     * earlier content. Both streams are closed in finally. Any IOException from opening, reading,
     * writing or closing is printed and rethrown, and the caller deletes the file.
     */
    private static void copyAssetDescriptor(AssetFileDescriptor afd, File outFile) throws IOException
    {
        byte[] buff = new byte[8192];
        int len;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            // read returns -1 at end of stream; len may be smaller than the buffer on the last
            // chunk, so only len bytes are written.
            while( (len = in.read(buff)) != -1 )
            {
                out.write(buff, 0, len);
            }
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        } finally
        {
            try
            {
                if ( in != null )
                {
                    in.close();
                }
                if ( out != null )
                {
                    out.close();
                }
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent that carries a private copy of the asset at index as a content
     * Uri. It returns null when sharing is off, the index has no asset, or any step of the copy or
     * Uri lookup throws.
     */
    private Intent createShareIntent(int index)
    {
        Intent share = null;
        if (shareEnabled)
        {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            String	source = getPhotoAssetPath(index);
            if (source != "")
            {
                String	ext = source.substring(source.lastIndexOf("."));
                // The current time in milliseconds plus the asset's extension, such as
                // <millis>.png, gives each share its own file in getFilesDir().
                String	filename = System.currentTimeMillis() + ext;  // new filename.
                File  sharedFile = new File(getFilesDir(), filename );

                try
                {
                    InputStream		in = getAssets().open( source );  // asset file
                    byte[]	buf = new byte[ 1024 ];
                    int		len;
                    FileOutputStream	out = null;
                    try
                    {
                        out = new FileOutputStream( sharedFile );
                        // Copies in 1 KB chunks until read reports no more bytes.
                        while( ( len = in.read( buf, 0, buf.length ) ) > 0 )
                        {
                            out.write(buf, 0, len);
                        }
                    }
                    finally
                    {
                        // Both streams are closed even when the copy throws; the exception then
                        // reaches the outer catch and the method returns null.
                        if (out != null)
                        {
                            out.close();
                        }
                        in.close();
                    }
                    // The Uri comes from FileProviderWrapper under the authority
                    // "<package>.provider", because a plain file path in the app's private
                    // directory could not be opened by the receiving app.
                    final String strAuthority = getPackageName() + ".provider";
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), strAuthority, sharedFile);
                    // Lets the chosen app read the content Uri without holding any storage
                    // permission.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra( Intent.EXTRA_STREAM, fileUri);
                }
                catch (Exception e)
                {
                    share = null;
                }
            }
            else
            {
                share = null;
            }
        }
        return share;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using, so the user picks a target each
     * time; returns null whenever createShareIntent does.
     */
    private Intent createShareChooser(int index)
    {
        Intent chooser = null;
        if (shareEnabled)
        {
            Intent	share = createShareIntent( index );
            if (share != null)
            {
                chooser = Intent.createChooser( share, getString( R.string.share_using ) );
            }
        }
        return chooser;
    }

    /**
     * Maps a pager index to an asset path by prefixing the array entry with the gallery's asset
     * folder. An index outside the array yields "", which callers check before opening anything.
     */
    private String getPhotoAssetPath(int index)
    {
        // Re-read on every call; it is the same array that PhotoPagerAdapter uses, so indexes
        // match pages.
        String[]	values = getResources().getStringArray(R.array.Gallery111097_photo_files);
        String		result = "";
        if (index >= 0 && index < values.length && values[index] != "")
        {
            result = "Gallery111097/gallery_692500_623845_111097/" + values[index];
        }
        return result;
    }

    /**
     * On API 9+ or devices where WallpaperFallbackHelper.requiresFallback() is true, this exports
     * the photo, gets a MediaStore content Uri for it, and offers an ACTION_ATTACH_DATA chooser. If
     * no activity accepts the chooser, it uses the WallpaperFallbackHelper fallback or sets the
     * wallpaper straight from the asset. Otherwise it always sets the wallpaper straight from the
     * asset.
     */
    private void applyAsWallpaper(final int index)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallbackHelper.requiresFallback() )
            {
                if (wallpaperEnabled)
                {
                    String	source = getPhotoAssetPath(index);
                    if (source != "")
                    {
                        // wallpaperEnabled is true on this path, so the exported copy is named
                        // "wallpaper" plus the extension.
                        Uri   sourceUri = exportToPictures(index, wallpaperEnabled);
                        File  src = new File(sourceUri.getPath());
                        String  src_path = src.getAbsolutePath();
                        Cursor  c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA+"=? ",new String[] {src_path}, null);

                        Uri  external_file_uri = null;
                        if (c != null && c.moveToFirst())
                        {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            external_file_uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else
                        {
                            // No row yet, for example when the media scanner has not reached the
                            // file: a row is inserted by path, and insert returns its content Uri.
                            if (src.exists())
                            {
                                ContentValues  cv = new ContentValues();
                                cv.put( MediaStore.Images.ImageColumns.DATA, src_path );
                                external_file_uri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv );
                            }
                        }
                        if (c != null)
                        {
                            c.close();
                        }
                        if (external_file_uri != null)
                        {
                            // ACTION_ATTACH_DATA lets the user pick an app that uses the image,
                            // such as a wallpaper setter; the read and write grants let that app
                            // open the content Uri.
                            Intent	attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(external_file_uri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            attachIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent	chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            // Starts the chooser as a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // Reached only when no activity accepts the chooser; the helper's
                                // fallback takes precedence over writing the wallpaper directly.
                                if (WallpaperFallbackHelper.canFallback())
                                {
                                    WallpaperFallbackHelper.showFallback(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if (source != "")
                                        {
                                            try
                                            {
                                                // Set before setStream so the
                                                // ACTION_WALLPAPER_CHANGED broadcast that follows
                                                // finds the flag and shows the success toast.
                                                wallpaperChangePending = true;
                                                InputStream in = getResources().getAssets().open(source);
                                                WallpaperManager	manager = WallpaperManager.getInstance(this);
                                                // Writes the asset straight to the wallpaper, with
                                                // no export or MediaStore Uri.
                                                manager.setStream( in );
                                                in.close();
                                            }
                                            catch (IOException e2)
                                            {
                                                // Cleared so a later wallpaper change made elsewhere
                                                // does not show this screen's success toast.
                                                wallpaperChangePending = false;
                                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException ignored)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Older builds without the fallback requirement write the asset directly to the
                // wallpaper and never touch external storage.
                String	source = getPhotoAssetPath(index);
                if (source != "")
                {
                    try
                    {
                        wallpaperChangePending = true;
                        InputStream in = getResources().getAssets().open(source);
                        WallpaperManager	manager = WallpaperManager.getInstance(this);
                        manager.setStream( in );
                        in.close();
                    }
                    catch (IOException e2)
                    {
                        wallpaperChangePending = false;
                        Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Makes sure WRITE_EXTERNAL_STORAGE is granted before applyAsWallpaper exports into public
     * Pictures storage. If it is already granted, the wallpaper is applied to the current page at
     * once. Otherwise the permission is requested, after a rationale dialog when the platform asks
     * for one; in that dialog only OK requests it and Cancel does nothing. The result arrives in
     * onRequestPermissionsResult under code 2, which applies the wallpaper to whichever page is
     * current at that time.
     */
    private void requestStoragePermissionAndApply()
    {
        permissionRequestCode = 2;
        int	permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery111097_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;
                        }
                    }
                };
                AlertDialog.Builder	builder = new AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                builder.create().show();
            }
            else
            {
                // The literal 2 is the same code as permissionRequestCode, which
                // onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            applyAsWallpaper(photoPager.getCurrentItem());
        }
    }

	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
	 * is consumed with no action, and every other group goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item )
    {
        final int	index = photoPager.getCurrentItem();
        if (index != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        requestStoragePermissionAndApply();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled)
                    {
                        // If no share intent can be built, the item is still consumed and nothing
                        // is shown.
                        Intent	chooser = createShareChooser(index);
                        if (chooser != null)
                        {
                            startActivity(chooser);
                            return true;
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Each action gets its own group id, which onContextItemSelected switches on; the item id is 0
     * for all of them.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Handles ACTION_WALLPAPER_CHANGED: it shows the success toast once and clears the flag, only
     * when a direct change by this screen is pending.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperChangePending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters: captionState and imageLoader are set before the adapter is attached,
        // because getItem passes both to each new fragment.
        super.onCreate(savedInstanceState);
        initializeScreen();
        // After recreation the saved value is used, with true when the key is missing; on a fresh
        // start it is captionsEnabled.
        captionState = savedInstanceState == null ? captionsEnabled : savedInstanceState.getBoolean("CaptionState", true);
        imageLoader = BitmapLoader.create( this );
        final IntentFilter  filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );
        photoPager = findViewById( R.id.pager );
        // A 16 dp gap between pages, converted to pixels: at density 2.0 this gives 32 px.
        final int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() );
        photoPager.setPageMargin( margin );
        photoPager.setAdapter( pagerAdapter );
        photoPager.setOnPageChangeListener( this );
        if (restoreIndexOnStart)
        {
            Intent	intent = getIntent();
            Bundle	extras = intent.getExtras();
            // A missing extras Bundle or missing key both give -1, which leaves the pager on its
            // first page.
            int		position = extras != null ? extras.getInt("index_position", -1) : -1;
            if (position != -1)
            {
                // Jumps without animation so the opening page appears at once.
                photoPager.setCurrentItem(position, false);
            }
        }
        AdManager.loadBanner( this, findViewById( R.id.contentAdLayout ) );
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu resource is inflated first and disabled items are then removed, so the resource
        // must define captions and set_as_wallpaper.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem( R.id.captions );
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem( R.id.set_as_wallpaper );
            }
        }
        if (shareEnabled)
        {
            // Share is added in code rather than from the resource, always shown as an action-bar
            // icon.
            MenuItem  item = menu.add( Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share );
            if (item != null)
            {
                item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                item.setIcon( R.drawable.ic_share_black_24dp );
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver( wallpaperReceiver );
	}

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
   		switch (item.getItemId())
            {
               // Flips captionState, animates the current page and updates the other live pages
               // without animation. Pages not created yet pick the new value up from getItem.
               case R.id.captions:
                    captionState = !captionState;
                    int cur = photoPager.getCurrentItem();
                    setCaptionVisibility( cur, captionState, true );
                    for (int j = 0; j < pagerAdapter.getCount(); ++j )
                    {
                        // A position with no entry, or whose weak reference was cleared by
                        // destroyItem or garbage collection, gives null and is skipped.
                        PhotoViewerFragment    frag = pagerAdapter.fragmentRefs.get( j ) != null ? (PhotoViewerFragment)pagerAdapter.fragmentRefs.get( j ).get() : null;
                        if (j != cur && frag != null)
                        {
                            frag.showCaption(captionState, false);
                        }
                    }
                    return true;
                case R.id.set_as_wallpaper:
                    requestStoragePermissionAndApply();
                    return true;
                case R.id.share:
                {
                    Intent	chooser = createShareChooser(photoPager.getCurrentItem());
                    if (chooser != null)
                    {
                        startActivity(chooser);
                    }
                    return true;
                }
                default:
            	return super.onOptionsItemSelected(item);
            }
    }

	@Override
	protected void onPause()
	{
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            // The same code used by both request paths in requestStoragePermissionAndApply; the
            // wallpaper is applied only when the first result is a grant.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    applyAsWallpaper(photoPager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
        if (savedInstanceState != null)
        {
            // Uses the same "CaptionState" key and default as onCreate, so pages built after
            // restore agree with the saved value.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState( outState );
        if (outState != null)
        {
            // Written after super so this key sits next to the framework's saved state; onCreate
            // and onRestoreInstanceState both read it back.
            outState.putBoolean("CaptionState", captionState);
        }
    }

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Applies captionState without animation to the page at position and the page after it, so
        // both visible pages agree during the move. A position + 1 past the end is ignored.
        setCaptionVisibility(position, captionState, false);
        setCaptionVisibility(position + 1, captionState, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clears photoPager.activeView, then applies captionState to the page at position.
        photoPager.activeView = null;
        setCaptionVisibility(position, captionState, false);
    }

    /**
     * Supplies one PhotoViewerFragment per photo entry and keeps weak references to live fragments
     * by position in fragmentRefs. The captions toggle can therefore reach existing pages without
     * keeping them alive. FragmentStatePagerAdapter may destroy and rebuild pages, and
     * instantiateItem and destroyItem keep the map in step with that.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Position to weak fragment reference; entries are replaced or cleared but never removed.
         */
        Map<Integer, WeakReference<Fragment>>	fragmentRefs = new HashMap<>();
        public PhotoPagerAdapter( FragmentManager fragmentManager )
        {
            super( fragmentManager );
        }

       @Override
        public Fragment getItem( int index )
        {
            Resources	res = getResources();
            Fragment	result = null;
            if (res != null)
            {
                String[]	imageFiles = res.getStringArray(R.array.Gallery111097_photo_files);
                String[]	imageTitles = res.getStringArray(R.array.Gallery111097_photo_titles);
                String[]	imageCaptions = res.getStringArray(R.array.Gallery111097_photo_captions);
                if (imageFiles != null && imageTitles != null && imageCaptions != null)
                {
                        // The files, titles and captions arrays are read at the same index, so
                        // titles and captions need at least as many entries as files, which sets
                        // getCount.
                        result = PhotoViewerFragment.newInstance( "Gallery111097/gallery_692500_623845_111097/" + imageFiles[ index ], imageTitles[ index ], imageCaptions[ index ], captionState, imageLoader);
                }
            }
            return result;
        }

        @Override
        public int getCount()
        {
            // The page count is the length of the files array, re-read on each call.
            return getResources().getStringArray(R.array.Gallery111097_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object item = super.instantiateItem(container, position);
            if (item != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // Clears any earlier reference for this position before storing the current
                // fragment, so the map holds one live reference per position.
                if (fragmentRefs.get(position) != null)
                {
                    fragmentRefs.get(position).clear();
                }
                fragmentRefs.put(position, new WeakReference<>(fragment));
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Only the reference is cleared and the map entry stays; the captions loop reads the
            // cleared entry as null and skips it.
            if (fragmentRefs.get(position) != null)
            {
                fragmentRefs.get(position).clear();
            }
        }
    }
}
