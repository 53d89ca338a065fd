/*
 * Fetches users' avatar images over HTTP through a Picasso instance backed by an OkHttp client
 * with a 15-second call timeout, and keeps both successes and failures in its own LRU memory cache
 * with an expiry. Callers pass a Target or an ImageView to loadImage. It answers from the cache
 * when a fresh entry exists; otherwise it joins a request already running for that user or starts
 * a new one. Results are cached first and then handed to the caller and to every queued Target.
 * Default-image URLs are built separately and are either loaded straight into a view or fetched as
 * raw bytes.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.ixdaria.accountclient.util.AccountUtils;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.android.util.SupportUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Handles downloading user images and caching them in memory.
 *
 *  This class is IoC instantiated.
 */
public class UserImageService {
    protected Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private AccountUtils accountUtils;
    private NetworkUtils networkUtils;
    private Picasso picasso;
    private Context context;
    /**
     * Holds each in-flight request Target strongly, because Picasso keeps only a weak reference to
     * a Target and an otherwise unreferenced one could be collected before its callback runs.
     */
    private Set<Target> requestTargets;
    /**
     * Per user, the extra Targets waiting on a request that is already running. A user's key is
     * present only while a request is in flight, and the list excludes the Target of the call that
     * started the request.
     */
    private Map<Long, List<Target>> pendingTargetsByUserId;
    /**
     * Keyed by user id. An entry with a null bitmap records a failed download, so repeat calls
     * fail fast until that entry expires.
     */
    private LruCache<Long, CachedUserImage> cache;

    public UserImageService() {
        DependencyInjector.requestInjection(this, "AccountUtils", "accountUtils");
        DependencyInjector.requestInjection(this, "NetworkUtils", "networkUtils");
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.registerObject(this, "UserImageService");

        pendingTargetsByUserId = new HashMap<>();
        requestTargets = new HashSet<>();

        // Keep up to 100 user images in memory.
        cache = new LruCache<>(100);

        OkHttpClient client = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .build();

        // The context field must already be injected by this point, since the builder needs it.
        picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(client))
                .build();
    }

    public void clearCache() {
        cache.evictAll();
    }

    public void clearCacheForUser(long userId) {
        // Drops this user from Picasso's memory cache under both URLs, as well as from this
        // service's own cache.
        picasso.invalidate(getDefaultImageURLForUser(userId));
        picasso.invalidate(getImageURLForUser(userId));
        cache.remove(userId);
    }

    private String getImageURLForUser(long userId) {
        // Converts the size resource from points to pixels and truncates the result; for example,
        // a resource value of 50 gives size=100 at density 2.0 and size=75 at density 1.5.
        int userImageDisplaySize = (int)(AndroidUtils.intResource(R.integer.avatar_image_size_points) * AndroidUtils.getDisplayMetrics().density);
        return String.format("%s/getUserImage?imageUserId=%d&size=%d", accountUtils.getAccountApiBaseUrl(), userId, userImageDisplaySize);
    }

    private String getDefaultImageURLForUser(long userId) {
        // The default image size is fixed at 99 points; at density 1.5 that is 148.5, truncated to
        // 148.
        int size = (int)(99.0f * AndroidUtils.getDisplayMetrics().density);
        return String.format("%s/getDefaultUserImage?imageUserId=%d&size=%d", SupportUtils.getSupportApiBaseUrl(), userId, size);
    }

    /**
     * Wraps the view in a Target that shows the bitmap on success. On failure it sets the error
     * drawable only if one is given; cached failures pass null, so the view keeps whatever it
     * already showed.
     */
    public void loadImage(final long userId, boolean useCache, final ImageView imageView) {
        loadImage(userId, useCache, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (errorDrawable != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    /**
     *  This gets a user from the cache if it exists, or from the network.
     *
     *  We cache it in memory for 1 hour, or for 5 minutes for a failure.
     */
    public void loadImage(final long userId, boolean useCache, final Target target) {
        logger.debug("loadImage {} {}", userId, useCache);

        // First check to see if it is in the cache.
        if (useCache) {
            CachedUserImage cachedUserImage = cache.get(userId);
            if (cachedUserImage != null && cachedUserImage.getExpirationDate().after(new Date())) {
                if (cachedUserImage.getBitmap() != null) {
                    target.onBitmapLoaded(cachedUserImage.getBitmap(), Picasso.LoadedFrom.MEMORY);
                } else {
                    // A cached failure is reported without a network call until its five-minute
                    // expiry passes.
                    target.onBitmapFailed(new Exception("Returning cached failure"), null);
                }
                logger.debug("loadImage cache {} {}", userId, useCache);
                return;
            } else {
                // A stale or absent entry is removed and the call falls through to the network
                // path.
                cache.remove(userId);
            }
        } else {
            clearCacheForUser(userId);
        }

        List<Target> pendingTargets = pendingTargetsByUserId.get(userId);
        // When 20 or more Targets are already waiting, or useCache is false, a second request
        // starts for the same user and the existing list stays in place. Whichever request
        // completes first removes the list and notifies everyone on it; the other request then
        // finds nothing to notify.
        if (useCache && pendingTargets != null && pendingTargets.size() < 20) {
            // A request is pending, so add our request to the list and
            // our callback will handle calling us.
            logger.debug("loadImage pending {} {}", userId, useCache);
            pendingTargets.add(target);
            return;
        } else if (pendingTargets == null) {
            // A request is not pending for this user, so make a new one.
            pendingTargetsByUserId.put(userId, new ArrayList<>());
        }

        logger.debug("loadImage network {} {}", userId, useCache);
        // Each callback caches the result first, then notifies the caller's own Target, then every
        // queued Target. It finally releases itself from requestTargets in a finally block, so an
        // exception thrown by a callback does not leave it held.
        Target requestTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    CachedUserImage cachedUserImage = new CachedUserImage();
                    cachedUserImage.setBitmap(bitmap);

                    // 60 * 60 * 1000 = 3,600,000 ms, one hour.
                    cachedUserImage.setExpirationDate(new Date(System.currentTimeMillis() + (60 * 60 * 1000)));
                    cache.put(userId, cachedUserImage);

                    target.onBitmapLoaded(bitmap, from);

                    List<Target> pendingTargets = pendingTargetsByUserId.remove(userId);
                    if (pendingTargets != null) {
                        for (Target t : pendingTargets) {
                            t.onBitmapLoaded(bitmap, from);
                        }
                    }
                } finally {
                    requestTargets.remove(this);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                try {
                    CachedUserImage cachedUserImage = new CachedUserImage();
                    cachedUserImage.setBitmap(null);

                    // 5 * 60 * 1000 = 300,000 ms, five minutes.
                    cachedUserImage.setExpirationDate(new Date(System.currentTimeMillis() + (5 * 60 * 1000)));
                    cache.put(userId, cachedUserImage);

                    target.onBitmapFailed(e, errorDrawable);

                    List<Target> pendingTargets = pendingTargetsByUserId.remove(userId);
                    if (pendingTargets != null) {
                        for (Target t : pendingTargets) {
                            t.onBitmapFailed(e, errorDrawable);
                        }
                    }
                } finally {
                    requestTargets.remove(this);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        requestTargets.add(requestTarget);

        RequestCreator requestCreator = picasso.load(getImageURLForUser(userId));
        // Picasso's memory cache is bypassed for both reads and writes, since this service keeps
        // its own. The NO_CACHE network policy below also skips the HTTP disk cache when a fresh
        // image is wanted.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        if (!useCache) {
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
        }

        requestCreator.into(requestTarget);
    }

    /**
     * Loads the default image directly into the view through Picasso, without this service's cache
     * or request merging.
     */
    public void loadDefaultImage(long userId, boolean useCache, ImageView imageView) {
        if (!useCache) {
            clearCacheForUser(userId);
        }

        RequestCreator requestCreator = picasso.load(getDefaultImageURLForUser(userId));
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        if (!useCache) {
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
        }

        requestCreator.into(imageView);
    }

    public void requestDefaultImageDataForUser(long userId, boolean useCache, NetworkUtils.BytesCompletionHandler handler) {
        networkUtils.downloadBytesFromUrl(getDefaultImageURLForUser(userId), handler);
    }

    public void setAccountUtils(AccountUtils accountUtils) {
        this.accountUtils = accountUtils;
    }

    public void setNetworkUtils(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Pairs a bitmap, or null for a failure, with the time after which loadImage treats the entry
     * as stale.
     */
    private static class CachedUserImage {
        private Bitmap bitmap;
        private Date expirationDate;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
        public Date getExpirationDate() {
            return expirationDate;
        }
        public void setExpirationDate(Date expirationDate) {
            this.expirationDate = expirationDate;
        }
    }
}
