/*
 * Runs every test twice, once on StretchImageView and once on StretchVerticalImageView. Helpers
 * swap x and y for the vertical view, so one set of coordinates serves both. Tests build images of
 * six coloured stripes and show them in a FrameLayout. They drive the views through stretch
 * progress and touch events dispatched straight to the view. Then they read back either the drawn
 * pixels or the runs of colour along the middle of saveImage's result, where a run's length shows
 * how many rows of a stripe the cut produced.
 */
package com.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Both stretch views, driven as a user does. Coordinates are StretchImageView's and are
 * transposed for StretchVerticalImageView: a 200x300 image of six stripes, 50 rows each, in a
 * 400x600 view is drawn from (100, 150), its default band rows 75 to 225, the handles at the
 * image's right edge (x 260 to 300).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StretchViewsTest {
    static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    @ParameterizedRobolectricTestRunner.Parameters(name = "vertical={0}")
    public static List<Object[]> views() {
        return Arrays.asList(new Object[] {false}, new Object[] {true});
    }

    final boolean vertical;
    final View view;

    public StretchViewsTest(boolean vertical) {
        this.vertical = vertical;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = vertical ? new StretchVerticalImageView(activity) : new StretchImageView(activity);
    }

    /** Six stripes of equal size along the stretched axis; width and height as the view sees them. */
    Bitmap stripes(int width, int height) {
        Bitmap image = Bitmap.createBitmap(vertical ? height : width, vertical ? width : height, Bitmap.Config.ARGB_8888);
        // The stripe index is the position on the stretched axis times six, divided by that axis's
        // length. For a length of 300, row 75 gives 75 * 6 / 300 = 1, which is green. For the
        // vertical view the bitmap is transposed, so x runs over that length.
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setPixel(x, y, STRIPES[(vertical ? x : y) * STRIPES.length / height]);
        return image;
    }

    /** Colour and length of each run along the middle of the image, on the stretched axis. */
    List<String> runs(Bitmap image) {
        List<String> runs = new ArrayList<>();
        int length = vertical ? image.getWidth() : image.getHeight(), start = 0;
        // Running i up to length closes the last run without reading past the image. Each run is
        // recorded as its colour in hex and its length.
        for (int i = 1; i <= length; i++) {
            if (i == length || along(image, i) != along(image, i - 1)) {
                runs.add(Integer.toHexString(along(image, start)) + ":" + (i - start));
                start = i;
            }
        }
        return runs;
    }

    private int along(Bitmap image, int i) {
        return vertical ? image.getPixel(i, image.getHeight() / 2) : image.getPixel(image.getWidth() / 2, i);
    }

    /** The stripes' runs with these lengths. */
    static List<String> expected(int... lengths) {
        List<String> runs = new ArrayList<>();
        for (int i = 0; i < lengths.length; i++)
            runs.add(Integer.toHexString(STRIPES[i]) + ":" + lengths[i]);
        return runs;
    }

    int pixel(Bitmap screen, int x, int y) {
        return vertical ? screen.getPixel(y, x) : screen.getPixel(x, y);
    }

    /** Puts the view on screen, draws it, and waits for its handles. */
    Bitmap show(Bitmap image) {
        return show(image, 400, 600);
    }

    Bitmap show(Bitmap image, int width, int height) {
        setImage(image);
        Activity activity = (Activity) view.getContext();
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(vertical ? height : width, vertical ? width : height));
        activity.setContentView(frame);
        // The first idle lets the view be laid out. The picture returned is the second one, drawn
        // after 300 ms more of main-looper time.
        ShadowLooper.idleMainLooper();
        draw();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return draw();
    }

    void setImage(Bitmap image) {
        if (vertical)
            ((StretchVerticalImageView) view).setStretchImage(image);
        else
            ((StretchImageView) view).setStretchImage(image);
    }

    Bitmap draw() {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    void stretch(int progress) {
        if (vertical)
            ((StretchVerticalImageView) view).setStretchProgress(progress);
        else
            ((StretchImageView) view).setStretchProgress(progress);
    }

    Bitmap saved() {
        return vertical ? ((StretchVerticalImageView) view).saveImage() : ((StretchImageView) view).saveImage();
    }

    /** A finger at y on the handles' side (x 280). */
    void touch(int action, int y) {
        long now = SystemClock.uptimeMillis();
        // x 280 lies within the handles' range of 260 to 300; the vertical view gets the same
        // point transposed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, vertical ? y : 280, vertical ? 280 : y, 0));
    }

    /** Two fingers on the handles' side, at y and y2; the action is the second finger's. */
    void twoFingers(int action, int y, int y2) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = vertical ? (i == 0 ? y : y2) : 280;
            at[i].y = vertical ? 280 : (i == 0 ? y : y2);
        }
        long now = SystemClock.uptimeMillis();
        // Shifting pointer index 1 into the action makes the down or up belong to the second
        // finger, id 1, while the first finger stays where it is.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void drag(int fromY, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromY);
        touch(MotionEvent.ACTION_MOVE, toY);
        touch(MotionEvent.ACTION_UP, toY);
    }

    @Test
    public void showsTheImageCentredWithHandlesOnTheDefaultBand() {
        Bitmap image = stripes(200, 300);
        Bitmap screen = show(image);
        // Image rows 75 and 225 lie at 150 + 75 = 225 and 150 + 225 = 375 on screen. Row 230 is
        // image row 80, inside the green stripe, yet at x 280, where the handles are, it is not
        // green.
        assertEquals(Color.RED, pixel(screen, 101, 151));
        assertEquals(Color.MAGENTA, pixel(screen, 298, 448));
        assertEquals(Color.BLACK, pixel(screen, 150, 225));
        assertEquals(Color.BLACK, pixel(screen, 150, 375));
        assertEquals(Color.GREEN, pixel(screen, 150, 230));
        assertNotEquals(Color.GREEN, pixel(screen, 280, 230));
        // With the image taken away and nothing stretched, saveImage still hands back the very
        // Bitmap first set.
        setImage(null);
        assertSame(image, saved());
    }

    @Test
    public void withoutAnImageTheViewDrawsNothingAndTakesTouches() {
        assertEquals(0, pixel(show(null), 200, 300));
        drag(225, 200);
    }

    @Test
    public void aViewOfOddSizeCutsTheWholeImage() {
        show(stripes(200, 300), 401, 601);
        // The band, rows 75 to 225, doubles from 150 rows to 300. Stripe 1 keeps 25 rows outside
        // it and gets 50 from its 25 inside, giving 75. Stripes 2 and 3 lie wholly inside, giving
        // 100 each. The odd view size must not lose a row from the 450.
        stretch(100);
        assertEquals(expected(50, 75, 100, 100, 75, 50), runs(saved()));
    }

    @Test
    public void aNewImageIsFittedAndGetsItsOwnBand() {
        show(stripes(200, 300));
        setImage(vertical ? stripes(400, 300) : stripes(200, 600));
        draw();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // fitted as in aLargeImageIsShrunkToFitAndCentred, the band's upper edge at 180 (240)
        assertEquals(Color.BLACK, pixel(draw(), 150, vertical ? 240 : 180));
        // The band edge checked above is a quarter of the way along: 60 + 480 / 4 = 180, or 180 +
        // 240 / 4 = 240. Doubling the middle half gives the stripes 1, 1.5, 2, 2, 1.5 and 1 times
        // their fitted length of 80 rows, or 40 across.
        stretch(100);
        int stripe = vertical ? 40 : 80;
        assertEquals(expected(stripe, stripe * 3 / 2, stripe * 2, stripe * 2, stripe * 3 / 2, stripe), runs(saved()));
    }

    static class Events implements StretchImageView.OnCustomEventListener, StretchVerticalImageView.OnCustomEventListener {
        final List<String> seen = new ArrayList<>();
        public void onEvent() { seen.add("grab"); }
        public void onEventFinish() { seen.add("release"); }
    }

    @Test
    public void draggingAHandleMarksTheBandAndTheReleaseCutsIt() {
        show(stripes(200, 300));
        Events events = new Events();
        if (vertical)
            ((StretchVerticalImageView) view).setCustomEventListener(events);
        else
            ((StretchImageView) view).setCustomEventListener(events);
        // Grabbing the upper handle at 225 and moving to 200 puts the band's upper edge at image
        // row 50. Row 210 is green in the image but is drawn otherwise until the finger lifts.
        touch(MotionEvent.ACTION_DOWN, 225);
        touch(MotionEvent.ACTION_MOVE, 200);
        Bitmap moving = draw();
        assertEquals(Color.BLACK, pixel(moving, 150, 200));
        assertNotEquals(Color.GREEN, pixel(moving, 150, 210));
        touch(MotionEvent.ACTION_UP, 200);
        assertEquals(Color.GREEN, pixel(draw(), 150, 210));
        assertEquals("[grab, release]", events.seen.toString());
        stretch(100);
        // The band is now rows 50 to 225, doubled. Stripe 1, wholly inside, becomes 100. Stripe 4
        // keeps 25 rows outside and doubles its 25 inside, giving 75.
        assertEquals(expected(50, 100, 100, 100, 75, 50), runs(saved()));
    }

    @Test
    public void aSecondFingerLiftedOverAHandleItDidNotHoldLeavesTheDragAlone() {
        show(stripes(200, 300));
        // The second finger goes down at 300, between the handles, and lifts at 375, over the
        // lower handle. The first finger's drag to 200 must still move the upper edge, giving the
        // same runs as the drag test.
        touch(MotionEvent.ACTION_DOWN, 225);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN, 225, 300);
        twoFingers(MotionEvent.ACTION_POINTER_UP, 225, 375);
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_UP, 200);
        stretch(100);
        assertEquals(expected(50, 100, 100, 100, 75, 50), runs(saved()));
    }

    @Test
    public void stretchScalesTheSameBandAndMovesTheHandlesOntoIt() {
        show(stripes(200, 300));
        // Progress 50 after 100 scales the original 150-row band by 1.5, not the already doubled
        // band. Stripe 1 gets 25 + 37.5 rows, which the result splits as 63 against stripe 4's 62.
        // The edges then sit at 113 + 75 = 188 and 188 + 225 = 413.
        stretch(100);
        stretch(50);
        assertEquals(expected(50, 63, 75, 75, 62, 50), runs(saved()));
        // 375 rows now, drawn from y 113: the band's edges are at 188 and 413
        Bitmap screen = draw();
        assertEquals(Color.BLACK, pixel(screen, 150, 188));
        assertEquals(Color.BLACK, pixel(screen, 150, 413));
    }

    @Test
    public void afterAStretchTheNextDragAndReleaseCutTheBandAsDrawn() {
        show(stripes(200, 300));
        // The first drag makes the band rows 50 to 225, and stretch 100 doubles it to 350 rows.
        drag(225, 200);
        stretch(100);
        // 475 rows drawn from y 63: the lower edge, row 400, is at 463
        draw();
        // Pulling the lower edge up 25 puts it at stretched row 375, so the next doubling takes
        // rows 50 to 375 of the 475-row image. Stripes 1 to 3 go from 100 to 200 each. Stripe 4,
        // with 25 rows inside, goes from 75 to 100.
        drag(463, 438);
        stretch(100);
        assertEquals(expected(50, 200, 200, 200, 100, 50), runs(saved()));
    }

    @Test
    public void aDragThatWouldTakeTheHandleOffTheImageIsRefused() {
        show(stripes(200, 300));
        // The move to 180 puts the upper edge at image row 30. The move to 140 would be row -10,
        // above the image, so it is ignored. Stripe 0 therefore comes out 30 + 20 * 2 = 70.
        touch(MotionEvent.ACTION_DOWN, 225);
        touch(MotionEvent.ACTION_MOVE, 180);
        touch(MotionEvent.ACTION_MOVE, 140);
        touch(MotionEvent.ACTION_UP, 140);
        stretch(100);
        assertEquals(expected(70, 100, 100, 100, 75, 50), runs(saved()));
    }

    @Test
    public void aLargeImageIsShrunkToFitAndCentred() {
        // the view is relatively wider than the image, so it is fitted to the height, less 20%:
        // 200x600 becomes 160x480 at (120, 60); across, 400x300 becomes 240x320 at (180, 40)
        Bitmap screen = vertical ? show(stripes(400, 300)) : show(stripes(200, 600));
        int stripe = vertical ? 40 : 80, left = vertical ? 180 : 120, top = vertical ? 40 : 60;
        // With no stretch, the saved image has the fitted length: six equal runs of 480 / 6 = 80
        // rows, or 240 / 6 = 40 across. The pixel checks call getPixel directly, because left and
        // top are already given in each view's own coordinates.
        assertEquals(expected(stripe, stripe, stripe, stripe, stripe, stripe), runs(saved()));
        assertEquals(Color.RED, screen.getPixel(left + 1, top + 1));
        assertEquals(0, screen.getPixel(left - 2, top + 1));
    }
}
