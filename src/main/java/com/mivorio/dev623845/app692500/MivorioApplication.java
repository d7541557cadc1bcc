/*
 * Keeps a static reference to the one Application object, set in onCreate.
 */
package com.mivorio.dev623845.app692500;

import android.app.Application;

/**
 * The app's Application; holds its instance for code that has no context of its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        // Returns null until the application's onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
