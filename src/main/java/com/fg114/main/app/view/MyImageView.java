/*
 * Loads a picture by address into an ImageView without blocking the UI thread. setImageByUrl first
 * looks in a process-wide LRU cache of decoded bitmaps. On a miss it hands the read to a pool of
 * three daemon threads, which fetch over HTTP or from a file, decode (sampled down for thumbnails)
 * and post the result back to the main looper. Each view remembers the cache key it wants now and
 * the bitmap it set itself. A result that arrives after the view got another address is dropped,
 * and on reuse only the view's own picture, never a caller's placeholder, is cleared.
 */
package com.fg114.main.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * ImageView that shows a picture given by an http(s) address or a local file path. The picture is
 * read and decoded off the UI thread and kept in a small memory cache shared by all instances.
 */
public class MyImageView extends ImageView {

	// Longest side, in pixels, of a picture decoded as a thumbnail
	private static final int THUMBNAIL_SIZE = 240;

	/**
	 * Three worker threads bound how many pictures are fetched at once; daemon threads keep the
	 * pool from holding the process open.
	 */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MyImageView");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Posts finished bitmaps to the main thread, where key is compared and the bitmap is set on
	 * the view.
	 */
	private static final Handler UI = new Handler(Looper.getMainLooper());

	// Decoded pictures by address, sized by their bytes (an eighth of the heap)
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizing by bytes makes the limit a memory budget rather than a count; a 240x180
			// ARGB_8888 bitmap weighs 172,800 bytes.
			return value.getByteCount();
		}
	};

	/** When true the picture is decoded sampled down to thumbnail size (grids of photos). */
	public boolean isThumbnail;

	// The address this view shows now; a row reused for another item changes it, so a late
	// result of the previous address is dropped
	private String key;
	// The picture this view got from setImageByUrl, to tell it apart from a caller's placeholder
	private Bitmap shown;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the picture at url (http or https address, or a local file path).
	 *
	 * @param useCache  keep the decoded picture in the memory cache for later views
	 * @param index     the caller's position of the picture (list row or page); the view itself
	 *                  tells a stale result apart by its address
	 * @param scaleType scale type set on this view
	 */
	public void setImageByUrl(final String url, final boolean useCache, int index, ScaleType scaleType) {
		setScaleType(scaleType);
		// A picture loaded earlier for another item must not stay on a reused row
		if (shown != null && getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) getDrawable()).getBitmap() == shown) {
			setImageDrawable(null);
		}
		// Cleared before any early return, so a later call never mistakes the old bitmap for its
		// own.
		shown = null;
		if (url == null || url.trim().length() == 0) {
			// With no address the wanted key is null, so a pending load for the previous address
			// fails the k.equals(key) check and is not shown.
			key = null;
			return;
		}
		// Read once here, so a later change of isThumbnail does not affect this load.
		final boolean thumbnail = isThumbnail;
		// The prefix keeps a thumbnail and a full decode of the same address apart in the cache,
		// since they differ in size.
		final String k = (thumbnail ? "thumb:" : "") + url;
		key = k;
		// A hit is shown at once on the calling thread, with no background work.
		Bitmap cached = CACHE.get(k);
		if (cached != null) {
			show(cached);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker; a null result (failed read or decode) ends here, leaving the
				// view cleared or showing its placeholder.
				final Bitmap bitmap = load(url.trim(), thumbnail);
				if (bitmap == null) {
					return;
				}
				// Without useCache the picture is not stored, but this call still takes earlier
				// entries from the cache.
				if (useCache) {
					CACHE.put(k, bitmap);
				}
				UI.post(new Runnable() {
					@Override
					public void run() {
						// Only when the view still wants this key is the picture set, so a reused
						// row never shows its previous item.
						if (k.equals(key)) {
							show(bitmap);
						}
					}
				});
			}
		});
	}

	private void show(Bitmap bitmap) {
		shown = bitmap;
		setImageBitmap(bitmap);
	}

	// Reads and decodes the picture; null when it cannot be read
	private static Bitmap load(String url, boolean thumbnail) {
		try {
			byte[] data;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				try {
					// Any status other than 200 yields null.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					data = readAll(conn.getInputStream());
				} finally {
					// Disconnects whether reading succeeded or threw.
					conn.disconnect();
				}
			} else {
				String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
				data = readAll(new FileInputStream(path));
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (thumbnail) {
				// The first pass reads only the dimensions, so no pixels are allocated.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int side = Math.max(opts.outWidth, opts.outHeight);
				int sample = 1;
				// Doubles the sample while halving again keeps the longest side at or above
				// THUMBNAIL_SIZE: for a 1000-pixel side, 2 gives 500 and 4 gives 250, but 8 would
				// give 125, so 4 is used and the decoded side is about 250.
				while (side / (sample * 2) >= THUMBNAIL_SIZE) {
					sample *= 2;
				}
				// A fresh Options drops inJustDecodeBounds, which would otherwise make the second
				// decode return no bitmap.
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			// Every thrown failure, such as a timeout or a missing file, becomes null like a
			// failed decode.
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Stops at end of stream; the stream is closed in every case.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
