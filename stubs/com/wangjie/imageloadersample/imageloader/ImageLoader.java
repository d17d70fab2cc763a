/*
 * Stand-in for the small image loader library the app used, written for this project from
 * the app's calls. displayImage loads an http(s) URL or a local file (a path or file://)
 * on a small thread pool, decodes it with BitmapFactory (scaled down by powers of two so
 * the longer side stays within 1280 px) and sets it on the ImageView on the main thread,
 * unless the view has since been asked to show another URL. Decoded bitmaps are kept in an
 * in-memory LruCache. A null/empty URL or a failed load leaves the picture as it is.
 */
package com.wangjie.imageloadersample.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final int THREADS = 3;
	private static final int TIMEOUT_MS = 15000;
	private static final int MAX_SIDE = 1280;

	private static ImageLoader instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService pool;
	private final LruCache<String, Bitmap> cache;

	private ImageLoader() {
		int cacheKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
		cache = new LruCache<String, Bitmap>(Math.max(cacheKb, 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
		pool = Executors.newFixedThreadPool(THREADS, r -> {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		});
	}

	public static synchronized ImageLoader getInstances() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Shows url in view once it is loaded. The view is tagged with the url; a null/empty url
	 * clears the tag (so an earlier load still on its way does not land) and keeps the picture.
	 */
	public void displayImage(final String url, final ImageView view) {
		if (view == null) {
			return;
		}
		if (url == null || url.trim().isEmpty()) {
			view.setTag(null);
			return;
		}
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			deliver(url, view, cached);
			return;
		}
		pool.execute(() -> {
			Bitmap bitmap = load(url);
			if (bitmap == null) {
				return;
			}
			cache.put(url, bitmap);
			deliver(url, view, bitmap);
		});
	}

	private void deliver(final String url, final ImageView view, final Bitmap bitmap) {
		Runnable set = () -> {
			if (url.equals(view.getTag())) {
				view.setImageBitmap(bitmap);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			set.run();
		} else {
			mainHandler.post(set);
		}
	}

	private static Bitmap load(String url) {
		try {
			String lower = url.trim().toLowerCase(Locale.ROOT);
			byte[] data;
			if (lower.startsWith("http://") || lower.startsWith("https://")) {
				data = fetch(url.trim());
			} else if (lower.startsWith("file://")) {
				data = readFile(Uri.parse(url.trim()).getPath());
			} else {
				data = readFile(url);
			}
			return data == null ? null : decode(data);
		} catch (IOException | RuntimeException | OutOfMemoryError e) {
			return null;
		}
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return readAll(in);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readFile(String path) throws IOException {
		if (path == null) {
			return null;
		}
		try (InputStream in = new FileInputStream(path)) {
			return readAll(in);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Bitmap decode(byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
