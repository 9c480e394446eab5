package com.arthisoftlib;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen facts for views that size themselves from the display.
 */
public class AISCommon {
	private final Activity activity;

	public AISCommon(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns {width, height} of the screen in pixels.
	 */
	public int[] getScreenSizeInPixels() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Needs the activity attached to its window. Sizes follow the display's current
		// orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
