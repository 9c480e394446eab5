package com.custom;

import static com.custom.StretchTesting.activity;
import static com.custom.StretchTesting.drag;
import static com.custom.StretchTesting.draw;
import static com.custom.StretchTesting.expected;
import static com.custom.StretchTesting.runs;
import static com.custom.StretchTesting.show;
import static com.custom.StretchTesting.stripes;
import static com.custom.StretchTesting.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A 200x300 image of six stripes, 50 rows each, in a 400x600 view: drawn from (100, 150), its
 * default band rows 75 to 225, the handles at the image's right edge (x 260 to 300).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StretchImageViewTest {
    final StretchImageView view = new StretchImageView(activity());

    Bitmap show(Bitmap image) {
        view.setStretchImage(image);
        return StretchTesting.show(view, 400, 600);
    }

    @Test
    public void showsTheImageCentredWithHandlesOnTheDefaultBand() {
        Bitmap image = stripes(200, 300, false);
        Bitmap screen = show(image);
        assertEquals(Color.RED, screen.getPixel(101, 151));
        assertEquals(Color.MAGENTA, screen.getPixel(298, 448));
        assertEquals(Color.BLACK, screen.getPixel(150, 225));
        assertEquals(Color.BLACK, screen.getPixel(150, 375));
        assertEquals(Color.GREEN, screen.getPixel(150, 230));
        assertNotEquals(Color.GREEN, screen.getPixel(280, 230));
        view.setStretchImage(null);
        assertSame(image, view.saveImage());
    }

    @Test
    public void draggingAHandleMarksTheBandAndTheReleaseCutsIt() {
        show(stripes(200, 300, false));
        final List<String> events = new ArrayList<>();
        view.setCustomEventListener(new StretchImageView.OnCustomEventListener() {
            public void onEvent() { events.add("grab"); }
            public void onEventFinish() { events.add("release"); }
        });
        touch(view, MotionEvent.ACTION_DOWN, 280, 225);
        touch(view, MotionEvent.ACTION_MOVE, 280, 200);
        Bitmap moving = draw(view);
        assertEquals(Color.BLACK, moving.getPixel(150, 200));
        assertNotEquals(Color.GREEN, moving.getPixel(150, 210));
        touch(view, MotionEvent.ACTION_UP, 280, 200);
        assertEquals(Color.GREEN, draw(view).getPixel(150, 210));
        assertEquals("[grab, release]", events.toString());
        view.setStretchProgress(100);
        assertEquals(expected(50, 100, 100, 100, 75, 50), runs(view.saveImage(), false));
    }

    @Test
    public void stretchScalesTheSameBandAndMovesTheHandlesOntoIt() {
        show(stripes(200, 300, false));
        view.setStretchProgress(100);
        view.setStretchProgress(50);
        assertEquals(expected(50, 63, 75, 75, 62, 50), runs(view.saveImage(), false));
        // 375 rows now, drawn from y 113: the band's edges are at 188 and 413
        Bitmap screen = draw(view);
        assertEquals(Color.BLACK, screen.getPixel(150, 188));
        assertEquals(Color.BLACK, screen.getPixel(150, 413));
    }

    @Test
    public void afterAStretchTheNextDragAndReleaseCutTheBandAsDrawn() {
        show(stripes(200, 300, false));
        drag(view, 280, 225, 280, 200);
        view.setStretchProgress(100);
        // 475 rows drawn from y 63: the lower edge, row 400, is at 463
        draw(view);
        drag(view, 280, 463, 280, 438);
        view.setStretchProgress(100);
        assertEquals(expected(50, 200, 200, 200, 100, 50), runs(view.saveImage(), false));
    }

    @Test
    public void aDragThatWouldTakeTheHandleOffTheImageIsRefused() {
        show(stripes(200, 300, false));
        touch(view, MotionEvent.ACTION_DOWN, 280, 225);
        touch(view, MotionEvent.ACTION_MOVE, 280, 180);
        touch(view, MotionEvent.ACTION_MOVE, 280, 140);
        touch(view, MotionEvent.ACTION_UP, 280, 140);
        view.setStretchProgress(100);
        assertEquals(expected(70, 100, 100, 100, 75, 50), runs(view.saveImage(), false));
    }

    @Test
    public void aLargeImageIsShrunkToFitAndCentred() {
        Bitmap screen = show(stripes(200, 600, false));
        assertEquals(expected(80, 80, 80, 80, 80, 80), runs(view.saveImage(), false));
        assertEquals(160, view.saveImage().getWidth());
        assertEquals(Color.RED, screen.getPixel(121, 61));
        assertEquals(0, screen.getPixel(118, 61));
    }
}
