package com.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Drives a stretch view as a user does: stripes in, draws into a Bitmap, touches. */
final class StretchTesting {
    static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    /** Six stripes of equal size, down the rows, or across the columns. */
    static Bitmap stripes(int width, int height, boolean across) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setPixel(x, y, STRIPES[(across ? x : y) * STRIPES.length / (across ? width : height)]);
        return image;
    }

    /** Colour and length of each run along the middle column, or the middle row. */
    static List<String> runs(Bitmap image, boolean across) {
        List<String> runs = new ArrayList<>();
        int length = across ? image.getWidth() : image.getHeight(), start = 0;
        for (int i = 1; i <= length; i++) {
            if (i == length || pixel(image, i, across) != pixel(image, i - 1, across)) {
                runs.add(Integer.toHexString(pixel(image, start, across)) + ":" + (i - start));
                start = i;
            }
        }
        return runs;
    }

    private static int pixel(Bitmap image, int i, boolean across) {
        return across ? image.getPixel(i, image.getHeight() / 2) : image.getPixel(image.getWidth() / 2, i);
    }

    /** The stripes' runs with these lengths. */
    static List<String> expected(int... lengths) {
        List<String> runs = new ArrayList<>();
        for (int i = 0; i < lengths.length; i++)
            runs.add(Integer.toHexString(STRIPES[i]) + ":" + lengths[i]);
        return runs;
    }

    /** Puts the view on screen at this size, draws it, and waits for its handles. */
    static Bitmap show(View view, int width, int height) {
        Activity activity = (Activity) view.getContext();
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(frame);
        ShadowLooper.idleMainLooper();
        draw(view);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return draw(view);
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Bitmap draw(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void drag(View view, int fromX, int fromY, int toX, int toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }
}
