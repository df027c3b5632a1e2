/*
 * Stand-in for MIT's ImageCache, which no registry here serves: a working replacement written from
 * this app's calls. An image is loaded over HTTP in the background, kept in memory up to the size
 * set, and reported to the registered listeners on the main thread; a cached one is returned at
 * once.
 */
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageCache {
	private static final String TAG = "ImageCache";
	private static ImageCache instance;

	public interface OnImageLoadListener {
		void onImageLoaded(int id, Uri imageUri, Drawable image);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService loader = Executors.newFixedThreadPool(2);
	private final List<OnImageLoadListener> listeners = new CopyOnWriteArrayList<OnImageLoadListener>();
	private final AtomicInteger ids = new AtomicInteger();
	private LruCache<String, Bitmap> memCache = newMemCache(4 * 1024 * 1024);

	private ImageCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	private static LruCache<String, Bitmap> newMemCache(int maxBytes) {
		return new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public synchronized void setMemCacheMaxSize(int maxBytes) {
		LruCache<String, Bitmap> resized = newMemCache(maxBytes);
		for (java.util.Map.Entry<String, Bitmap> entry : memCache.snapshot().entrySet()) {
			resized.put(entry.getKey(), entry.getValue());
		}
		memCache = resized;
	}

	public void registerOnImageLoadListener(OnImageLoadListener listener) {
		listeners.add(listener);
	}

	public int getNewID() {
		return ids.incrementAndGet();
	}

	/**
	 * Returns the image at once when it is in memory. Otherwise returns null and loads it in the
	 * background; the listeners then get it under the given id.
	 */
	public Drawable loadImage(final int id, final Uri uri, final int width, final int height)
			throws IOException {
		final String key = uri + "#" + width + "x" + height;
		Bitmap cached = memCache.get(key);
		if (cached != null) {
			return new BitmapDrawable(context.getResources(), cached);
		}
		loader.execute(new Runnable() {
			public void run() {
				try {
					final Bitmap bitmap = download(uri, width, height);
					if (bitmap == null) {
						return;
					}
					// Kept in memory only; MIT's ImageCache also keeps images in a disk cache, so
					// here an evicted image is fetched again.
					memCache.put(key, bitmap);
					mainHandler.post(new Runnable() {
						public void run() {
							for (OnImageLoadListener listener : listeners) {
								listener.onImageLoaded(id, uri,
										new BitmapDrawable(context.getResources(), bitmap));
							}
						}
					});
				} catch (IOException e) {
					Log.w(TAG, "Could not load " + uri + ": " + e.getMessage());
				}
			}
		});
		return null;
	}

	private static Bitmap download(Uri uri, int width, int height) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		try {
			InputStream in = connection.getInputStream();
			Bitmap full = BitmapFactory.decodeStream(in);
			in.close();
			if (full == null || width <= 0 || height <= 0) {
				return full;
			}
			// Scaled down to fit the size asked for, keeping the aspect ratio.
			float scale = Math.min(1f, Math.min((float) width / full.getWidth(),
					(float) height / full.getHeight()));
			return scale < 1f ? Bitmap.createScaledBitmap(full, Math.max(1, (int) (full.getWidth() * scale)),
					Math.max(1, (int) (full.getHeight() * scale)), true) : full;
		} finally {
			connection.disconnect();
		}
	}
}
