/*
 * Loads images from URIs into ImageViews through an ImageCache, passing it a target size taken
 * either from the view's measured size (remembered per view ID) or from default dimensions given
 * in px or dip. loadImage tags the view with a fresh load ID and the URI, then asks the cache for
 * the drawable. If the drawable comes back at once it is shown; otherwise the view is parked under
 * the load ID in a soft reference. The cache later calls onImageLoaded with that ID, and the
 * drawable is set only if the view's URI tag still matches.
 */
package com.calnotra.musicgeek.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import edu.mit.mobile.android.imagecache.ImageCache;
import edu.mit.mobile.android.imagecache.ImageCache.OnImageLoadListener;
import edu.mit.mobile.android.imagecache.R;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class SuperSuperImageLoader implements OnImageLoadListener {
	private static final String TAG = SuperSuperImageLoader.class
			.getSimpleName();

	/**
	 * Shared loader created by getInstance; the constructors do not set it.
	 */
	private static SuperSuperImageLoader instance = null;
	private final ImageCache mCache;
	private final boolean mAutosize;
	/**
	 * Measured view sizes keyed by view ID; only built when autosize is on, otherwise null.
	 */
	private final SparseArray<ViewDimensionCache> mViewDimensionCache;
	private Context context;
	/**
	 * Either UNIT_PX or UNIT_DIP; any other value makes loadImage throw IllegalArgumentException.
	 */
	private int unit;
	public static final int UNIT_PX = 0;
	public static final int UNIT_DIP = 1;
	/**
	 * Default size in pixels, overwritten by every loadImage call before use.
	 */
	private int mDefaultWidth, mDefaultHeight;

	private static final Object instanceLock = new Object();

	public SuperSuperImageLoader(Context context, ImageCache cache, int unit) {
		this(context, cache, unit, true);
	}

	/**
	 * After the first call the same loader is returned whatever context is passed; the first call
	 * sizes the cache's memory to an eighth of the heap and uses dip units with autosize on.
	 */
	public static SuperSuperImageLoader getInstance(Context context) {
		if (SuperSuperImageLoader.instance != null) {
			return SuperSuperImageLoader.instance;
		}

		synchronized (instanceLock) {
			final ImageCache imageCache = ImageCache.getInstance(context);
			imageCache.setMemCacheMaxSize(getMaxMemSize(context));
			SuperSuperImageLoader.instance = new SuperSuperImageLoader(context,
					ImageCache.getInstance(context), UNIT_DIP);
			return SuperSuperImageLoader.instance;
		}
	}

	public SuperSuperImageLoader(Context context, ImageCache cache, int unit,
			boolean autosize) {
		super();

		this.context = context;
		this.unit = unit;
		mCache = cache;
		// Registering here routes completed loads to onImageLoaded, which finds the waiting view
		// by load ID.
		mCache.registerOnImageLoadListener(this);
		mAutosize = autosize;

		if (autosize) {
			mViewDimensionCache = new SparseArray<ViewDimensionCache>();
		} else {
			mViewDimensionCache = null;
		}
	}

	/**
	 * Views still waiting for their image, keyed by load ID. The views are
	 * held softly so that pending loads don't keep them alive.
	 */
	private final SparseArray<SoftReference<ImageView>> mImageViewsToLoad = new SparseArray<SoftReference<ImageView>>();

	public void loadImage(String url, ImageView target, int holder,
			int defaultWidth, int defaultHeight) {

		if (target == null) {
			return;
		}

		Uri uri;
		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage(), e);
			return;
		}

		// In dip mode the defaults are scaled by screen density, e.g. 48 dip at density 1.5 gives
		// (int) 72.0 = 72 px; fractions are truncated.
		switch (unit) {
		case UNIT_PX:
			mDefaultHeight = defaultHeight;
			mDefaultWidth = defaultWidth;
			break;
		case UNIT_DIP:
			final float density = context.getResources().getDisplayMetrics().density;
			mDefaultHeight = (int) (defaultHeight * density);
			mDefaultWidth = (int) (defaultWidth * density);
			break;
		default:
			throw new IllegalArgumentException("invalid unit type");
		}

		// A holder of 0 means no placeholder, so the view keeps whatever it showed.
		if (holder != 0)
			target.setImageDrawable(context.getResources()
					.getDrawable(holder));

		ViewDimensionCache viewDimension = null;

		if (mAutosize) {
			// Sizes are keyed by view ID, so all views sharing an ID reuse the first measured
			// size.
			viewDimension = mViewDimensionCache.get(target.getId());
			if (viewDimension == null) {
				final int w = target.getMeasuredWidth(), h = target
						.getMeasuredHeight();

				// the view isn't measured yet, so the default dimensions
				// are passed to the image loader instead
				if (w > 0 && h > 0) {
					viewDimension = new ViewDimensionCache();
					viewDimension.width = w;
					viewDimension.height = h;
					mViewDimensionCache.put(target.getId(), viewDimension);
				}
			}
		}

		final int imageID = mCache.getNewID();

		// These tags let onImageLoaded tell whether the view still wants this URI when a later
		// result arrives.
		target.setTag(R.id.ic__load_id, Integer.valueOf(imageID));
		target.setTag(R.id.ic__uri, uri);

		Drawable d = null;

		try {
			if (viewDimension != null && viewDimension.width > 0
					&& viewDimension.height > 0) {
				d = mCache.loadImage(imageID, uri, viewDimension.width,
						viewDimension.height);
			} else {
				d = mCache.loadImage(imageID, uri, mDefaultWidth,
						mDefaultHeight);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null drawable means the cache had no image ready, so the view waits for onImageLoaded.
		if (d != null) {
			target.setImageDrawable(d);
		} else {
			Log.i(TAG, "scheduling load with ID: " + imageID + "; URI;" + uri);
			mImageViewsToLoad.put(imageID, new SoftReference<ImageView>(target));
		}
	}

	private static int getMaxMemSize(Context context) {
		final ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// an eighth of the app's heap size, in bytes
		return am.getMemoryClass() * 1024 * 1024 / 8;
	}

	private static class ViewDimensionCache {
		int height, width;
	}

	@Override
	public void onImageLoaded(int id, Uri imageUri, Drawable image) {
		final SoftReference<ImageView> ivRef = mImageViewsToLoad.get(id);

		if (ivRef != null) {
			final ImageView iv = ivRef.get();

			if (iv == null) {
				// the reference was cleared, so we must remove the entry from
				// the list.
				mImageViewsToLoad.remove(id);
			} else {
				Log.i(TAG, "loading ID " + id + " with an image");
				// A view reused for another URL carries a newer URI tag, so the stale image is
				// dropped; the entry is removed either way.
				if (imageUri.equals(iv.getTag(R.id.ic__uri))) {
					iv.setImageDrawable(image);
				}

				mImageViewsToLoad.remove(id);
			}
		}

	}

	@Deprecated
	public void onImageLoaded(long id, Uri imageUri, Drawable image) {
	}
}
