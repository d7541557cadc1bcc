/*
 * Static app-wide settings: whether ads are removed, and the share-the-app chooser, which is built
 * fresh on each call.
 */
package com.mivorio.dev623845.app692500;

import android.content.Context;
import android.content.Intent;

public final class AppSettings {
    private AppSettings() {
    }

    /**
     * Whether the ad-free upgrade was bought. Nothing here sells it, so the answer is no.
     */
    public static boolean isAdFree() {
        return false;
    }

    /**
     * A chooser over plain text that names the app and links to it by its package name.
     */
    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text resource is formatted with two arguments: the app name first and the
        // package name second.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, context.getString(R.string.app_name), context.getPackageName()));
        // Wrapping the send intent in a chooser makes the user pick a target every time; the
        // chooser's title comes from the share_using string.
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
