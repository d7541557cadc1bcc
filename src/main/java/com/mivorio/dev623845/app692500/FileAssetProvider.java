package com.mivorio.dev623845.app692500;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; queries and opens depend on it being set first.
     */
    private AssetManager assetManager;

    /**
     * Builds the localized error text with the URI filled into the string resource.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = uri.getPath().substring(1);
        long streamSize = 0L;
        // Any failure to open or close the asset is swallowed, leaving the size at 0.
        if (assetPath != null) {
            try {
                AssetFileDescriptor assetFile = this.assetManager.openFd(assetPath);
                if (assetFile != null) {
                    streamSize = assetFile.getLength();
                    try {
                        assetFile.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }
        // The size column is only reported when the asset length is known.
        String[] columns = streamSize == 0L
                ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Values follow the column order chosen above, and the data column holds only the last
        // path segment.
        cursor.addRow(streamSize == 0L
                ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), streamSize, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Plain file opening is not supported here; callers get descriptors only through
        // openAssetFile.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // The same type is reported for every URI, whatever the asset holds.
        return "image/jpeg";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // The returned descriptor belongs to the caller, who must close it.
                return this.assetManager.openFd(assetPath);
            } catch (IOException e) {
                // The IOException is rethrown as FileNotFoundException, the only checked exception
                // this method may declare.
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(getOpenErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // The MIME filter and options are ignored; the result is the same descriptor
                // openAssetFile gives.
                return this.assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(getOpenErrorMessage(uri));
    }
}
