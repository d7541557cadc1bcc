/*
 * A load callback that remembers one view and one file, and on arrival shows the image only if the
 * view's tag still names that file.
 */
package com.mivorio.dev623845.app692500;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded image on its view, unless the view was rebound to another file meanwhile (its tag
 * names the file it waits for).
 */
public class ImageLoadTask implements BitmapLoader.LoadCallback {
    private final ImageView view;
    private final String file;

    public ImageLoadTask(ImageView view, String file) {
        this.view = view;
        this.file = file;
    }

    @Override
    public void onLoaded(BitmapDrawable bitmapDrawable) {
        if (file.equals(view.getTag())) {
            view.setImageDrawable(bitmapDrawable);
            // Clearing the tag marks the view as no longer waiting, so a repeated callback for the
            // same file does nothing.
            view.setTag(null);
        }
    }
}
