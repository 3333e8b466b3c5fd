/*
 * Loads video thumbnails into ImageViews. loadImage shows a memory-cached bitmap at once or
 * submits a LoadTask to a two-thread pool. The task checks the disk cache, otherwise grabs and
 * scales a frame, stores it in the cache, and posts it back to the main thread. The tasks map ties
 * each view to its latest task, so a reused view ignores stale results. setPauseWork holds workers
 * until resumed, and setExitTasksEarly cancels work and drops results.
 */
package app.pelritix.util.image;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import app.pelritix.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads a thumbnail of a video link into an ImageView: a frame of the video, taken off the main
 * thread and scaled to fit the given size, kept in the ImageCache. A link that cannot be read
 * leaves the image empty.
 */
public class ImageFetcher {

    private static final String TAG = "ImageFetcher";

    /**
     * Longest side, in pixels, that a frame is scaled down to; smaller frames are kept as they
     * are.
     */
    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    // Touched on the main thread only: the task each view waits for.
    private final Map<ImageView, LoadTask> tasks = new WeakHashMap<>();
    private final Object pauseLock = new Object();
    /**
     * Guarded by pauseLock and read by workers inside the wait loop.
     */
    private boolean pauseWork;
    /**
     * Volatile because worker threads and the posted runnables read it without the lock.
     */
    private volatile boolean exitTasksEarly;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
        // Two fixed threads with an unbounded queue. With core timeout allowed, idle threads end
        // after 10 seconds and are recreated on demand.
        executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    /** The cache lives with this fetcher; the fragment manager is not needed for it. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        // Tasks created before this call keep a null cache and run without caching.
        imageCache = new ImageCache(cacheParams);
    }

    public void loadImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Cancelling the view's previous task stops a slower earlier URL from overwriting this
        // one; cancel(true) interrupts a fetch already running.
        final LoadTask previous = tasks.remove(imageView);
        if (previous != null) {
            previous.future.cancel(true);
        }
        final Bitmap cached = (imageCache == null || url == null) ? null : imageCache.getBitmapFromMemCache(url);
        // Setting the cached bitmap, or null, clears the old picture at once, so a recycled view
        // doesn't show a previous image while loading.
        imageView.setImageBitmap(cached);
        // An empty or null URL leaves the view blank, with no task.
        if (cached != null || TextUtils.isEmpty(url)) {
            return;
        }
        final LoadTask task = new LoadTask(url, imageView);
        tasks.put(imageView, task);
        // The future is stored after the map entry. The result runnable reads the map on the main
        // thread, after this method has returned.
        task.future = executor.submit(task);
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            // Only resuming wakes waiting workers. Pausing takes effect when a fetch next reaches
            // the wait loop.
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        if (exit) {
            // Cancels and forgets every pending task, so their posted results find no match.
            // Resuming the pause lets blocked workers see exitTasksEarly and return.
            for (LoadTask task : tasks.values()) {
                task.future.cancel(true);
            }
            tasks.clear();
            setPauseWork(false);
        }
    }

    public void flushCache() {
        final ImageCache cache = imageCache;
        if (cache != null) {
            // Runs on the pool to keep disk work off the caller's thread; it waits behind any
            // queued loads.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    cache.flush();
                }
            });
        }
    }

    public void closeCache() {
        final ImageCache cache = imageCache;
        // Cleared first, so later loadImage calls skip the memory cache and new tasks run without
        // caching. Tasks already made still hold the old cache, which stops disk use once closed.
        imageCache = null;
        if (cache != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    cache.close();
                }
            });
        }
    }

    /** Runs off the main thread. */
    private Bitmap fetchBitmap(String url, ImageCache cache) {
        synchronized (pauseLock) {
            // Waits while paused unless exit was requested. An interrupt from cancel ends the wait
            // with no bitmap.
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        // Catches a cancel or exit that arrived while the task was queued, before any slow work
        // starts.
        if (exitTasksEarly || Thread.currentThread().isInterrupted()) {
            return null;
        }
        // Disk first; the frame grab runs only on a miss.
        Bitmap bitmap = cache == null ? null : cache.getBitmapFromDiskCache(url);
        if (bitmap == null) {
            bitmap = scale(grabFrame(url));
        }
        if (bitmap != null && cache != null) {
            // A disk hit is passed here too, which puts it into memory. Its file already exists,
            // so it isn't rewritten.
            cache.addBitmapToCache(url, bitmap);
        }
        return bitmap;
    }

    private Bitmap grabFrame(String url) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map is sent with the link.
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            Logger.logError(TAG, "No frame from " + url + ": " + e.getMessage());
            return null;
        } finally {
            try {
                // The retriever is released on every path, and a failure to release is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private Bitmap scale(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        // Example: imageSize 200 and an 800x600 frame give ratio 0.25, so the result is 200x150.
        final float ratio = (float) imageSize / Math.max(width, height);
        // A ratio of 1 or more means the frame already fits; frames are never enlarged.
        if (ratio >= 1f) {
            return frame;
        }
        // The floor of 1 keeps a very thin frame from scaling to a zero-sized side.
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }

    private class LoadTask implements Runnable {

        private final String url;
        /**
         * Weak so that a queued task doesn't keep a discarded view alive.
         */
        private final WeakReference<ImageView> viewRef;
        /**
         * Captured when the task is built, so a later closeCache or addImageCache doesn't change
         * the cache this task uses.
         */
        private final ImageCache cache = imageCache;
        /**
         * Set by loadImage right after submit; cancellations go through it.
         */
        private Future<?> future;

        LoadTask(String url, ImageView imageView) {
            this.url = url;
            this.viewRef = new WeakReference<>(imageView);
        }

        @Override
        public void run() {
            final Bitmap bitmap = fetchBitmap(url, cache);
            // View updates and the tasks map belong to the main thread, so the result is handed
            // over there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shown only if the view still waits for this task.
                    final ImageView imageView = viewRef.get();
                    if (imageView != null && tasks.get(imageView) == LoadTask.this) {
                        tasks.remove(imageView);
                        // A null bitmap, or exit requested in the meantime, leaves the view as
                        // loadImage cleared it.
                        if (bitmap != null && !exitTasksEarly) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }
}
