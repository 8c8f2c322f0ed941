/*
 * Shows downloaded images in ImageViews on top of the file downloader. processImageView binds a
 * view to a url: it shows the default image, then the stored file if one exists, otherwise it
 * records the view in items and queues the url. The listener added in the constructor fills in the
 * waiting views once a download finishes and drops them on failure. Decoded bitmaps are held in
 * memoryCache through weak references keyed by url, so a bitmap is decoded again after it has been
 * collected. Configs select prescaling at decode time and rounding before display.
 */
package ru.meltario.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.meltario.Log;
import ru.meltario.Utils;

public class ImageDownloader extends FileDownloader {

	/**
	 * Views still waiting for a download, keyed by view, so each view waits on at most one url.
	 */
	private Map<ImageView, Item>			items					= new HashMap<ImageView, Item>();

	private HashMap<Object, WeakReference<Bitmap>>	memoryCache				= new HashMap<Object, WeakReference<Bitmap>>();

	/**
	 * At most one listener per url; a later put replaces the earlier one.
	 */
	private Map<String, ImageListener>		imageListeners			= new HashMap<String, ImageListener>();

	public ImageDownloader(Context context) {
		super(context);
		// Runs on the handler's thread, which is the thread that built this object.
		addListener(new DownloadListener() {
			
			@Override
			public void onDownloaded(String url, String filePath) {
				// Every view waiting on url is filled in; processImageView finds the file and drops
				// the view's entry, so the ImageView is not kept after its image has loaded.
				for (Item item : new ArrayList<Item>(items.values())) {
					if (item.getImageUrl().equals(url)) {
						processImageView(url, item.getImageView(), item.getDefaultImageResource(), item.getConfigs());
					}
				}

				if (imageListeners.containsKey(url)) {
					imageListeners.get(url).onDownloaded(url);
					imageListeners.remove(url);
				}
			}
			
			@Override
			public void onProgress(String url, double progress) {
				if (imageListeners.containsKey(url)) {
					imageListeners.get(url).onProgress(url, progress);
				}
			}
			
			@Override
			public void onDownloadingFailed(String url, String filePath) {
				// Removes through the iterator while traversing; the failed views keep their
				// default image.
				for (Iterator<Item> i = items.values().iterator(); i.hasNext();) {
					if (i.next().getImageUrl().equals(url)) {
						i.remove();
					}
				}
				if (imageListeners.containsKey(url)) {
					imageListeners.get(url).onDownloadingFailed(url);
					imageListeners.remove(url);
				}
			}
			
		});
	}

	public void processImageView(String imageUrl, ImageView imageView) {
		processImageView(imageUrl, imageView, null);
	}

	/**
	 * Passes a fresh Configs, meaning no prescaling and no rounding.
	 */
	public void processImageView(String imageUrl, ImageView imageView, Integer defaultImageResource) {
		processImageView(imageUrl, imageView, defaultImageResource, new Configs());
	}

	public void processImageView(String imageUrl, ImageView imageView, Integer defaultImageResource, Configs configs) {
		// The tag records the url this view currently expects, and the view's entry for an earlier
		// url is dropped, so a later download of that url leaves the view alone.
		Object oldUrl = imageView.getTag();
		imageView.setTag(imageUrl);
		items.remove(imageView);
		// The default image is decoded and rounded the same way as the final image.
		if (defaultImageResource != null) {
			imageView.setImageBitmap(prepareBitmap(BitmapFactory.decodeResource(imageView.getContext().getResources(),
					defaultImageResource), configs));
		} else {
			// Cleared so that a reused view does not keep showing an old image.
			imageView.setImageBitmap(null);
		}

		if (imageUrl == null || "".equals(imageUrl)) {
			return;
		}

		if (hasFileFor(imageUrl)) {
			Bitmap bitmap = loadBitmap(imageUrl, configs);
			// decodeFile returns null when the file cannot be decoded, and then the default image
			// stays.
			if (bitmap != null) {
				imageView.setImageBitmap(prepareBitmap(bitmap, configs));
			}
		} else {
			// The view's previous url is taken out of the queue, unless another view waits on it,
			// so a recycled view does not wait on an image it no longer shows.
			boolean awaited = false;
			// The view's own entry was already removed above, so only other views count.
			for (Item item : items.values()) {
				awaited = awaited || item.getImageUrl().equals(oldUrl);
			}
			items.put(imageView, new Item(imageUrl, imageView, defaultImageResource, configs));
			// If the url is already queued, only the view's entry is added and one download serves
			// every waiting view.
			if (!isInQueue(imageUrl)) {
				if (oldUrl != null && !awaited) {
					removeFromQueue((String) oldUrl);
				}
				addInQueue(imageUrl);
			}
		}
	}

	public void loadImage(String imageUrl, ImageView imageView) {
		loadImage(imageUrl, imageView, null);
	}

	public void loadImage(String imageUrl, ImageView imageView, Integer defaultImageResource) {
		loadImage(imageUrl, imageView, defaultImageResource, new Configs());
	}
	
	/**
	 * Rounded with a corner radius of 0, so prepareBitmap takes the getRoundedBitmap path.
	 */
	public void loadImageRounded(String imageUrl, ImageView imageView, Integer defaultImageResource) {
		loadImage(imageUrl, imageView, defaultImageResource, new Configs() {{
			setRounded(true);
		}});
	}
	
	/**
	 * A nonzero radius selects getRoundedCornerBitmap; passing 0 gives the same result as
	 * loadImageRounded.
	 */
	public void loadImageRoundedCorner(String imageUrl, ImageView imageView, Integer defaultImageResource,  int roundedCornerPixels) {
		loadImage(imageUrl, imageView, defaultImageResource, new Configs() {{
			setRounded(true);
			setRoundedCornerPixels(roundedCornerPixels);
		}});
	}

	/**
	 * Registers a per-url listener, replacing any earlier one for the same url, and then binds the
	 * view through processImageView.
	 */
	public void loadImage(final String imageUrl, final ImageView imageView, final Integer defaultImageResource,
			final Configs configs) {
		imageView.setImageBitmap(null);

		if (defaultImageResource != null) {
			imageView.setImageResource(defaultImageResource);
		}

		imageListeners.put(imageUrl, new ImageListener() {

			@Override
			public void onProgress(String url, double progress) {
				
			}
			
			@Override
			public void onDownloaded(String url) {
				// Skipped once the view has been bound to another url.
				if (url.equals(imageView.getTag())) {
					processImageView(url, imageView, defaultImageResource, configs);
				}
				imageListeners.remove(this);
			}
			
			@Override
			public void onDownloadingFailed(String url) {
				imageListeners.remove(this);
			}

		});

		processImageView(imageUrl, imageView, defaultImageResource, configs);
	}

	/**
	 * Decodes an already downloaded file into memoryCache ahead of display.
	 */
	public void memCacheImage(String url, Configs configs) {
		loadBitmap(url, configs);
	}

	private Bitmap loadBitmap(String url, Configs configs) {
		// A cache miss is either no entry at all or an entry whose bitmap has been collected.
		if (!memoryCache.containsKey(url) || memoryCache.get(url).get() == null) {
			Bitmap bitmap;
			if (configs.getPrescaleWidth() != -1) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only pass fills outWidth without allocating pixel memory.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(getFileName(url), options);

				int width = options.outWidth;
				// For example a width of 1000 with a prescaleWidth of 300 gives round(3.33) = 3.
				options.inSampleSize = Math.round(width / (configs.getPrescaleWidth() * 1f));
				options.inJustDecodeBounds = false;

				bitmap = BitmapFactory.decodeFile(getFileName(url), options);
			} else {
				bitmap = BitmapFactory.decodeFile(getFileName(url));
			}

			Log.log("Cached image for: " + url);

			// The entry is stored even when decoding returned null.
			memoryCache.put(url, new WeakReference<Bitmap>(bitmap));
		}
		return memoryCache.get(url).get();
	}

	/**
	 * Rounding applies only when rounded is set, and a corner radius of 0 selects whole-bitmap
	 * rounding.
	 */
	private Bitmap prepareBitmap(Bitmap bitmap, Configs configs) {
		if (configs.isRounded()) {
			if (configs.getRoundedCornerPixels() == 0) {
				bitmap = Utils.getRoundedBitmap(bitmap);
			} else {
				bitmap = Utils.getRoundedCornerBitmap(bitmap, configs.getRoundedCornerPixels());
			}
		}
		return bitmap;
	}

	/**
	 * Queues the url without any view; if the file already exists, the worker's download succeeds
	 * at once and onDownloaded still fires.
	 */
	public void addImageListener(String imageUrl, ImageListener listener) {
		imageListeners.put(imageUrl, listener);
		addInQueue(imageUrl);
	}

	/**
	 * Holds what a waiting view needs to run processImageView again once its download finishes.
	 */
	static class Item {

		private String			imageUrl;

		private ImageView		imageView;

		private Integer			defaultImageResource;

		private Configs			configs;

		public Item(String imageUrl, ImageView imageView, Integer defaultImageResource, Configs configs) {
			this.imageUrl = imageUrl;
			this.imageView = imageView;
			this.defaultImageResource = defaultImageResource;
			this.configs = configs;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public Integer getDefaultImageResource() {
			return defaultImageResource;
		}

		public Configs getConfigs() {
			return configs;
		}
	}

	/**
	 * A prescaleWidth of -1 decodes at full size; when rounded is set, a roundedCornerPixels of 0
	 * selects whole-bitmap rounding instead of corners.
	 */
	public static class Configs {

		private int		prescaleWidth			= -1;

		private boolean	rounded					= false;

		private int		roundedCornerPixels		= 0;

		public void setPrescaleWidth(int prescaleWidth) {
			this.prescaleWidth = prescaleWidth;
		}

		public int getPrescaleWidth() {
			return prescaleWidth;
		}

		public boolean isRounded() {
			return rounded;
		}

		public void setRounded(boolean rounded) {
			this.rounded = rounded;
		}

		public int getRoundedCornerPixels() {
			return roundedCornerPixels;
		}

		public void setRoundedCornerPixels(int roundedCornerPixels) {
			this.roundedCornerPixels = roundedCornerPixels;
		}

	}
}
