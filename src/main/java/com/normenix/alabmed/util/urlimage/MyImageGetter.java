/*
 * Each getDrawable call hands Html a new placeholder and queues its download on a shared pool of
 * two threads. On the UI thread the bitmap is wrapped, sized, and attached to that same
 * placeholder object, and setText with the current text makes the TextView measure the spans
 * again. A failed download leaves the placeholder empty for good.
 */
package com.normenix.alabmed.util.urlimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the pictures of HTML shown in a TextView. Html gets an empty placeholder at once; the
 * picture is fetched off the UI thread, put into that placeholder (which stays in the spans even
 * when they are copied), and the TextView lays its text out again, fitted to its width.
 */
public class MyImageGetter implements Html.ImageGetter {
	/** Daemon threads, so loads in flight never keep a finished process alive. */
	private static final ExecutorService loader = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Context mContext;
	private TextView mTextView;

	public MyImageGetter(Context context, TextView textView) {
		mContext = context;
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(final String source) {
		// Its bounds start at zero, so the picture takes no space in the text until it arrives.
		final UrlDrawable urlDrawable = new UrlDrawable();
		loader.execute(new Runnable() {
			@Override
			public void run() {
				// The display width caps the decode size, because the TextView may not be laid out
				// yet at this point.
				final Bitmap bitmap = load(source, mContext.getResources().getDisplayMetrics().widthPixels);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
						int width = drawable.getIntrinsicWidth();
						int height = drawable.getIntrinsicHeight();
						int maxWidth = mTextView.getWidth() - mTextView.getTotalPaddingLeft()
								- mTextView.getTotalPaddingRight();
						// A width of zero or less means the TextView has not been laid out, and
						// the picture keeps its own size; otherwise it is shrunk keeping its
						// shape: 1080x720 into 900 gives 900x600.
						if (maxWidth > 0 && width > maxWidth) {
							height = height * maxWidth / width;
							width = maxWidth;
						}
						drawable.setBounds(0, 0, width, height);
						urlDrawable.drawable = drawable;
						// The placeholder must take the new bounds too, since it is the span's
						// drawable and its bounds decide the space laid out.
						urlDrawable.setBounds(0, 0, width, height);
						// Setting the same text makes the TextView rebuild its layout with the new
						// size.
						mTextView.setText(mTextView.getText());
					}
				});
			}
		});
		return urlDrawable;
	}

	/** Fetches and decodes the picture, its width reduced by halves to about the given width. */
	private static Bitmap load(String source, int maxWidth) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(source).openConnection();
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
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// Only width counts: 4000 wide with maxWidth 1080 stops at 2, giving 2000, which the
			// UI step then fits to the view.
			while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The placeholder Html puts into the text: empty until the picture arrives. */
	private static class UrlDrawable extends Drawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// Draws nothing before the picture arrives.
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Translucent because the placeholder may be empty.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
