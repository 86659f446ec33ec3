package lt.talrevio.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread, keeps them in a soft memory cache and a file cache, and shows
 * each one only while the ImageView's tag is still the url it was asked for.
 */
public class ImageLoader {
	/** Decoded images are scaled down by powers of two until a side is about this size. */
	public int REQUIRED_SIZE = 240;

	/**
	 * Pool threads write this map while the UI thread reads it, so every access holds this
	 * object's lock.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final File cacheDir;
	/**
	 * At most three downloads or decodes run at once; further requests queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Results are posted to the main thread, because the ImageView is only touched there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context ctx) {
		cacheDir = new File(ctx.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * A memory hit is shown at once without checking the tag. Otherwise the image loads on the
	 * pool and is shown only if the view's tag still equals url, so callers set the tag to url
	 * first.
	 */
	public void DisplayImage(final String url, Activity activity, final ImageView imageView) {
		if (url == null) return;
		Bitmap bm = fromMemory(url);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						if (loaded != null && url.equals(imageView.getTag())) imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private synchronized Bitmap fromMemory(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		return ref == null ? null : ref.get();
	}

	private Bitmap getBitmap(String url) {
		// The file cache is named by the url's hash code.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists()) {
				// Each download writes a file of its own and moves it into place when complete, so
				// two loads of one url never decode a file still being written.
				InputStream is = new URL(url).openStream();
				File part = File.createTempFile("part", null, cacheDir);
				FileOutputStream os = new FileOutputStream(part);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
				part.renameTo(f);
			}
			Bitmap bm = decodeFile(f);
			// A file that doesn't decode is deleted, so the next request downloads it again.
			if (bm == null) f.delete();
			else synchronized (this) { cache.put(url, new SoftReference<Bitmap>(bm)); }
			return bm;
		} catch (Exception e) {
			// Any failure removes the cached file, so a later call retries from the network.
			f.delete();
			return null;
		}
	}

	private Bitmap decodeFile(File f) throws Exception {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		int scale = 1;
		while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = new FileInputStream(f);
		Bitmap bm = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		return bm;
	}

	/** Drops the images held in memory; the file cache stays. */
	public synchronized void clearSoftCache(Context ctx) {
		cache.clear();
	}

	/** Drops the images held in memory and on disk. */
	public void clearCache() {
		clearSoftCache(null);
		File[] files = cacheDir.listFiles();
		if (files != null) for (File f : files) f.delete();
	}
}
