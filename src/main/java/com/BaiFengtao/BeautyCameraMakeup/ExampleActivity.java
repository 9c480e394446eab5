/*
 * Decodes the image whose path comes from the launching Intent's data, then builds the screen in
 * code. A vertical LinearLayout holds three children: the two stretch views, which share that one
 * Bitmap, and a RelativeLayout holding a TextArtView. Each child gets a third of the height. A tap
 * on the RelativeLayout outside the box calls disableAll on the box.
 */
package com.BaiFengtao.BeautyCameraMakeup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.custom.StretchImageView;
import com.custom.StretchVerticalImageView;
import com.custom.TextArtView;

/**
 * Shows the three views one under another, both stretch views on the image file given as the
 * launching Intent's data (a file Uri or a path). Finishes when there is no image.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // decodeFile yields null for a missing or undecodable file, so that case ends the same way
        // as an Intent without data.
        Bitmap image = data == null ? null : BitmapFactory.decodeFile(data.getPath());
        if (image == null) {
            finish();
            return;
        }
        StretchImageView stretch = new StretchImageView(this);
        stretch.setStretchImage(image);
        StretchVerticalImageView stretchVertical = new StretchVerticalImageView(this);
        stretchVertical.setStretchImage(image);

        RelativeLayout textArea = new RelativeLayout(this);
        final TextArtView box = new TextArtView(this);
        box.setoncloselistner(new TextArtView.onclose() {
            public void close() {
            }
        });
        textArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                box.disableAll();
            }
        });
        textArea.addView(box);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes the column split its whole height equally among the three
        // children, whatever they would measure themselves at.
        column.addView(stretch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(stretchVertical, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(textArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(column);
    }
}
