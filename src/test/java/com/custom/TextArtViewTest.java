/*
 * Launches the example screen on a blank 8x8 PNG, since the screen finishes without an image. It
 * then reaches the TextArtView and its AutoResizeTextView. MotionEvents go through the decor view,
 * so hit testing and the parent's layout take part as they would for a real finger. Each event is
 * stamped 100 ms after the last and followed by an idle of the main looper.
 */
package com.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.BaiFengtao.BeautyCameraMakeup.ExampleActivity;
import com.BaiFengtao.BeautyCameraMakeup.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The box as the example shows it, driven through the window as a finger does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ExampleActivity activity;
    View window;
    RelativeLayout parent;
    TextArtView box;
    AutoResizeTextView text;
    long time;

    @Before
    public void launch() throws Exception {
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        window = activity.getWindow().getDecorView();
        // Child 2 of the column is the RelativeLayout that the activity adds the box to.
        ViewGroup column = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        parent = (RelativeLayout) column.getChildAt(2);
        box = (TextArtView) parent.getChildAt(0);
        text = box.textViewArt;
        time = SystemClock.uptimeMillis();
    }

    /**
     * Idling after each event lets whatever the views post in reply run before the next event is
     * sent.
     */
    void touch(int action, int x, int y) {
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        time += 100;
        ShadowLooper.idleMainLooper();
    }

    int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Puts a finger on the view's centre and moves it by (dx, dy). */
    void drag(View view, int dx, int dy) {
        int[] at = centre(view);
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_MOVE, at[0] + dx, at[1] + dy);
        touch(MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
    }

    void doubleTap() {
        int[] at = centre(text);
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
    }

    Bitmap draw() {
        Bitmap shot = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(shot));
        return shot;
    }

    /** The text's wrapped height fits the room inside the text view. */
    boolean textFits() {
        // This is the same check fitText applies when it picks a size, but without its deduction
        // for outline and shadow.
        return text.getLayout().getHeight()
                <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
    }

    /**
     * Counts visible pixels whose blue (or green) channel beats both other channels by more than
     * 100. Pure green 0xFF00FF00 counts when blue is false; black or white text never counts.
     */
    int countPixels(Bitmap shot, boolean blue) {
        int count = 0;
        for (int x = 0; x < shot.getWidth(); x++)
            for (int y = 0; y < shot.getHeight(); y++) {
                int p = shot.getPixel(x, y), own = blue ? Color.blue(p) : Color.green(p);
                if (Color.alpha(p) > 0 && own > Color.red(p) + 100 && own > (blue ? Color.green(p) : Color.blue(p)) + 100)
                    count++;
            }
        return count;
    }

    @Test
    public void addsABoxWithThePlaceholderFittedAndItsControls() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Integer division sets the size. The zoom test's 214 by 67 fit a 320x470 screen: 320 -
        // 320 / 3 = 214 and 470 / 7 = 67.
        assertEquals(screen.widthPixels - screen.widthPixels / 3, box.getWidth());
        assertEquals(screen.heightPixels / 7, box.getHeight());
        assertEquals(activity.getString(R.string.text), text.getText().toString());
        // 8 is the lowest size, which the last test reaches with long text.
        assertTrue(text.getTextSize() < 400 && text.getTextSize() >= 8);
        assertTrue(textFits());
        for (View control : new View[] {box.btndel, box.btnrot, box.btnscl, box.imgring})
            assertEquals(View.VISIBLE, control.getVisibility());
    }

    @Test
    public void draggingTheTextMovesTheBoxShowsTheControlsAndBringsItToTheFront() {
        // The controls are hidden first and an extra view is added above the box. The drag must
        // then both show the controls again and bring the box to the front.
        box.disableAll();
        parent.addView(new View(activity));
        drag(text, 30, 20);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(30, box.getLeft());
        assertEquals(View.VISIBLE, box.btnscl.getVisibility());
        assertSame(box, parent.getChildAt(parent.getChildCount() - 1));
    }

    @Test
    public void aMovePastHalfTheBoxBeyondTheParentIsDroppedOnThatAxis() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        // Moving left by more than half the box's width would put most of the box past the
        // parent's left edge. So x keeps its margin of 0 while y takes the 10. The next drag does
        // the same on y.
        drag(text, -box.getWidth() / 2 - 5, 10);
        assertEquals(0, params.leftMargin);
        assertEquals(10, params.topMargin);
        drag(text, 10, -box.getHeight() / 2 - 15);
        assertEquals(10, params.leftMargin);
        assertEquals(10, params.topMargin);
    }

    @Test
    public void draggingZoomResizesTheBoxAndTheTextFitsIt() {
        float size = text.getTextSize();
        // Dragging the zoom control by (10, 10) grows the box by 20 in each direction.
        drag(box.btnscl, 10, 10);
        assertEquals(214 + 20, box.getWidth());
        assertEquals(67 + 20, box.getHeight());
        assertTrue(text.getTextSize() > size);
        assertTrue(textFits());
    }

    @Test
    public void draggingRotateTurnsTheBoxByTheFingersAngle() {
        int[] pivot = centre(box), start = centre(box.btnrot);
        // a quarter turn clockwise about the box's centre
        drag(box.btnrot, pivot[0] - (start[1] - pivot[1]) - start[0], pivot[1] + (start[0] - pivot[0]) - start[1]);
        assertEquals(90f, box.getRotation(), 1f);
    }

    @Test
    public void closeCallsTheListenerClicksTheParentAndRemovesTheBox() {
        final boolean[] closed = {false};
        box.setoncloselistner(new TextArtView.onclose() {
            public void close() { closed[0] = true; }
        });
        // After the delete control is tapped, the listener has run, the control is hidden and the
        // box is gone from its parent.
        int[] at = centre(box.btndel);
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        assertTrue(closed[0]);
        assertEquals(View.INVISIBLE, box.btndel.getVisibility());
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void aDoubleTapEditsTheTextAndDisableAllEndsIt() {
        // A double tap makes the text editable and clears the placeholder. commitText through an
        // input connection then types as a keyboard would.
        doubleTap();
        assertTrue(text.isFocusable());
        assertTrue(text.isCursorVisible());
        assertEquals("", text.getText().toString());
        text.onCreateInputConnection(new EditorInfo()).commitText("Hello there", 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Hello there", text.getText().toString());
        assertTrue(textFits());
        // While the text is being edited, a drag on it leaves the box where it was.
        drag(text, 30, 20);
        assertEquals(0, box.getLeft());

        // disableAll takes focus and focusability from the text and hides the rotate control.
        box.disableAll();
        assertFalse(text.isFocusable());
        assertFalse(text.isFocused());
        assertEquals(View.INVISIBLE, box.btnrot.getVisibility());
        // only the placeholder is cleared
        doubleTap();
        assertEquals("Hello there", text.getText().toString());
    }

    @Test
    public void eachStyleChangesWhatTheTextDraws() {
        Runnable[] styles = {
                () -> box.setTextGrevity(Gravity.LEFT | Gravity.TOP),
                () -> box.setFont(Typeface.MONOSPACE),
                () -> box.setstyle(Typeface.MONOSPACE, Typeface.BOLD_ITALIC),
                () -> box.setTextColor(Color.RED),
                () -> box.settextalpha(0.4f),
                () -> box.setGradient(Color.BLUE, Color.GREEN),
                () -> box.underline(true),
                () -> box.setFlip(),
        };
        // Each style is compared with the drawing made just before it, so every style must change
        // the picture on top of the earlier ones.
        for (Runnable style : styles) {
            Bitmap before = draw();
            style.run();
            ShadowLooper.idleMainLooper();
            assertFalse(before.sameAs(draw()));
        }
        Bitmap flipped = draw();
        // Two more flips must give back the flipped drawing, so each setFlip toggles.
        box.setFlip();
        box.setFlip();
        assertTrue(flipped.sameAs(draw()));
    }

    @Test
    public void borderAndShadowDrawRoundTheGlyphsAndTheTextFitsAgain() {
        box.disableAll();
        float size = text.getTextSize();
        // After disableAll the box draws no green pixel, so any green found after setborder comes
        // from the border.
        assertEquals(0, countPixels(draw(), false));
        box.setborder(6, Color.GREEN);
        ShadowLooper.idleMainLooper();
        assertTrue(countPixels(draw(), false) > 0);
        // The size drops because fitText deducts the stroke width from the room. Later it also
        // deducts the shadow's radius plus its offset on each axis, 10 + 5 here.
        assertTrue(text.getTextSize() < size);

        size = text.getTextSize();
        assertEquals(0, countPixels(draw(), true));
        box.setShadow(10, 5, 5, Color.BLUE);
        ShadowLooper.idleMainLooper();
        assertTrue(countPixels(draw(), true) > 0);
        assertTrue(text.getTextSize() < size);
    }

    @Test
    public void theFitShrinksLongTextDownToTheMinimumAndTheCacheAgreesWithAFreshFit() {
        String[] texts = {"Hi", "A longer line of text that wraps", "Hi", "x"};
        float[] cached = new float[texts.length];
        // Sizes are first taken with the cache as the box left it. They are taken again with the
        // cache off, which also clears it. Each size must match a fresh fit exactly, including the
        // repeated "Hi", which has the same length.
        for (int i = 0; i < texts.length; i++) {
            text.setText(texts[i]);
            cached[i] = text.getTextSize();
        }
        assertTrue(cached[1] < cached[0]);
        text.setEnableSizeCache(false);
        for (int i = 0; i < texts.length; i++) {
            text.setText(texts[i]);
            assertEquals(texts[i], text.getTextSize(), cached[i], 0f);
        }
        StringBuilder page = new StringBuilder();
        for (int i = 0; i < 300; i++)
            page.append("word ");
        // Three hundred words cannot fit even at the minimum, so the search keeps its starting
        // value, the lowest size, 8.
        text.setText(page);
        assertEquals(8f, text.getTextSize(), 0f);
    }
}
