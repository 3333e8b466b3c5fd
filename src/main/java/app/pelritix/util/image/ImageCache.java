package app.pelritix.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import app.pelritix.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Thumbnails kept in memory (an LruCache sized as a share of the heap) and on disk (JPEG files
 * named by the MD5 of the URL, in a folder of the app's cache folder).
 */
public class ImageCache {

    private static final String TAG = "ImageCache";
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private volatile boolean closed;

    ImageCache(ImageCacheParams params) {
        final int sizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 * params.memCacheSizePercent);
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, sizeKb)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        diskCacheDir = params.diskCacheDir;
    }

    Bitmap getBitmapFromMemCache(String url) {
        return memoryCache.get(url);
    }

    /** Called off the main thread. */
    Bitmap getBitmapFromDiskCache(String url) {
        final File file = getCacheFile(url);
        if (closed || !file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Called off the main thread: keeps the bitmap in memory and writes it to disk once. */
    void addBitmapToCache(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        final File file = getCacheFile(url);
        if (closed || file.exists() || (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs())) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            Logger.logError(TAG, "Cannot write " + file + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Trims the disk cache to its size limit, least recently used files first. */
    synchronized void flush() {
        final File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (File file : files) {
            if (total <= DISK_CACHE_SIZE) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    /** Flushes the disk cache and stops using it; the memory cache is emptied. */
    void close() {
        flush();
        closed = true;
        memoryCache.evictAll();
    }

    private File getCacheFile(String url) {
        String key;
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            key = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            key = Integer.toHexString(url.hashCode());
        }
        return new File(diskCacheDir, key + ".jpg");
    }

    public static class ImageCacheParams {

        final File diskCacheDir;
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** The memory cache's share of the heap limit, e.g. 0.25f for a quarter. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }
}
