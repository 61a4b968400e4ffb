/*
 * Fetches each image on a new thread, caches the decoded image by its URL in a shared static map,
 * and delivers the result through a callback posted to the main looper. A cache hit skips the
 * network but still goes through a thread and a post, so the callback always runs later, on the
 * main thread.
 */
package com.rallario.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images off the UI thread, keeps them by URL, and hands each one back on the UI thread.
 */
public class AsyncImageLoader {

	/**
	 * Shared by every loader and never trimmed. It is synchronized because each load runs on its
	 * own thread. A failed load puts nothing in the map, so it is tried again next time.
	 */
	public static Map<String, BitmapDrawable> imageCache = Collections
			.synchronizedMap(new HashMap<String, BitmapDrawable>());

	public interface ImageCallback {
		/**
		 * imageDrawable is null when the image could not be loaded.
		 */
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl);
	}

	/**
	 * source names where the image comes from; every caller loads it from the internet.
	 */
	public void loadDrawable(final String imageUrl, final ImageCallback callback,
			String source) {
		// Bound to the main looper, so the caller need not be on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				BitmapDrawable drawable = imageCache.get(imageUrl);
				if (drawable == null) {
					try {
						Bitmap bm = GetPicFromURL.getBitmap(new URL(imageUrl));
						if (bm != null) {
							drawable = new BitmapDrawable(bm);
							imageCache.put(imageUrl, drawable);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final BitmapDrawable result = drawable;
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(result, imageUrl);
					}
				});
			}
		}.start();
	}
}
