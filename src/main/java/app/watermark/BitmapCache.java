/*
 * Holds process-wide static bitmap references: one weakly held cached bitmap and a synchronized
 * list of others. clearCache recycles the weakly held bitmap if it is still reachable, then drops
 * both references.
 */
package app.watermark;

import android.graphics.Bitmap;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BitmapCache {

	private final static String LOG_TAG = Entry.decryptString("20011f164926061e652a0e116631");

	/**
	 * Held weakly, so get() can return null once the bitmap is collected; clearCache handles that
	 * case.
	 */
	static WeakReference cachedBitmap = null;

	/**
	 * Each single call such as add or clear is synchronized, so threads can use it without an
	 * outer lock.
	 */
	static List bitmaps = Collections.synchronizedList(new ArrayList());

	public static void setDebugMode(boolean debugMode) {
	}

	public static void clearCache() {
		Log.i(LOG_TAG, Entry.decryptString("05051c164771080b5d130a56"));
		Bitmap bmp = cachedBitmap == null ? null : (Bitmap) cachedBitmap
				.get();
		if (null != bmp) {
			Log.w(LOG_TAG, Entry.decryptString("05050c1258250a4c620c201c1e43160f60271e1b17332e47182a58243567281f722e2b64"));
			// Frees the pixel memory, so the bitmap must not be drawn after this.
			bmp.recycle();
		}
		
		// Reset so a second clearCache cannot recycle the same bitmap again.
		cachedBitmap = null;
		
		// drop all cached bitmap references
		if (null != bitmaps && !bitmaps.isEmpty()) {
			Log.w(LOG_TAG, Entry.decryptString("05051c16472006185b19120f4c37284664181b1f5f6a7155241d3b632128383431332f3e763c2e2d427b307d812d393d30"));
			bitmaps.clear();
		}
	}
}
