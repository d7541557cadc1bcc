/*
 * Shows the photos bundled under one asset folder as a RecyclerView grid of square thumbnails, and
 * opens a detail screen for a tapped position. A long press opens a context menu whose item id
 * carries the adapter position, and that position drives both actions. Set as wallpaper first
 * needs the external storage write permission, then exports the asset to the public Pictures
 * folder and hands its MediaStore URI to a "Set as" chooser. On older builds, or when no chooser
 * target exists, it streams the asset into WallpaperManager directly. In that direct case,
 * wallpaperSetPending lets WallpaperReceiver show a success toast when the system reports the
 * wallpaper change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnPhotoSelectListener so each view holder can call openPhotoDetail with the tapped
 * position.
 */
public class Gallery111097 extends MivorioActivity implements OnPhotoSelectListener {

	/**
	 * Read once when the class loads, so the wallpaper option is off for ad-free installs until
	 * the process restarts; it is static so the static view holder can read it.
	 */
	private static boolean wallpaperEnabled = !AppSettings.isAdFree();
	private static boolean shareEnabled = true;

	private Uri exportPhotoToFile(int position, boolean isWallpaper) {
		String path = getAssetPath(position);
		if (path != "") {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				String filename = uri.getLastPathSegment();
				// The extension keeps its leading dot: "photo.png" gives ".png".
				String extension = filename.substring(filename.lastIndexOf("."));
				if (isWallpaper) {
					if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						extension = ".jpg";
						filename = "wallpaper";
					}
				} else {
					if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
					} else {
						extension = ".jpg";
						filename = "image";
					}
				}

				File fileDir;
				// getExternalStoragePublicDirectory exists only from API 8, so older builds put
				// the same Pictures subfolder together by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Football Wallpaper");
				} else {
					fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Football Wallpaper");
				}

				// Created on first export; later exports reuse the folder.
				if (!fileDir.exists())
					fileDir.mkdirs();

				String fileUri = null;
				String dirPath = fileDir.getAbsolutePath();
				if (dirPath != null)
					fileUri = uniqueFileUri(dirPath, filename, extension);

				uri = null;
				File file = null;
				if (fileUri != null) {
					uri = Uri.parse(fileUri);
					if (uri != null) {
						file = new File(uri.getPath());
					}
				}

				if (file != null) {
					try {
						// AssetManager.openFd throws IOException for assets stored compressed in
						// the APK, and that failure reaches the catch below.
						copyAsset(getResources().getAssets().openFd(path), file);
						// The media scan runs asynchronously, so the MediaStore row may not exist
						// yet when setAsWallpaper queries for it; its insert branch covers that
						// case.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy must not be indexed or used.
						file.delete();
					}
				}
				return uri;
			}
		}
		return null;
	}

	private static String uniqueFileUri(String dirPath, String filename, String extension) {
		String uniqueFilename = filename + extension;
		File file = new File(dirPath, uniqueFilename);
		int counter = 0;
		while (file.exists()) {
			counter += 1;
			uniqueFilename = filename + counter + extension;
			file = new File(dirPath, uniqueFilename);
		}
		return "file://" + dirPath + File.separator + uniqueFilename;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks. Errors are logged and rethrown, and deleting
	 * the partial file is left to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor fd, File file) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[8192];
			int bytesRead;
			while((bytesRead = in.read(buffer)) != -1){
				out.write(buffer, 0, bytesRead);
			}
		} catch (IOException e){
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if(in != null){
					in.close();
				}
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Positions index this array, while the thumbnails come from the
	 * photo_index_files array. The two arrays must stay the same length and order, or a tap acts
	 * on a different photo than the one shown.
	 */
	private String getAssetPath(int position) {
		// Position must be inside the array's bounds. An empty entry yields "", which every caller
		// treats as no photo.
		String[] files = getResources().getStringArray(R.array.Gallery111097_photo_files);
		if (files[position] != "")
			return "Gallery111097/gallery_692500_623845_111097/" + files[position];
		return "";
	}

	/**
	 * Takes one of two routes. The chooser route runs on Gingerbread and later, or when the
	 * fallback helper asks for it. Otherwise the asset is streamed straight into WallpaperManager.
	 * Does nothing while wallpaperEnabled is off.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallbackHelper.requiresFallback()) {
                // Use the 'Set As' chooser
                if (wallpaperEnabled) {
                    String path = getAssetPath(position);
                    if (path != "") {
                        // wallpaperEnabled is true at this point, so the export uses the
                        // "wallpaper" base name.
                        Uri uri = exportPhotoToFile(position, wallpaperEnabled);

                        File file = new File(uri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            uri = null;
                        }
                        if (cursor != null)
                            cursor.close();

                        if (uri != null) {
                            // ATTACH_DATA with an image type is the "Set as" action, and the read
                            // and write grants let the chosen app open the MediaStore URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            String title = getString(R.string.set_as_chooser_title);
                            Intent chooser = Intent.createChooser(intent, title);
                            // NEW_TASK lets the chooser start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // No activity handles the chooser, so the fallback helper's screen
                                // is shown when it can be; otherwise the wallpaper is set directly
                                // from the asset stream.
                                if (WallpaperFallbackHelper.canFallback())
                                    WallpaperFallbackHelper.showFallback(this);
                                else
                                    try {
                                        // No 'set as' application is available, so set the wallpaper directly
                                        if (path != "") {
                                            try {
                                                // Set before setStream, so the
                                                // ACTION_WALLPAPER_CHANGED broadcast that follows
                                                // finds it true and shows the success toast.
                                                wallpaperSetPending = true;
                                                InputStream is = getResources().getAssets().open(path);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(is);
                                                is.close();
                                            } catch (IOException e1) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(Gallery111097.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        // Ignored
                                    }
                            }
                        }
                    }
                }

            } else {
                // Direct route for builds before Gingerbread: no file export or permission is
                // needed, since the asset stream goes straight to WallpaperManager.
                String path = getAssetPath(position);
                if (path != "") {
                    try {
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(is);
                        is.close();
                    } catch (IOException e) {
                        // Cleared on failure so a later wallpaper change from elsewhere does not
                        // show a success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
	}

	/**
	 * Shared by all instances; isAdsEnabled asks it on each call.
	 */
	private static MivorioActivity.AdPolicy adPolicy = new MivorioActivity.AdPolicy();
	/**
	 * Filled in lazily in onCreate when still -1.
	 */
	int adId = -1;

	private int initialIndex = -1;
	/**
	 * Set only on the direct setStream routes, and read and cleared by WallpaperReceiver. A
	 * wallpaper set through the chooser leaves it false, so no toast is shown for it.
	 */
	private boolean wallpaperSetPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Computed in onCreate from the display size and passed to the adapter as the square thumbnail
	 * edge.
	 */
	private int columnWidth = 0;
	private int spanCount = 0;
	private int layoutType = 1;  // 0=List, 1=Grid
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Binds one thumbnail per entry of the photo_index_files array; the item count is that array's
	 * length, so it must match the array getAssetPath reads.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
		private final LayoutInflater inflater;

		Resources resources;
		String[] filePaths;
		int fileArrayResId = R.array.Gallery111097_photo_index_files;
		private OnPhotoSelectListener selectListener;

		private BitmapLoader imageLoader = null;
		private int thumbnailSize;

		public PhotoAdapter(Context context, int thumbnailSize, OnPhotoSelectListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = BitmapLoader.create(context);
			resources = context.getResources();
			filePaths = resources.getStringArray(fileArrayResId);
			this.thumbnailSize = thumbnailSize;
			this.selectListener = listener;
		}

		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbnailSize, selectListener);
		}

		@Override
		public void onBindViewHolder(PhotoViewHolder holder, int position) {
			// The tag records which asset file the view is waiting for. When load returns a
			// drawable at once, it is shown and the tag is cleared, so only views still waiting
			// keep a tag.
			if (holder != null && holder.thumbnail != null) {
				String file = "Gallery111097/gallery_692500_623845_111097/" + filePaths[position];
				ImageLoadTask task = new ImageLoadTask(holder.thumbnail, file);
				holder.thumbnail.setTag(file);
				BitmapDrawable bitmapDrawable = imageLoader.load(file, task);
				if (bitmapDrawable != null) {
					holder.thumbnail.setImageDrawable(bitmapDrawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public int getItemCount() {
			return filePaths.length;
		}

		/**
		 * Static nested class, so it reads the outer static flags. The context menu listener is
		 * registered only when at least one menu option is on.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private OnPhotoSelectListener selectListener;

			public PhotoViewHolder(View itemView, int thumbnailSize, OnPhotoSelectListener listener) {
				super(itemView);
				this.selectListener = listener;
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Makes each thumbnail a columnWidth square. The params type assumes the
					// thumbnail's parent in index_grid_entry is a LinearLayout.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					int position = getAdapterPosition();
					selectListener.openPhotoDetail(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// Group 1 means wallpaper and group 3 means share, and the item id is the
					// adapter position. onContextItemSelected switches on these values.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	@Override
	public final void openPhotoDetail(int position) {
		Class clazz;
		try {
			// The detail activity is looked up by name; if the class is absent, the tap does
			// nothing.
			clazz = Class.forName("com.mivorio.dev623845.app692500.Gallery111097_Content");
			Intent intent = new Intent(this, clazz);
			// CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
			// on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected final boolean isSingleScreen() {
		return false;
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getScreenTitle() {
		return "Photo Index";
	}

	@Override
	protected final String getActionBarTitle() {
		return getString(R.string.Gallery111097_activity_title);
	}

	@Override
	protected final boolean isAdsEnabled() {
		return adPolicy.isEnabled(this, "none");
	}

	@Override
	protected final void setupContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();

		AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids carry the adapter position set in onCreateContextMenu. NO_POSITION comes from a
		// holder that was not bound, so there is no photo to act on.
		int itemId = item.getItemId();
		if (itemId != RecyclerView.NO_POSITION) {
			int group = item.getGroupId();

			switch (group) {
				case 1:
					// Wallpaper
					if (wallpaperEnabled) {
						// Request code 2 is stored so the rationale dialog's listener asks with
						// the same code that onRequestPermissionsResult handles.
						pendingPermissionRequest = 2;
						// Kept in a field because the permission result arrives later, in a
						// separate callback that has no menu item.
						selectedPosition = item.getItemId();
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Explains the request first when Android says to; Cancel closes the
							// dialog without asking.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery111097.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
										}
									}
								};
								AlertDialog.Builder dialog = new AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener);
								dialog.create().show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							// Permission already held, so the wallpaper is set straight away.
							setAsWallpaper(selectedPosition);
						}
					}
					break;
				case 2:
					break;
				case 3:
					// Share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							// The type is always image/jpeg, whatever the asset's actual
							// extension.
							shareIntent.setType("image/jpeg");

							String path = getAssetPath(item.getItemId());
							if (path != "") {
								// Share the asset through its FileAssetProvider URI
								String uriString = "content://com.mivorio.dev623845.app692500.provider.FileAssetProvider/" + path;
								shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(uriString));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
							return true;
						}
					}
					// Falls through to return true even when no share intent was started, which
					// marks the item as handled.
					break;
				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register wallpaper receiver
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, intentFilter);

		if (adId == -1) {
			adId = AppIdProvider.getAppId(this);
		}

		initializeScreen();

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display screenDimensions = windowManager.getDefaultDisplay();
			// Column width is a third of the shorter side, then widened so the columns fill the
			// width exactly. On a 1920x1080 display: min(640, 360) = 360, 1920/360 = 5, and 5 <
			// 5.33 gives 6 columns, so the width becomes 1920/6 = 320.
			columnWidth = Math.min(screenDimensions.getWidth() / 3, screenDimensions.getHeight() / 3);
			spanCount = screenDimensions.getWidth() / columnWidth;
			if (spanCount < ((double)screenDimensions.getWidth() / (double)columnWidth))
				spanCount = spanCount + 1;
			columnWidth = screenDimensions.getWidth() / spanCount;

			// Item size never depends on adapter content, so RecyclerView can skip relayout when
			// items change.
			recyclerView.setHasFixedSize(true);

			switch(layoutType) {
				case 0:  // List
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:  // Grid
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);

			// The activity passes itself as the select listener; spacing decoration is added only
			// for the grid layout.
			adapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			recyclerView.setAdapter(adapter);
		}

		AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
	}

	PhotoAdapter adapter;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	int pendingPermissionRequest;
	private int selectedPosition;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(selectedPosition);
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Non-static inner class so it can read and clear the activity's wallpaperSetPending flag when
	 * ACTION_WALLPAPER_CHANGED arrives.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

}
