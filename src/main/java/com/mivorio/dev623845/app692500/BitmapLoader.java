/*
 * Loads bitmaps from the app's assets on a background thread and keeps decoded results in a cache
 * keyed by asset path. Callers use load, which either answers at once from the cache or queues a
 * request and returns null. One LoaderTask drains the shared queue, decodes each asset, stores the
 * result and posts the callback to the handler's thread. The requests list and the thread field
 * are shared between caller threads and the worker and are guarded by the loader's lock.
 */
package com.mivorio.dev623845.app692500;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BitmapLoader {
    private static final String TAG = "BitmapLoader";
    /**
     * Created without a looper argument, so it posts to the thread that constructed the loader,
     * and callbacks run there.
     */
    private final Handler handler = new Handler();
    private final LoaderTask loaderTask;
    private final ArrayList<LoadRequest> requests;
    /**
     * Held weakly so the loader does not keep the context alive; once the context is collected,
     * requests that are not in the cache are dropped without a callback.
     */
    private WeakReference<Context> contextRef = null;
    private Thread thread;
    final BitmapCache cache;

    private BitmapLoader(BitmapCache cache, Context context) {
        this.loaderTask = new LoaderTask();
        this.thread = new Thread(this.loaderTask);
        this.cache = cache;
        this.requests = new ArrayList<>();
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * The only way to build a loader, and it always uses the in-memory soft-reference cache.
     */
    public static BitmapLoader create(Context context) {
        return new BitmapLoader(new MemoryBitmapCache(), context);
    }

    protected interface BitmapCache {
        Bitmap get(String key);

        void put(String key, Bitmap bitmap);

        boolean contains(String key);
    }

    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a key
     * can stay present after its bitmap is gone.
     */
    protected static final class MemoryBitmapCache implements BitmapCache {
        private final HashMap<String, SoftReference<Bitmap>> map = new HashMap<>();

        @Override
        public final synchronized Bitmap get(String key) {
            // Expects contains to have been checked first, and returns null when the soft
            // reference has been cleared.
            return this.map.get(key).get();
        }

        @Override
        public final synchronized void put(String key, Bitmap bitmap) {
            this.map.put(key, new SoftReference<>(bitmap));
        }

        @Override
        public final synchronized boolean contains(String key) {
            return this.map.containsKey(key);
        }
    }

    final class LoadRequest {
        final String path;
        final LoadCallback callback;

        public LoadRequest(String path, LoadCallback callback) {
            this.path = path;
            this.callback = callback;
        }
    }

    public interface LoadCallback {
        void onLoaded(BitmapDrawable bitmapDrawable);
    }

    /**
     * On a live cache hit it returns the drawable directly and never calls the callback. Otherwise
     * it queues the request and returns null, and the callback later receives the result on the
     * handler's thread. Repeated calls for the same path each add their own request.
     */
    public final synchronized BitmapDrawable load(String path, LoadCallback callback) {
        if (this.cache.contains(path)) {
            Bitmap bitmap = this.cache.get(path);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        LoadRequest r = new LoadRequest(path, callback);
        this.requests.add(r);
        // A Thread starts only once, so a finished thread is replaced by a new one running the
        // same task. The worker checks the queue and leaves an unstarted replacement under this
        // method's lock, so a running thread either picks up this request or has left one to start.
        if (this.thread.getState() == Thread.State.NEW) {
            this.thread.start();
            return null;
        } else if (this.thread.getState() != Thread.State.TERMINATED) {
            return null;
        } else {
            this.thread = new Thread(this.loaderTask);
            this.thread.start();
            return null;
        }
    }

    // Works off the queued requests on a background thread and posts results to the handler's thread.
    final class LoaderTask implements Runnable {

        @Override
        public final void run() {
            // Locking on the task keeps a replacement thread from entering the loop while the
            // previous thread is still inside it.
            synchronized (this) {
                while (true) {
                    final LoadRequest request;
                    synchronized (BitmapLoader.this) {
                        if (BitmapLoader.this.requests.size() == 0) {
                            // Leaves an unstarted thread behind, so the next load call sees NEW
                            // and starts it.
                            BitmapLoader.this.thread = new Thread(this);
                            return;
                        }
                        request = BitmapLoader.this.requests.remove(0);
                    }
                    if (request == null) {
                        return;
                    }
                    // A queued request whose path is already cached, such as a second request for
                    // the same asset, skips decoding. The posted runnable reads the cache again
                    // because the bitmap may be reclaimed before it runs.
                    if (BitmapLoader.this.cache.contains(request.path) && BitmapLoader.this.cache.get(request.path) != null) {
                        BitmapLoader.this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (request.callback != null) {
                                    Bitmap bitmap = BitmapLoader.this.cache.get(request.path);
                                    if (bitmap != null) {
                                        request.callback.onLoaded(new BitmapDrawable(bitmap));
                                    }
                                }
                            }
                        });
                    } else {
                        Context context = null;
                        if (BitmapLoader.this.contextRef != null) {
                            context = BitmapLoader.this.contextRef.get();
                        }
                        if (context != null) {
                            // An IOException from opening or closing the asset ends that request
                            // without a callback, and the loop moves on to the next request.
                            try {
                                InputStream stream = context.getResources().getAssets().open(request.path);
                                try {
                                    // When the decoder has no size limits yet, the screen size
                                    // becomes both limits, so a size of 1080 gives 1080 by 1080. A
                                    // zero or negative size leaves the limits unchanged.
                                    if (!BitmapDecoder.isSizeConfigured()) {
                                        int size = DisplayUtils.getScreenSize();
                                        if (size > 0) {
                                            BitmapDecoder.maxHeight = size;
                                            BitmapDecoder.maxWidth = size;
                                        }
                                    }
                                    Bitmap bitmap = BitmapDecoder.decode(stream, BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());
                                    // A null decode result is not cached and gets no callback.
                                    if (bitmap != null) {
                                        BitmapLoader.this.cache.put(request.path, bitmap);
                                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                        BitmapLoader.this.handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (request.callback != null) {
                                                    request.callback.onLoaded(drawable);
                                                }
                                            }
                                        });
                                    }
                                } finally {
                                    // Closes the stream whether decoding returns normally or
                                    // throws.
                                    stream.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }

        /**
         * Private, so only the loader creates its single task.
         */
        private LoaderTask() {
        }
    }
}
