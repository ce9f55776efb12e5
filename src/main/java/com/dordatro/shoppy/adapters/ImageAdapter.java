/*
 * Base adapter that loads drawable resources into ImageViews off the UI thread and keeps decoded
 * bitmaps in a memory-sized LRU cache. loadBitmap checks the cache first. On a miss it shows a
 * placeholder AsyncDrawable that points at a new worker task; the task decodes and caches the
 * bitmap, then delivers it only if the view still shows that task's drawable. Linking task and
 * view through the drawable lets recycled grid cells cancel or ignore stale loads. The list
 * methods here report no rows, and subclasses supply their own.
 */
package com.dordatro.shoppy.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordatro.shoppy.R;

import java.lang.ref.WeakReference;

/**
 * The base adapter with refactored image-specific features like caching etc.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Keyed by the resource id as a string and sized in kilobytes, as set up in initCache.
	 */
	private LruCache<String, Bitmap> cache;
	private Bitmap placeholderBitmap;
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
		this.initCache();
	}

	private Bitmap getCachedBitmap(String id) {
		return this.cache.get(id);
	}

	private void addBitmapToCache(String key, Bitmap bitmap) {
		// An existing entry is kept, so two tasks decoding the same id don't replace each other,
		// and a null result from a failed decode is never stored.
		if (this.getCachedBitmap(key) == null && bitmap != null) {
			this.cache.put(key, bitmap);
		}
	}

	/**
	 * Returns the task tied to the view's current placeholder, or null when the view is null or
	 * already shows a plain bitmap.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Prepares the bitmap cache.
	 */
	protected void initCache() {
		this.placeholderBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_empty_photo);
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// For example, a 64 MB heap gives 65536 KB, so the cache holds up to 8192 KB of bitmaps.
		this.cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return getBitmapSize(key, bitmap);
			}

			protected int getBitmapSize(String key, Bitmap bitmap) {
				// A 100x100 ARGB_8888 bitmap is 40000 bytes and counts as 39; anything under 1024
				// bytes counts as 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Returns true when a new task should start: either the view has no task, or its task was for
	 * another id and has now been cancelled.
	 */
	private static boolean cancelPotentialWork(int resId, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask.resId;
			if (bitmapData != resId) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	protected void loadBitmap(int resId, ImageView imageView) {
		Bitmap bitmap = this.getCachedBitmap(String.valueOf(resId));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(resId, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			// The placeholder shows at once and carries a weak link to the task, so a later call
			// for the same view can find and cancel it.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(this.context.getResources(), this.placeholderBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(resId);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int resId = 0;

		public BitmapWorkerTask(ImageView imageView) {
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return decodeBitmap(params);
		}

		protected Bitmap decodeBitmap(Integer... params) {
			// Recorded so that cancelPotentialWork can tell whether this task is already decoding
			// the requested resource.
			this.resId = params[0];
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			addBitmapToCache(String.valueOf(params[0]), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			deliverBitmap(bitmap);
		}

		protected void deliverBitmap(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// A recycled view may have started a newer task in the meantime, and only the task
				// still attached to the view may set its image.
				if (this == bitmapWorkerTask) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference, so the drawable a view holds does not keep a finished task reachable.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			this.bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return this.bitmapWorkerTaskReference.get();
		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
