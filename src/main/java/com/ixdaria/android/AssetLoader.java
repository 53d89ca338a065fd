/*
 * Loads bitmaps through the injected AssetHelper on a pool of three worker threads and shows them
 * in ImageViews, with an LRU cache in front when the caller asks for it. Each view has at most one
 * pending load, recorded with its path in a weak map. The main-thread callback only applies a
 * result if that record still names the same path. A stale load for a reused view is therefore
 * dropped.
 */
package com.ixdaria.android;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixdaria.dependencies.DependencyInjector;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AssetLoader {

	/**
	 * Pairs a submitted task with the path it loads, so the callback can tell whether its view
	 * still wants that path.
	 */
	private static class AssetLoaderFuture {

		private String assetPath;
		private Future<?> future;

		public AssetLoaderFuture(String assetPath, Future<?> future) {

			this.assetPath = assetPath;
			this.future = future;
		}

		public String getAssetPath() {
			return assetPath;
		}

		public Future<?> getFuture() {
			return future;
		}
	}

	private AssetHelper assetHelper;
	private ExecutorService executorService;
	/**
	 * Weak keys let a view be collected without an explicit cancel.
	 */
	private Map<Object, AssetLoaderFuture> futureMap;
	private LruCache<String, Bitmap> cache;

	public AssetLoader () {

		DependencyInjector.requestInjection(this, AssetHelper.class);

		executorService = Executors.newFixedThreadPool(3);
		futureMap = new WeakHashMap<Object, AssetLoaderFuture>();
		// The capacity is in bytes because sizeOf returns the byte count: 20*1024*1024 =
		// 20,971,520. A 1000x1000 ARGB_8888 bitmap takes 4,000,000 bytes, so about five fit.
		cache = new LruCache<String, Bitmap>(20 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

		DependencyInjector.registerObject (this);
	}

	public void loadAssetIntoImageView (final String path, final boolean useCache, final ImageView imageView) {

		// Removing the old record is what stops an earlier load from reaching this view.
		// cancel(false) does not interrupt a task that is already running.
		cancelLoadAssetIntoImageView(imageView);

		// Try the cache first
		if (useCache) {
			final Bitmap cachedBitmap = cache.get(path);

			if (cachedBitmap != null) {
				imageView.setImageBitmap(cachedBitmap);

				return;
			}
		}

		// Bitmap not found in cache, going to have to do an I/O operation
		imageView.setImageResource(android.R.color.transparent);

		final Future future = executorService.submit(new Runnable() {

			@Override
			public void run() {

				final Bitmap bitmap = assetHelper.getAssetBitmap(path);

				if (useCache) {
					cache.put(path, bitmap);
				}

				// The view must be updated on the main thread.
				AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {

					@Override
					public void run() {

						AssetLoaderFuture assetLoaderFuture = futureMap.get(imageView);

						// If the view has since been given another path or been cancelled, the
						// result is ignored.
						if ((assetLoaderFuture != null) && assetLoaderFuture.getAssetPath().equals(path)) {
							imageView.setImageBitmap(bitmap);
							futureMap.remove(imageView);
						}
					}
				}, 0f);
			}
		});

		futureMap.put (imageView, new AssetLoaderFuture (path, future));
	}

	public void cancelLoadAssetIntoImageView (ImageView imageView) {

		AssetLoaderFuture future = futureMap.remove(imageView);

		if (future != null) {
			future.getFuture().cancel(false);
		}
	}

	public void setAssetHelper(AssetHelper assetHelper) {
		this.assetHelper = assetHelper;
	}
}
