/*
 * Robolectric tests of the example screen, run with native graphics so drawn pixels can be read.
 * One test launches it on a solid red 60x40 PNG written to a temporary folder and checks both
 * stretch views and the text box. The other launches it without data and expects it to finish.
 */
package com.BaiFengtao.BeautyCameraMakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.custom.TextArtView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Bitmap draw(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void showsTheImageInBothStretchViewsAndThePlaceholderBox() throws Exception {
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // The first draw, then 300 ms of main-looper time, lets any work the views schedule while
        // drawing run before the pixels are checked.
        draw(activity.getWindow().getDecorView());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // each 320x138 view shows the image centred, from (130, 49)
        ViewGroup column = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The offsets follow from centring: (320 - 60) / 2 = 130 and (138 - 40) / 2 = 49. So (131,
        // 50) lies inside the image, and (128, 50), two pixels left of it, must stay transparent.
        for (int i = 0; i < 2; i++) {
            Bitmap shown = draw(column.getChildAt(i));
            assertEquals(Color.RED, shown.getPixel(131, 50));
            assertEquals(0, shown.getPixel(128, 50));
        }
        // Child 2 of the column is the RelativeLayout, whose only child is the box.
        TextArtView box = (TextArtView) ((ViewGroup) column.getChildAt(2)).getChildAt(0);
        assertEquals(activity.getString(R.string.text), box.textViewArt.getText().toString());
        // The size must come out below 400 pixels, because AutoResizeTextView fits the placeholder
        // to the box.
        assertTrue(box.textViewArt.getTextSize() < 400);
    }

    @Test
    public void finishesWithoutAnImage() {
        // With no Intent data, onCreate finishes before building any view.
        assertTrue(Robolectric.buildActivity(ExampleActivity.class).setup().get().isFinishing());
    }
}
