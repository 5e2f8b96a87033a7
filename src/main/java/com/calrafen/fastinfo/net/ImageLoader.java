/*
 * Loads images from URLs into ImageViews. One shared instance downloads on a pool of three daemon
 * threads, hands results to the main thread, and keeps decoded bitmaps in an LRU memory cache. A
 * weak map from each ImageView to its last requested URL lets a finished download skip a view that
 * has since been given another URL.
 */
package com.calrafen.fastinfo.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：在后台线程下载，回到主线程显示，下载过的图片放在内存缓存里。
 * 列表里的 ImageView 会被复用，只显示它最后一次请求的图片。
 */
public class ImageLoader {
	/**
	 * Created lazily in the synchronized getInstance and then shared by all callers.
	 */
	private static ImageLoader instance;
	// 内存缓存，最多占可用内存的 1/8
	private LruCache<String, Bitmap> memoryCache;
	// 每个 ImageView 最后一次请求的地址
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	// 下载线程是守护线程，不拦着进程退出
	private ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// Both the limit and sizeOf are in bytes; for example, a 64 MB heap gives an 8 MB cache.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 单例（只用内存缓存，不保存 context）
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 在 imageView 上显示 url 的图片；缓存里有就直接显示，否则在后台下载。下载失败时不改变 imageView
	 */
	public void displayImage(final String url, final ImageView imageView) {
		// The request is recorded before the cache check, so a slower download for an earlier URL
		// will not overwrite this one.
		requests.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// Cache writes, map lookups and view updates all happen on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							return;
						}
						// The bitmap is cached even when the view has moved on, so a later request
						// for the same URL is served from memory.
						memoryCache.put(url, bitmap);
						// 这个 ImageView 已经换成显示别的图片了
						if (url.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		Bitmap bitmap = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 清空内存缓存
	 */
	public void clearMemoryCache() {
		memoryCache.evictAll();
	}
}
