/*
 * A shared pool of three threads downloads pictures for every SmartImageView, and a shared 4 MB
 * cache keeps decoded results keyed by size and URL. setImageUrl, called on the UI thread, answers
 * from the cache at once or queues a load whose result is posted back and shown only if the view
 * still wants that URL.
 */
package com.normenix.alabmed.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.normenix.alabmed.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An ImageView that shows the picture at a URL. The picture is fetched off the UI thread and kept
 * in a small memory cache. In the settings' small-image mode (on by default) pictures are decoded
 * at a thumbnail size, otherwise at up to the screen width.
 */
public class SmartImageView extends ImageView {
	/** Longest side, in pixels, of a picture in small-image mode. */
	private static final int SMALL_SIDE = 160;

	/** Daemon threads, so loads in flight never keep a finished process alive. */
	private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes, not entries: a 160x120 ARGB_8888 picture costs 640 x 120 = 76800 of
			// the 4194304.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** The URL this view should show now; a row reused for another item drops older results. */
	private String currentUrl;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, 0);
	}

	/** Shows the fallback picture while loading and when the URL gives no picture. */
	public void setImageUrl(final String url, int fallbackResource) {
		currentUrl = url;
		// With fallback 0 nothing is reset, so a null or empty URL leaves whatever picture the
		// view already showed.
		if (fallbackResource != 0) {
			setImageResource(fallbackResource);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		final int side = MyApplication.appConfig.getSmallImageMode() ? SMALL_SIDE
				: getResources().getDisplayMetrics().widthPixels;
		// The size is part of the key, so switching small-image mode never reuses a picture
		// decoded for the other mode.
		final String key = side + "|" + url;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, side);
				// A failed load is not cached, so the next call for that URL tries again.
				if (bitmap == null) {
					return;
				}
				// Cached even when the view has moved on, so a later call for the same URL is
				// served at once.
				cache.put(key, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// This check and the write of currentUrl both run on the UI thread, so
						// they need no locking.
						if (url.equals(currentUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Fetches and decodes the picture with its longest side at most about the given size. */
	private static Bitmap load(String url, int side) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is buffered once because it is decoded twice, first for bounds and then for
			// pixels.
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// Halves while the longest side would still reach side, so a larger picture ends at
			// least side and below twice side: 1000 wide with side 160 stops at 4, giving 250.
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= side) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			// An HTTP error status also lands here, because getInputStream throws for it.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
