/*
 * Groups the four playback state constants in a package-private enum.
 */
package com.mivorio.dev623845.app692500;

public final class PlaybackStates {
    enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }
}
