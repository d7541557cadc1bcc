/*
 * Each page keeps its asset path, title, caption and caption switch in its arguments bundle, so
 * they outlive recreation, while the BitmapLoader is a plain field set by newInstance.
 * onCreateView fills in the text, tags the photo with its path and asks the loader for it, passing
 * an ImageLoadTask that shows the image later if it is still wanted. showCaption lets the activity
 * toggle the caption of a page that is already made.
 */
package com.mivorio.dev623845.app692500;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, its title and its caption. The photo's long-press menu
 * is the activity's.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String SHOW_CAPTION = "showCaption";

    private BitmapLoader loader;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean showCaption, BitmapLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(SHOW_CAPTION, showCaption);
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        captionView.setVisibility(args.getBoolean(SHOW_CAPTION) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        registerForContextMenu(photo);
        if (loader == null) {
            // A page that the pager restored from saved state was not given a loader.
            loader = BitmapLoader.create(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        // The tag is set before load so that a callback arriving at any time finds the path it is
        // waiting for.
        photo.setTag(assetPath);
        BitmapDrawable drawable = loader.load(assetPath, new ImageLoadTask(photo, assetPath));
        // A non-null result is shown at once and the tag is cleared, so any later callback finds
        // no match and does nothing.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    public void showCaption(boolean show, boolean animate) {
        // Before onCreateView has run, the caption view is null and the call does nothing.
        if (captionView != null) {
            if (animate) {
                captionView.startAnimation(AnimationUtils.loadAnimation(getActivity(), show ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
