/*
 * Loads icons on one new thread per request, keeps decoded drawables in soft references keyed by
 * URL, and keeps raw image files under external storage's Temp folder. A loader thread that starts
 * while paused waits once on the shared lock until resume() calls notifyAll, then decodes if
 * loading is allowed or its index lies in the visible range set by setVisibleRange. Results are
 * posted through a Handler bound to the creating thread's Looper, so the loader must be built on
 * the main thread, where callbacks then run.
 */
package com.dralafen;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
	private Object lock = new Object();
	private boolean resumed = true;
	private boolean allowLoad = true;

	/**
	 * Inclusive range of grid positions that may still load after a pause; it starts as 0..0.
	 */
	private int firstVisible = 0;
	private int lastVisible = 0;

	final Handler handler = new Handler();

	private Map<String, SoftReference<Drawable>> softCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public void setVisibleRange(int firstVisible, int lastVisible) {
		// An inverted range, such as 0..-1 from an empty grid, is ignored and the previous range
		// kept.
		if (firstVisible <= lastVisible) {
			this.firstVisible = firstVisible;
			this.lastVisible = lastVisible;
		}
	}

	// load threads started after pause() wait until resume() is called
	public void pause() {
		resumed = false;
		allowLoad = false;
	}

	// wakes all load threads waiting on the lock
	public void resume() {
		synchronized (lock) {
			resumed = true;
			lock.notifyAll();
		}
	}

	public void loadImage(final Integer index, final String url,
			final ImageCallback callback) {

		// 每个线程要做的事情
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// A plain if, not a loop: the thread waits at most once, then continues after
					// any notifyAll or interrupt.
					if (!resumed) {
						Logger.log("prepare to load");
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (resumed && allowLoad) {
					decodeAndDeliver(url, index, callback);
				}

				if (resumed) {
					// Bounds are inclusive: with range 2..5, index 5 loads and index 6 does not.
					if (index <= lastVisible && index >= firstVisible) {
						decodeAndDeliver(url, index, callback);
					}
				}
			}
		}).start();

	}

	private void decodeAndDeliver(String url, final Integer index,
			final ImageCallback callback) {
		// A soft reference cleared by the garbage collector yields null, so the code falls through
		// to the file or the network.
		if (softCache.containsKey(url)) {
			SoftReference<Drawable> drawableRef = softCache.get(url);
			final Drawable drawable = drawableRef.get();
			if (drawable != null) {
				handler.post(new Runnable() {
					public void run() {
						// Delivery is skipped if loading has been paused by the time the main
						// thread runs it.
						if (resumed)
							callback.onImageLoaded(index, drawable);
					}
				});
				return;
			}
		}

		try {
			final Drawable drawable = downloadDrawable(url);

			if (drawable != null) {
				// A drawable that failed to decode is not cached but is still passed as null to
				// onImageLoaded.
				softCache.put(url, new SoftReference<Drawable>(drawable));
			}

			// 更新组件状态需要在main线程中去做
			handler.post(new Runnable() {
				public void run() {
					if (resumed) {
						callback.onImageLoaded(index, drawable);
					}
				}
			});
		} catch (IOException e) {
			// 更新组件状态需要在main线程中去做
			handler.post(new Runnable() {
				public void run() {
					callback.onLoadFailed(index);
				}
			});
			e.printStackTrace();
		}
	}

	public static Drawable downloadDrawable(String url) throws IOException {

		Logger.log(url);
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// The file name comes from UrlHasher.hash of the url, under the folder
			// AppPromoDialog.loadItems creates.
			File targetFile = new File(Environment.getExternalStorageDirectory() + "/Temp/" + UrlHasher.hash(url));
			if (!targetFile.exists()) {
				InputStream is = (InputStream) new URL(url).getContent();

				FileOutputStream fos = new FileOutputStream(targetFile);

				byte[] buffer = new byte[1024];
				int length;

				try {
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}
				} catch (IOException e) {
					// A partly written file would be decoded on every later load.
					targetFile.delete();
					throw e;
				} finally {
					is.close();
					fos.close();
				}
				// After the download, the recursive call takes the exists branch and decodes from
				// the new file.
				return downloadDrawable(url);
			} else {
				FileInputStream fis = new FileInputStream(targetFile);
				try {
					return Drawable.createFromStream(fis, "src");
				} finally {
					fis.close();
				}
			}
		} else {
			// Without mounted storage, images are decoded straight from the network and no file is
			// written.
			InputStream is = (InputStream) new URL(url).getContent();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		}

	}

	public interface ImageCallback {
		public void onImageLoaded(Integer i, Drawable drawable);

		public void onLoadFailed(Integer i);
	}

}
