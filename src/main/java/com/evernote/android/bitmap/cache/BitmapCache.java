/*
 * Caches images for bitmap requests at three levels, each an LRU map: decoded bitmaps weighed in
 * KB of pixel memory, encoded images weighed in KB of data, and up to 200 dimension records. A
 * load first looks for a cached bitmap that is large enough. Otherwise it fetches the encoded
 * image through the source's BitmapHelper, decodes it with the decoder and caches the result. Keys
 * follow an obtain/release protocol with the key provider: every insert uses a freshly obtained
 * key, never the caller's. When a release flag is set, the caller's key is released.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.EncodedImage;
import com.evernote.logging.tagged.TaggedLogger;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public final class BitmapCache<K extends BitmapRequest, S extends BitmapSource<K>> {
    /**
     * Only resize sets this, and it stays null unless poolEnabled is set. The decoder receives it,
     * and bitmaps leaving the cache are returned to it.
     */
    private BitmapPool bitmapPool;
    private final BitmapLruCache bitmaps;
    /**
     * The limit given at construction. Resize changes the caches' capacities but not this value.
     */
    private final int cacheLimit;
    private final BitmapDecoder<K> decoder;
    private final KeyProvider<K, S> keyProvider;
    private final boolean poolEnabled;
    private final boolean simulateDelay;
    private final BitmapSizeCache sizes;
    private final ImageWrapperCache wrappers;

    /**
     * Weighs entries with sizeOf, so its capacity is in KB rather than entries. Every removal
     * (eviction, replacement, remove or evictAll) hands the old bitmap to the pool.
     */
    private final class BitmapLruCache extends LruCache<K, Bitmap> {
        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, K k, Bitmap bitmap, Bitmap newBitmap) {
            if (bitmap != null) {
                if (BitmapCache.this.bitmapPool != null) {
                    BitmapCache.this.bitmapPool.release(bitmap);
                }
                TaggedLogger.infof("Bitmap removed, evicted %b, %s, size %dx%d, config %s", evicted, k, bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                return;
            }
            TaggedLogger.infof("Bitmap removed, evicted %b, %s, old bitmap null", evicted, k);
        }

        @Override
        protected int sizeOf(K k, Bitmap bitmap) {
            // Pixel count in KB, truncated, so a bitmap under 1024 pixels weighs 0. Example: a
            // 1000x1000 ARGB_8888 bitmap gives 1,000,000/1024 = 976, times 4 = 3904 KB.
            int width = (bitmap.getWidth() * bitmap.getHeight()) / 1024;
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            // 1 = RGB_565, 2 = ARGB_4444, 3 = ARGB_8888
            int ordinal = config.ordinal();
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return ordinal != 3 ? width : width * 4;
                }
                return width * 2;
            }
            return width * 2;
        }
    }

    /**
     * Without a sizeOf override each entry weighs 1, so this holds at most 200 sizes, and resize
     * does not change that.
     */
    private final class BitmapSizeCache extends LruCache<K, BitmapSize> {
        public BitmapSizeCache() {
            super(200);
        }

        @Override
        protected void entryRemoved(boolean evicted, K k, BitmapSize bitmapSize, BitmapSize newSize) {
            if (bitmapSize != null) {
                TaggedLogger.infof("BitmapSize removed, evicted %b, %s, size %dx%d", evicted, k, bitmapSize.width(), bitmapSize.height());
            } else {
                TaggedLogger.infof("BitmapSize removed, evicted %b, %s, old size null", evicted, k);
            }
        }
    }

    /**
     * Capacity is in KB of encoded data. An entry without data weighs 1, and data under 1024 bytes
     * weighs 0.
     */
    private final class ImageWrapperCache extends LruCache<K, EncodedImage> {
        public ImageWrapperCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, K k, EncodedImage imageWrapper, EncodedImage newWrapper) {
            if (imageWrapper != null) {
                TaggedLogger.infof("ImageWrapper removed, evicted %b, %s, size %dx%d", evicted, k, imageWrapper.getWidth(), imageWrapper.getHeight());
            } else {
                TaggedLogger.infof("ImageWrapper removed, evicted %b, %s, old wrapper null", evicted, k);
            }
        }

        @Override
        protected int sizeOf(K k, EncodedImage imageWrapper) {
            byte[] data = imageWrapper.getData();
            if (data == null) {
                return 1;
            }
            return data.length / 1024;
        }
    }

    BitmapCache(@NonNull KeyProvider<K, S> keyProvider, @NonNull BitmapDecoder<K> decoder, int cacheLimit, boolean poolEnabled, boolean simulateDelay) {
        this.keyProvider = keyProvider;
        this.decoder = decoder;
        this.cacheLimit = cacheLimit;
        this.poolEnabled = poolEnabled;
        this.simulateDelay = simulateDelay;
        // The starting capacities of 10000 and 5000 last only until resize, which create calls at
        // once.
        this.bitmaps = new BitmapLruCache(10000);
        this.wrappers = new ImageWrapperCache(5000);
        this.sizes = new BitmapSizeCache();
    }

    /**
     * Passing a non-positive width or height means any cached bitmap is accepted. A smaller bitmap
     * is still returned if it matches the full-size wrapper dimensions, because it cannot be
     * decoded any larger. Every key obtained here is released, and k is released only when release is
     * set.
     */
    private Bitmap getIfLargeEnough(K k, boolean release, int width, int height) {
        Bitmap bitmap = this.bitmaps.get(k);
        if (width <= 0 || height <= 0) {
            releaseKey(k, release);
            return bitmap;
        } else if (bitmap != null && bitmap.getWidth() >= width && bitmap.getHeight() >= height) {
            releaseKey(k, release);
            return bitmap;
        } else if (bitmap != null) {
            K key = this.keyProvider.obtainKey(k);
            EncodedImage imageWrapper = this.wrappers.get(key);
            releaseKey(key, true);
            releaseKey(k, release);
            // Example: a request for 800x600 with a 400x300 bitmap cached gets that bitmap if the
            // cached encoded image is also 400x300. If the image is 1600x1200 it gets null, and
            // the caller decodes again.
            if (imageWrapper == null || imageWrapper.getWidth() != bitmap.getWidth() || imageWrapper.getHeight() != bitmap.getHeight()) {
                return null;
            }
            return bitmap;
        } else {
            releaseKey(k, release);
            return null;
        }
    }

    // Logs whenever the cache fills past another quarter of its capacity
    private <R> void putAndLogGrowth(LruCache<K, R> lruCache, K k, R value, String name) {
        // Fill level in quarters: at size 240 of 1000 it is 0.96, truncated to 0. A put that
        // reaches 260 gives 1.04, truncated to 1, and "grew to 1/4" is logged. A put that causes
        // eviction may leave the level unchanged and log nothing.
        float size = (((float) lruCache.size()) / ((float) lruCache.maxSize())) / 0.25f;
        lruCache.put(k, value);
        float size2 = (((float) lruCache.size()) / ((float) lruCache.maxSize())) / 0.25f;
        if (((int) size) < ((int) size2)) {
            TaggedLogger.infof("%s cache grew to %d/4", name, (int) size2);
        }
    }

    private void releaseKey(K k, boolean release) {
        if (release) {
            this.keyProvider.release(k);
        }
    }

    /** A cache of the given key provider and decoder, holding up to cacheLimit KB of bitmaps. */
    public static <K extends BitmapRequest, S extends BitmapSource<K>> BitmapCache<K, S> create(
            @NonNull KeyProvider<K, S> keyProvider, @NonNull BitmapDecoder<K> decoder, int cacheLimit) {
        BitmapCache<K, S> cache = new BitmapCache<>(keyProvider, decoder, cacheLimit, false, false);
        // The encoded-image capacity is half the bitmap capacity, so a limit of 8192 gives 4096
        // KB. With poolEnabled false, no pool is ever kept.
        cache.resize(cacheLimit, cacheLimit / 2, null);
        return cache;
    }

    public void clearAll() {
        // evictAll reports each bitmap as evicted, so each one goes back to the pool when a pool
        // is set.
        this.bitmaps.evictAll();
        this.wrappers.evictAll();
        this.sizes.evictAll();
    }

    /**
     * Each cache lookup gets its own obtained key, which the callee releases; k itself is released
     * only when release is set. Synchronized so that concurrent decodes of one key do not race on the
     * caches.
     */
    public synchronized Bitmap decodeAndCache(K k, boolean release, S s, int width, int height) {
        long startMillis = System.currentTimeMillis();
        Bitmap cached = getIfLargeEnough(this.keyProvider.obtainKey(k), true, width, height);
        if (cached != null) {
            releaseKey(k, release);
            return cached;
        }
        // Loading the encoded image on a miss also records its dimensions in the size cache.
        EncodedImage imageWrapper = getImageWrapper(this.keyProvider.obtainKey(k), true, s);
        if (imageWrapper == null) {
            releaseKey(k, release);
            return null;
        }
        Bitmap bitmap = this.decoder.getBitmap(k, imageWrapper, width, height, this.bitmapPool);
        // An existing cached bitmap is kept unless the new one is wider or taller. The bitmap
        // returned may then differ from the one left in the cache.
        putBitmap(this.keyProvider.obtainKey(k), true, bitmap);
        releaseKey(k, release);
        TaggedLogger.infof("Loaded bitmap %s, took %d ms", k, System.currentTimeMillis() - startMillis);
        return bitmap;
    }

    public synchronized Bitmap loadBitmap(S s, int width, int height) {
        return decodeAndCache(this.keyProvider.obtainKey(s), true, s, width, height);
    }

    public Bitmap getCachedBitmap(K k, boolean release) {
        return getIfLargeEnough(k, release, -1, -1);
    }

    public Bitmap peekBitmap(S s) {
        return getCachedBitmap(this.keyProvider.obtainKey(s), true);
    }

    public Maybe<Bitmap> loadBitmapAsyncKey(final K k, final boolean release, final S s, final int width, final int height) {
        K key = this.keyProvider.obtainKey(k);
        // The cache check runs on the calling thread. Only a miss moves decoding to the io
        // scheduler.
        final Bitmap cached = getIfLargeEnough(key, true, width, height);
        Maybe<Bitmap> single;
        if (cached != null) {
            // On a hit, k is released now. On a miss, it is released inside the callable once
            // decoding returns.
            releaseKey(k, release);
            single = Maybe.just(cached);
        } else {
            single = Maybe.fromCallable(new Callable<Bitmap>() {

                @Override
                public Bitmap call() throws Exception {
                    if (BitmapCache.this.simulateDelay) {
                        SystemClock.sleep(500);
                    }
                    // keyOf obtains a fresh key, which decodeAndCache releases, so k is still held
                    // for the release below. A null result makes the Maybe complete empty.
                    Bitmap decoded = BitmapCache.this.decodeAndCache((K) BitmapCache.keyOf(BitmapCache.this, k), true, s, width, height);
                    BitmapCache.this.releaseKey(k, release);
                    return decoded;
                }
            }).subscribeOn(Schedulers.io());
        }
        // A hit observed from the main looper uses the trampoline scheduler, so the bitmap arrives
        // during subscribe. Hits from other threads and all decoded results arrive on the Android
        // main thread.
        return single.observeOn(cached != null ? Looper.getMainLooper() == Looper.myLooper() ? Schedulers.trampoline() : io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Maybe<Bitmap> loadBitmapAsync(S s) {
        // Integer.MAX_VALUE is positive, so a cached bitmap is accepted only when its size equals
        // the cached encoded image's. Otherwise the image is decoded.
        return loadBitmapAsyncSized(s, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Maybe<Bitmap> loadBitmapAsyncSized(S s, int width, int height) {
        return loadBitmapAsyncKey(this.keyProvider.obtainKey(s), true, s, width, height);
    }

    public BitmapSize getBitmapSize(K k, boolean release, S s) {
        // Looks up with the caller's k itself. Only the insert below uses an obtained key.
        BitmapSize bitmapSize = this.sizes.get(k);
        if (bitmapSize == null) {
            // If the image is not yet cached, loading it stores the size and the put below writes
            // it again. If the image is cached but its size was evicted, the put restores it.
            EncodedImage imageWrapper = getImageWrapper(this.keyProvider.obtainKey(k), true, s);
            if (imageWrapper == null) {
                TaggedLogger.errorf("imageWrapper is null in getBitmapSize");
                releaseKey(k, release);
                return null;
            }
            bitmapSize = new BitmapSize(imageWrapper.getWidth(), imageWrapper.getHeight());
            putAndLogGrowth(this.sizes, this.keyProvider.obtainKey(k), bitmapSize, "Size");
        }
        releaseKey(k, release);
        return bitmapSize;
    }

    public BitmapSize getBitmapSize(S s) {
        return getBitmapSize(this.keyProvider.obtainKey(s), true, s);
    }

    public BitmapSize peekBitmapSize(S s) {
        // Reads only the size cache and never loads data, so it returns null for an image not yet
        // measured.
        K key = this.keyProvider.obtainKey(s);
        BitmapSize bitmapSize = this.sizes.get(key);
        releaseKey(key, true);
        return bitmapSize;
    }

    public EncodedImage getImageWrapper(K k, boolean release, S s) {
        EncodedImage imageWrapper = this.wrappers.get(k);
        if (imageWrapper == null) {
            // A miss reads the image through the source's BitmapHelper. A null helper gives null,
            // and nothing is cached.
            BitmapHelper bitmapHelper = s.getBitmapHelper(k);
            if (bitmapHelper == null) {
                TaggedLogger.errorf("BitmapHelper null, can't read data, key %s, value %s", k, s);
                releaseKey(k, release);
                return null;
            }
            imageWrapper = bitmapHelper.getEncodedImage();
            putImageWrapper(this.keyProvider.obtainKey(k), true, imageWrapper);
        }
        releaseKey(k, release);
        return imageWrapper;
    }

    public EncodedImage getImageWrapper(S s) {
        return getImageWrapper(this.keyProvider.obtainKey(s), true, s);
    }

    int getCacheLimit() {
        return this.cacheLimit;
    }

    public void putBitmap(K k, boolean release, Bitmap bitmap) {
        Bitmap cachedBitmap = this.bitmaps.get(k);
        // Example: a cached 400x300 bitmap is replaced by 800x200 but kept against 300x300. A
        // replacement passes the old bitmap to the pool through entryRemoved.
        if (cachedBitmap == null || cachedBitmap.getWidth() < bitmap.getWidth() || cachedBitmap.getHeight() < bitmap.getHeight()) {
            putAndLogGrowth(this.bitmaps, this.keyProvider.obtainKey(k), bitmap, "Bitmap");
        }
        releaseKey(k, release);
    }

    public void putBitmapSize(K k, boolean release, BitmapSize bitmapSize) {
        putAndLogGrowth(this.sizes, this.keyProvider.obtainKey(k), bitmapSize, "Size");
        releaseKey(k, release);
    }

    public void putImageWrapper(K k, boolean release, EncodedImage imageWrapper) {
        putAndLogGrowth(this.wrappers, this.keyProvider.obtainKey(k), imageWrapper, "ImageWrapper");
        // An intermediate key yields a second key for the size entry, and then the intermediate
        // key is released.
        K key = this.keyProvider.obtainKey(k);
        BitmapSize bitmapSize = new BitmapSize(imageWrapper.getWidth(), imageWrapper.getHeight());
        putAndLogGrowth(this.sizes, this.keyProvider.obtainKey(key), bitmapSize, "Size");
        releaseKey(key, true);
        releaseKey(k, release);
    }

    public void removeBitmap(S s) {
        K key = this.keyProvider.obtainKey(s);
        // Removal runs entryRemoved, which hands the bitmap to the pool when a pool is set.
        this.bitmaps.remove(key);
        releaseKey(key, true);
    }

    void resize(int bitmapLimit, int wrapperLimit, BitmapPool bitmapPool) {
        // The given pool is ignored unless poolEnabled was set at construction.
        this.bitmapPool = this.poolEnabled ? bitmapPool : null;
        // LruCache.resize evicts least recently used entries at once when the new limit is below
        // the current size.
        this.bitmaps.resize(bitmapLimit);
        this.wrappers.resize(wrapperLimit);
    }

    /**
     * Lets the anonymous Callable obtain a fresh key from the key provider of the given cache.
     */
    static BitmapRequest keyOf(BitmapCache bitmapCache, BitmapRequest bitmapRequest) {
        return bitmapCache.keyProvider.obtainKey(bitmapRequest);
    }
}
