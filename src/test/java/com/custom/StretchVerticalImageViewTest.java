package com.custom;

import static com.custom.StretchTesting.activity;
import static com.custom.StretchTesting.drag;
import static com.custom.StretchTesting.draw;
import static com.custom.StretchTesting.expected;
import static com.custom.StretchTesting.runs;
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
 * A 300x200 image of six stripes, 50 columns each, in a 600x400 view: drawn from (150, 100), its
 * default band columns 75 to 225, the handles at the image's bottom edge (y 260 to 300).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StretchVerticalImageViewTest {
    final StretchVerticalImageView view = new StretchVerticalImageView(activity());

    Bitmap show(Bitmap image) {
        view.setStretchImage(image);
        return StretchTesting.show(view, 600, 400);
    }

    @Test
    public void showsTheImageCentredWithHandlesOnTheDefaultBand() {
        Bitmap image = stripes(300, 200, true);
        Bitmap screen = show(image);
        assertEquals(Color.RED, screen.getPixel(151, 101));
        assertEquals(Color.MAGENTA, screen.getPixel(448, 298));
        assertEquals(Color.BLACK, screen.getPixel(225, 150));
        assertEquals(Color.BLACK, screen.getPixel(375, 150));
        assertEquals(Color.GREEN, screen.getPixel(230, 150));
        assertNotEquals(Color.GREEN, screen.getPixel(230, 280));
        view.setStretchImage(null);
        assertSame(image, view.saveImage());
    }

    @Test
    public void draggingAHandleMarksTheBandAndTheReleaseCutsIt() {
        show(stripes(300, 200, true));
        final List<String> events = new ArrayList<>();
        view.setCustomEventListener(new StretchVerticalImageView.OnCustomEventListener() {
            public void onEvent() { events.add("grab"); }
            public void onEventFinish() { events.add("release"); }
        });
        touch(view, MotionEvent.ACTION_DOWN, 375, 280);
        touch(view, MotionEvent.ACTION_MOVE, 400, 280);
        Bitmap moving = draw(view);
        assertEquals(Color.BLACK, moving.getPixel(400, 150));
        assertNotEquals(Color.BLUE, moving.getPixel(260, 150));
        touch(view, MotionEvent.ACTION_UP, 400, 280);
        assertEquals(Color.BLUE, draw(view).getPixel(260, 150));
        assertEquals("[grab, release]", events.toString());
        view.setStretchProgress(100);
        assertEquals(expected(50, 75, 100, 100, 100, 50), runs(view.saveImage(), true));
    }

    @Test
    public void stretchScalesTheSameBandAndMovesTheHandlesOntoIt() {
        show(stripes(300, 200, true));
        view.setStretchProgress(100);
        view.setStretchProgress(50);
        assertEquals(expected(50, 63, 75, 75, 62, 50), runs(view.saveImage(), true));
        // 375 columns now, drawn from x 113: the band's edges are at 188 and 413
        Bitmap screen = draw(view);
        assertEquals(Color.BLACK, screen.getPixel(188, 150));
        assertEquals(Color.BLACK, screen.getPixel(413, 150));
    }

    @Test
    public void afterAStretchTheNextDragAndReleaseCutTheBandAsDrawn() {
        show(stripes(300, 200, true));
        drag(view, 225, 280, 200, 280);
        view.setStretchProgress(100);
        // 475 columns drawn from x 63: the right edge, column 400, is at 463
        draw(view);
        drag(view, 463, 280, 438, 280);
        view.setStretchProgress(100);
        assertEquals(expected(50, 200, 200, 200, 100, 50), runs(view.saveImage(), true));
    }

    @Test
    public void aDragThatWouldTakeTheHandleOffTheImageIsRefused() {
        show(stripes(300, 200, true));
        touch(view, MotionEvent.ACTION_DOWN, 225, 280);
        touch(view, MotionEvent.ACTION_MOVE, 180, 280);
        touch(view, MotionEvent.ACTION_MOVE, 140, 280);
        touch(view, MotionEvent.ACTION_UP, 140, 280);
        view.setStretchProgress(100);
        assertEquals(expected(70, 100, 100, 100, 75, 50), runs(view.saveImage(), true));
    }

    @Test
    public void aLargeImageIsShrunkToFitAndCentred() {
        Bitmap screen = show(stripes(300, 400, true));
        assertEquals(expected(40, 40, 40, 40, 40, 40), runs(view.saveImage(), true));
        assertEquals(320, view.saveImage().getHeight());
        assertEquals(Color.RED, screen.getPixel(181, 41));
        assertEquals(0, screen.getPixel(178, 41));
    }
}
