/*
 * DisplayImage queues a download on a pool of three threads and hands the result to the main
 * thread through handler. There the picture is set only if the view still wants that url.
 */
package com.belletia.firstcarrental.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.belletia.firstcarrental.R;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a car's picture from its url off the UI thread. The view shows a placeholder until the
 * picture comes, and keeps it when the picture can't be had.
 */
public class ImageLoader {

	/**
	 * At most three downloads run at once; further requests wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// A recycled row's view may be asked for another car before this one arrives, so the
		// tag tells which url the view wants now.
		imageView.setTag(url);
		// Set at once, so a reused view never shows the previous car while this one loads.
		imageView.setImageResource(R.drawable.car_placeholder);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			// Gives null when the bytes aren't an image, which leaves the placeholder in place.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
