/*
 * Shows a bitmap centred in the view with two draggable handles that mark a horizontal band, and
 * stretches that band vertically by a percentage. setStretchImage resets state and calls init,
 * which loads the handle images and, 300 ms later, places the handles on the band that the first
 * draw sets up; that first draw also fits the image once and cuts it into upper, middle and lower
 * pieces. Touch events slide the handles vertically within the image, and when the gesture ends
 * the pieces are recut at the handle centres. setStretchProgress scales the middle piece, stacks
 * the three pieces into a new bitmap that replaces the displayed one, and moves the handles to the
 * new seams. Drawing, cutting and dragging all share the cx and cy offsets to convert between view
 * rows and bitmap rows.
 */
package com.custom;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BaiFengtao.BeautyCameraMakeup.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StretchImageView extends View {

    /**
     * Both callbacks come from onTouchEvent on the UI thread; the listener is optional and is
     * null-checked before each call.
     */
    public interface OnCustomEventListener {
        // Called when a drag handle is touched and when the drag finishes
        public void onEvent();
        /**
         * Fired on every ACTION_UP or ACTION_CANCEL after the pieces are recut, even when no
         * handle was pressed during the gesture.
         */
        public void onEventFinish();
    }

    // Local Vars
    private Context myContext;
    /**
     * Matches the -1 that List.indexOf returns for a miss, so the same value serves the hit test
     * and the active-list checks.
     */
    private final int INVALID_INDEX = -1;
    /**
     * Only a capacity hint for the active lists; the handle count comes from the two rects that
     * init posts.
     */
    private final int mTotalItems = 2;

    //for image
    private float mAngle;
    /**
     * The bitmap being displayed; after a stretch it is replaced by the stacked result, and later
     * cuts are taken from that.
     */
    private Bitmap OriginalBitmap;
    public boolean isFirstTimeLoad = true;

    //For stretching image functionality===================================
    Bitmap upperBitmap;
    /**
     * Together with upperBitmap and middleBitmap, these are the pieces above, inside and below the
     * band; every stretch scales middleBitmap.
     */
    Bitmap downBitmap;
    Bitmap middleBitmap;
    public boolean isFirstTimeCrop = true;

    /**
     * Default split in view rows: flot is above the band, scale is the band and dst is below it.
     * left is the image's left edge in view x, while right works out to twice w/2 (800 for an 800-
     * or 801-wide image), so scale.right + cx is the image's right edge in view x.
     */
    Rect dst = new Rect();
    Rect flot = new Rect();
    Rect scale = new Rect();

    /**
     * The same split in bitmap rows, cut at the handle centres when a gesture ends.
     */
    Rect cropDst = new Rect();
    Rect cropFlot = new Rect();
    Rect cropScale = new Rect();
    /**
     * Reused on every draw for the shaded band, so drawing the band allocates no Rect.
     */
    Rect notifyRect = new Rect();

    /**
     * increamentedHeight is the extra row count added to the middle piece; percentLive is the last
     * progress value passed in.
     */
    int increamentedHeight;
    int percentLive;
    int lastIncreament;
    //=======================================================================

    //For Move Using Lines
    private int mWidth;
    private int mHeight;
    /**
     * Parallel lists: the handle at index i of mActiveRects is dragged relative to the point at
     * index i of mActiveDragPoints.
     */
    private ArrayList<Rect> mActiveRects;
    private ArrayList<Point> mActiveDragPoints;
    /**
     * The two handle rects in view coordinates, each 2*ARROW_PX square and centred on its band
     * edge; which one is upper is decided by comparing tops each time, so the handles may cross.
     */
    private ArrayList<Rect> mItemsCollection;
    private Paint mPaint;
    Bitmap tempMiddleBitmap;
    /*Horizontal Moving Line*/
    Bitmap lineFirst;
    Bitmap lineSecond;
    /**
     * Half a handle's side; rect.top + ARROW_PX is the centre row, which is the band edge the
     * handle marks.
     */
    private int ARROW_PX = 50;
    // CONSTANT STRING FOR NOTIFY STRETCH AREA
    private String notifyText = "Stretchable Area";

    /**
     * Set by a press on a handle and cleared when the gesture ends; while it is set, the band is
     * shaded and labelled.
     */
    private boolean isMoving = false;
    private Paint rectBackPaint;
    private Paint rectTextPaint;

    // Events Listener
    OnCustomEventListener mListener;


    /**
     * Each constructor only keeps the context; nothing is drawn or dragged until setStretchImage
     * supplies a bitmap through init.
     */
    public StretchImageView(Context context) {
        super(context);
        myContext =context;
    }

    public StretchImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        myContext =context;
    }

    public StretchImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        myContext =context;
    }

    /**
     * Creates the lists and paints that drawing and touch handling rely on, so it must run before
     * a bitmap is drawn; setStretchImage calls it after resetting state.
     */
    public void init(Context context, Bitmap originalB) {
        //assign to 20dp for moving functonality
        ARROW_PX = dpToPx(context, 20);
        //------------------------------------
        mActiveRects = new ArrayList<Rect>(mTotalItems);
        mActiveDragPoints = new ArrayList<Point>(mTotalItems);
        mItemsCollection = new ArrayList<Rect>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPaint.setColor(context.getColor(android.R.color.transparent));
        } else {
            mPaint.setColor(getResources().getColor(android.R.color.transparent));
        }

        rectBackPaint =new Paint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rectBackPaint.setColor(context.getColor(R.color.blue_trans));
        } else {
            rectBackPaint.setColor(context.getResources().getColor(R.color.blue_trans));
        }
        rectBackPaint.setStyle(Paint.Style.FILL);

        rectTextPaint =new Paint();
        rectTextPaint.setColor(Color.WHITE);
        rectTextPaint.setTextSize(dpToPx(context, 10));
        rectTextPaint.setTextAlign(Paint.Align.CENTER);

        try {

            AssetManager am = context.getAssets();
            InputStream is1 = am.open("up.png");
            InputStream is2 = am.open("down.png");
            // Reached only after both assets open; if either open throws, the catch skips this and
            // the view keeps whatever bitmap it already had.
            OriginalBitmap=originalB;
            // down.png becomes lineFirst, which drawHorizontalLines places on the upper handle,
            // and up.png goes on the lower one.
            lineFirst=BitmapFactory.decodeStream(is2);
            lineSecond=BitmapFactory.decodeStream(is1);
            is1.close();
            is2.close();

        } catch (IOException e) {
        }
        // The handles are built from scale and cx as they stand when this runs, not when init is
        // called, so they pick up the bounds the first draw sets if it happens within the 300 ms.
        // Each handle ends at the image's right edge, scale.right + cx; with ARROW_PX 40 and that
        // edge at 940, both handles span x 860 to 940.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Place the two drag handles on the top and bottom edges of the stretchable area
                Rect mObjectRect1 = new Rect(scale.right+cx-(ARROW_PX+ARROW_PX), scale.top-ARROW_PX, scale.right+cx, scale.top+ARROW_PX);
                mItemsCollection.add(mObjectRect1);

                Rect mObjectRect2 = new Rect(scale.right+cx-(ARROW_PX+ARROW_PX), scale.bottom-ARROW_PX, scale.right+cx, scale.bottom+ARROW_PX);
                mItemsCollection.add(mObjectRect2);
                invalidate();
            }
        },300);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBitmap(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the mode, so wrap_content fills the size the parent
        // offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Fits the image on the first draw, recomputes the centring offsets from the bitmap's current
     * size on every draw, builds the default band once per image, then draws the bitmap at (cx,
     * cy) with the handles on top.
     */
    private void drawBitmap(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            canvas.drawColor(getResources().getColor(android.R.color.transparent));
        }

        // Nothing to draw until an image is set.
        if (OriginalBitmap == null) return;

        int cxx= 0;
        int cyy= 0;
        if (OriginalBitmap != null) {
            // Only the first draw of an image resizes it, so a stacked, stretched bitmap is never
            // refit; it can grow past the view, and cy then goes negative.
            OriginalBitmap= scaleCenterInside(OriginalBitmap, mHeight, mWidth);
            // This centres the image in the view. For a 1080-wide view and an 800-wide bitmap, cx
            // = floor(540 - 400) = 140. Rounded up below only where that is the midpoint's offset,
            // as the bounds are taken from the midpoint.
            cx = (int) Math.floor(mWidth / 2.0f - (OriginalBitmap.getWidth()) / 2.0f);
            cy = (int) Math.floor(mHeight / 2.0f - (OriginalBitmap.getHeight()) / 2.0f);
        }
        midX = mWidth >> 1;
        midY = mHeight >> 1;

        cxx =midX-OriginalBitmap.getWidth()/2;
        cyy =midY-OriginalBitmap.getHeight()/2;

        // Combined with the floor above, this leaves cx equal to midX - width/2 in whole pixels
        // for every parity of view and bitmap size. For example, with 1080 and 801, floor(139.5)
        // gives 139, cxx is 140, and ceil then gives 140. defaultConfigureBounds and
        // restoreProcessBitmap rely on this same integer offset.
        if(cxx != cx){
            cx = (int) Math.ceil(mWidth / 2.0f - (OriginalBitmap.getWidth()) / 2.0f);
        }

        if(cyy != cy){
            cy = (int) Math.ceil(mHeight / 2.0f - (OriginalBitmap.getHeight()) / 2.0f);
        }


        // An all-zero scale means the bounds have not been set yet, so the default split runs only
        // on the first draw of each image.
        if (scale.left == 0 && scale.top == 0 && scale.right == 0 && scale.bottom == 0) {
            // Uses the view centre rather than cx, so the band is the middle half of the image
            // around the centre row: with midY 960 and a 1000-tall image it spans rows 710 to
            // 1210.
            defaultConfigureBounds(midX, midY, OriginalBitmap.getWidth(), OriginalBitmap.getHeight());
        }

        if (mAngle > 0)
            canvas.rotate(mAngle, mWidth >> 1, mHeight >> 1);

        canvas.drawBitmap(OriginalBitmap, cx, cy, null);
        drawHorizontalLines(canvas);
    }

    /**
     * Expects exactly two handles, because each is compared with the other; an empty list draws
     * nothing, which covers the 300 ms before init adds them.
     */
    private void drawHorizontalLines(Canvas canvas) {
        drawNotificationText(canvas);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(4);
        for (int i = 0; i < mItemsCollection.size(); i++) {
            Rect rect = mItemsCollection.get(i);
            Rect rect2 = null;

            if (i == 0) {
                rect2 = mItemsCollection.get(i + 1);
            } else {
                rect2 = mItemsCollection.get(i - 1);
            }

            // The upper handle gets lineFirst and the lower one gets lineSecond. Each line runs
            // along the handle's centre row, from the image's left edge to the handle's right
            // edge.
            if (rect.top < rect2.top) {
                //draw first line
                canvas.drawLine(scale.left, rect.top + ARROW_PX, rect.right, rect.top + ARROW_PX, p);
                canvas.drawBitmap(lineFirst, null, rect, null);
            } else {
                //draw second line
                canvas.drawLine(scale.left, rect.top + ARROW_PX, rect.right, rect.top + ARROW_PX, p);
                canvas.drawBitmap(lineSecond, null, rect, null);
            }
        }
    }

    private void drawNotificationText(Canvas canvas){
        if (isMoving) {
            Rect rect = mItemsCollection.get(0);
            Rect rect2 = mItemsCollection.get(1);

            // The band runs between the two centre rows, rect.top + ARROW_PX and rect2.bottom -
            // ARROW_PX, whichever handle is upper.
            if(rect.top < rect2.top)
                notifyRect.set(scale.left, rect.top + ARROW_PX, rect2.right, rect2.bottom - ARROW_PX);
            else
                notifyRect.set(scale.left, rect2.top + ARROW_PX, rect.right, rect.bottom - ARROW_PX);

            canvas.drawRect(notifyRect, rectBackPaint);
            // The label is drawn only when the band is taller than two thirds of ARROW_PX; with
            // ARROW_PX 40 that means more than 27 px (40 - 13).
            if((notifyRect.bottom - notifyRect.top) > (ARROW_PX-(ARROW_PX/3))){
                int cw = (notifyRect.right - notifyRect.left) / 2;
                int ch = (notifyRect.bottom - notifyRect.top) / 2;

                // The band's middle row is used as the text baseline, so the label sits just above
                // the centre.
                canvas.drawText(notifyText,notifyRect.left + cw,notifyRect.top + ch,rectTextPaint);
            }
        }
    }

    /**
     * Only the first call for an image can resize; every later call returns the same bitmap
     * unchanged. The image is kept as is if it fits within 90% of the view on both axes. With a
     * 800x1000 view, that means at most 720 wide and 900 tall.
     */
    private Bitmap scaleCenterInside(Bitmap img, int maxHeight, int maxWidth) {
        int originalWidth = img.getWidth();
        int originalHeight = img.getHeight();

        if (isFirstTimeLoad) {
            // The margins are 10% of each side in integer pixels, for example 192 for a height of
            // 1920.
            int margin = 10 * (maxHeight)/100;
            int margin2 = 10 * (maxWidth)/100;

            if((originalHeight <= (maxHeight-(margin))) && (originalWidth <= (maxWidth-(margin2)))){
                isFirstTimeLoad =false;
                return img;
            }else{
                int newWidth =0;
                int newHeight =0;
                float scaleWH=(float) maxWidth / (float) maxHeight;
                float scaleOiWH=(float) originalWidth / (float) originalHeight;
                // When the view is relatively wider than the image, height drives the fit and both
                // sides are then cut to 80%: a 500x2000 image in a 1080x1920 view becomes
                // 480x1920, then 384x1536. Otherwise the width fills the view with no margin, so
                // 2000x2000 becomes 1080x1080.
                if(scaleWH > scaleOiWH){
                    newWidth = (originalWidth * maxHeight) / originalHeight;
                    newHeight = maxHeight;
                    newHeight = newHeight - (20 * newHeight /100);
                    newWidth = newWidth - (20 * newWidth /100);
                }else{
                    newHeight = (originalHeight * maxWidth) / originalWidth;
                    newWidth = maxWidth;
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(img, newWidth, newHeight, false);
                isFirstTimeLoad =false;
                return scaledBitmap;
            }
        }else{
            isFirstTimeLoad =false;
            return img;
        }
    }

    int cx,cy ;
    /**
     * Recuts the three pieces at the handles' centre rows, converted to bitmap rows by subtracting
     * cy; centerX and w only feed the width r. For example, with cy 460 and centres at 810 and
     * 1110 in a 1000-tall image, the pieces are rows 0-350, 350-650 and 650-1000.
     */
    private void configureBounds(int centerX, int centerY, int w, int h) {
        int r = centerX + (int) Math.floor(w / 2) - cx;
        // The lower piece runs to the image's last row; centring an odd height would drop one.
        int b = h;

        // The size check only skips the cut before init's delayed post has added the handles; once
        // present, both are read.
        if (mItemsCollection.size() > 0) {
            Rect rect1 = mItemsCollection.get(0);
            Rect rect2 = mItemsCollection.get(1);

            // The one-row nudge keeps the middle piece from having zero height, which createBitmap
            // rejects; Math.abs in cropBitmapAfterScale covers the case where the nudge leaves
            // that piece's bottom above its top.
            if (rect1.bottom == rect2.bottom) {
                rect2.bottom += 1;
            }

            //if rect1 is above
            if (rect1.top < rect2.top) {
                cropFlot.set(0, 0, rect1.right - cx, rect1.bottom - ARROW_PX - cy);
                cropScale.set(0, rect1.bottom - ARROW_PX - cy, rect2.right - cx, rect2.bottom - ARROW_PX - cy);
                cropDst.set(0, rect2.bottom - ARROW_PX - cy, r, b);
            } else {
                //if rect2 is above
                cropFlot.set(0, 0, rect2.right - cx, rect2.bottom - ARROW_PX - cy);
                cropScale.set(0, rect2.bottom - ARROW_PX - cy, rect1.right - cx, rect1.bottom - ARROW_PX - cy);
                cropDst.set(0, rect1.bottom - ARROW_PX - cy, r, b);
            }
            cropBitmapAfterScale();
        }
    }
    int midX;
    int midY;
    private void defaultConfigureBounds(int centerX, int centerY, int w, int h) {
        int l = centerX - (int) Math.floor(w / 2);
        int t = centerY - (int) Math.floor(h / 2);
        int r = centerX + (int) Math.floor(w / 2)-cx;
        int b = centerY + (int) Math.floor(h / 2)-cy;

        flot.set(l, t, r, centerY - (int) Math.floor(h / 4));
        scale.set(l, centerY - (int) Math.floor(h / 4), r, centerY + (int) Math.floor(h / 4));
        dst.set(l, centerY + (int) Math.floor(h / 4), r, b);


    // The first crop happens only once for each image; later crops come from configureBounds after
    // a drag ends.
    if(isFirstTimeCrop) {
        cropBitmap();
        isFirstTimeCrop = false;
    }}


    /**
     * Makes the first cut of an image. With no earlier pieces, t and scaleBitmapHeight stay 0, so
     * a 1000-tall image at cy 460 with the default band gives rows 0-250, 250-750 and 750-1000,
     * each flot.right wide.
     */
    private void cropBitmap(){
        int t =0;
        int scaleBitmapHeight =0;
        if(upperBitmap != null){
            t=(flot.bottom-cy)-upperBitmap.getHeight();
        }
        if(downBitmap != null){
            scaleBitmapHeight=(flot.bottom-cy)-upperBitmap.getHeight();
        }
        //image,x,y,with,height
        upperBitmap = Bitmap.createBitmap(OriginalBitmap, flot.left-cx, 0,flot.right, (flot.bottom-cy)-t);
        middleBitmap = Bitmap.createBitmap(OriginalBitmap, scale.left-cx, (scale.top-cy)-t,scale.right, (scale.bottom-cy)-((scale.top-cy)-t)+scaleBitmapHeight);
        downBitmap = Bitmap.createBitmap(OriginalBitmap, dst.left-cx, (dst.top-cy)+scaleBitmapHeight,dst.right, dst.bottom-(dst.top-cy+scaleBitmapHeight));
    }

    /**
     * Passes right and bottom as the width and height arguments, which holds because all three
     * rects start at x 0 and cropFlot starts at row 0.
     */
    private void cropBitmapAfterScale(){

        upperBitmap = Bitmap.createBitmap(OriginalBitmap,cropFlot.left,cropFlot.top,cropFlot.right,cropFlot.bottom);
        middleBitmap = Bitmap.createBitmap(OriginalBitmap, cropScale.left, cropScale.top,cropScale.right, Math.abs(cropScale.bottom-cropScale.top));
        downBitmap = Bitmap.createBitmap(OriginalBitmap, cropDst.left, cropDst.top,cropDst.right, cropDst.bottom-cropDst.top);
    }

    /**
     * Always scales the unstretched middleBitmap, so successive progress values replace each other
     * rather than compound: 50 then 80 on a 300-row piece give 450 and then 540 rows. Only after a
     * drag recuts the pieces from the stacked bitmap does the next stretch build on the earlier
     * one.
     */
    private void stretchBitmap(int iValue){
        percentLive=iValue;
        increamentedHeight=(middleBitmap.getHeight()*iValue)/100;
        int newHeight=increamentedHeight+middleBitmap.getHeight();
        tempMiddleBitmap=getResizedBitmapWithoutRecycle(middleBitmap, middleBitmap.getWidth(), newHeight);
    }


    /**
     * Scales with a Matrix and filtering off; createBitmap may return origImg itself when the
     * scale is 1, as with progress 0, which is why restoreProcessBitmap compares the two before
     * recycling.
     */
    public Bitmap getResizedBitmapWithoutRecycle(Bitmap origImg, int reqW, int reqH) {
        int w = origImg.getWidth();
        int h = origImg.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float) reqW / w, (float) reqH / h);
        return origImg.createBitmap(origImg, 0, 0, w, h, matrix, false);
    }

    /**
     * Stacks the upper, stretched middle and lower pieces top to bottom in a new ARGB_8888 bitmap
     * as wide as the widest piece. The three cut pieces are kept, so the next stretch still starts
     * from them.
     */
    private void restoreProcessBitmap(){

        int width = upperBitmap.getWidth() > tempMiddleBitmap.getWidth() ? upperBitmap.getWidth() : tempMiddleBitmap.getWidth();
        width = downBitmap.getWidth() > width ? downBitmap.getWidth(): width;
        int height = upperBitmap.getHeight() + tempMiddleBitmap.getHeight() + downBitmap.getHeight();
        Bitmap combineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(combineBitmap);
        c.drawColor(Color.TRANSPARENT);
        c.drawBitmap(upperBitmap, 0, 0, null);
        c.drawBitmap(tempMiddleBitmap, 0, upperBitmap.getHeight(), null);
        c.drawBitmap(downBitmap, 0, upperBitmap.getHeight() + tempMiddleBitmap.getHeight(), null);
        // The next draw centres the taller image, so the handles take the offset it will use.
        cy = midY - height / 2;
        for (int i = 0; i < mItemsCollection.size(); i++) {
            Rect rect = mItemsCollection.get(i);
            Rect rect2 = null;

            if (i == 0) {
                rect2 = mItemsCollection.get(i + 1);
            } else {
                rect2 = mItemsCollection.get(i - 1);
            }

            // With an upper piece of 250 rows and a middle stretched to 750, the handle centres
            // land at cy + 250 and cy + 1000.
            if (rect.top < rect2.top) {
                // upper handle sits on the top edge of the stretched part
                rect.top = cy + upperBitmap.getHeight() - ARROW_PX;
                rect.bottom = cy + upperBitmap.getHeight() + ARROW_PX;
            } else {
                // lower handle sits on the bottom edge of the stretched part
                rect.top = cy + (upperBitmap.getHeight() + tempMiddleBitmap.getHeight()) - ARROW_PX;
                rect.bottom = cy + (upperBitmap.getHeight() + tempMiddleBitmap.getHeight()) + ARROW_PX;
            }
        }
        lastIncreament=percentLive;
        // The stretched copy has already been drawn into combineBitmap, so it is no longer needed
        // here, unless the resize handed back the middle piece itself.
        if (tempMiddleBitmap != middleBitmap)
            tempMiddleBitmap.recycle();
        OriginalBitmap =combineBitmap;
    }

    /**
     * Progress is a percentage of the middle piece's height. The stretch must come first so that
     * tempMiddleBitmap exists for restoreProcessBitmap, and it needs middleBitmap, which only
     * exists after the image has been drawn once.
     */
    public void setStretchProgress(int progress){
        stretchBitmap(progress);
        restoreProcessBitmap();
        invalidate();
    }



    //Below code for Move Lines of stretch area
    private int getIntersectionRectIndex(Point point) {
        // Returns the first handle whose rect holds the point, with the right and bottom edges
        // excluded, or INVALID_INDEX when none does.
        int index = INVALID_INDEX;

        for (Rect r : mItemsCollection) {
            if (r.contains(point.x, point.y)) {
                index = mItemsCollection.indexOf(r);
                break;
            }
        }

        return index;
    }

    /**
     * Moves the handle vertically only, by the change in y since the stored point, and on success
     * makes the current point the stored one.
     */
    private void moveRect(Point activePoint, Point bitmapPoint, Rect r) {
        int _yDelta = activePoint.y - bitmapPoint.y;


        // A move is accepted only if the whole handle stays within the image's rows, so each
        // centre stays at least ARROW_PX inside the image and the upper and lower pieces are never
        // empty. A rejected move keeps the old stored point, so the next delta is measured from
        // the last accepted position.
        if (((r.top +_yDelta) >= cy) &&
                ((r.bottom + _yDelta) <= (cy+ OriginalBitmap.getHeight()))) {


            r.set(r.left,
                    r.top + _yDelta,
                    r.right,
                    r.bottom + _yDelta);

            //set current event point in original place
            mActiveDragPoints.set(mActiveDragPoints.indexOf(bitmapPoint), activePoint);

        }
    }

    /**
     * Presses grab handles, moves drag them, and lifting a finger releases its handle; the end of
     * the gesture recuts the pieces from the final handle rows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // No handles before an image is set.
        if (OriginalBitmap == null) return true;
        int action = motionEvent.getActionMasked();
        int pointerIndex = motionEvent.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Point p = new Point((int) motionEvent.getX(), (int) motionEvent.getY());

                lookForIntersection(p);
                break;
            }
            // A second finger can grab the other handle; pointerIndex selects the finger that just
            // went down.
            case MotionEvent.ACTION_POINTER_DOWN: {
                Point p = new Point((int) motionEvent.getX(pointerIndex), (int) motionEvent.getY(pointerIndex));

                lookForIntersection(p);
            }
                break;
            // Pairs the i-th active handle with pointer index i, so handles follow fingers in the
            // order they were grabbed. A pointer index the event lacks makes getX throw; the catch
            // skips that handle without advancing dragIndex.
            case MotionEvent.ACTION_MOVE: {
                int dragIndex = 0;
                for (Rect r : mActiveRects) {
                    try {
                        Point dragPoint = new Point((int) motionEvent.getX(dragIndex), (int) motionEvent.getY(dragIndex));
                        moveRect(dragPoint, mActiveDragPoints.get(dragIndex), r);
                        dragIndex++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                Point dragPoint = new Point((int) motionEvent.getX(pointerIndex), (int) motionEvent.getY(pointerIndex));
                int index = getIntersectionRectIndex(dragPoint);

                // Only a handle that is being dragged is let go.
                if (index != INVALID_INDEX && mActiveRects.contains(mItemsCollection.get(index))) {
                    Rect r = mItemsCollection.get(index);

                    // The stored point is removed first because its index is looked up in
                    // mActiveRects, which the next line changes.
                    mActiveDragPoints.remove(mActiveRects.indexOf(r));
                    mActiveRects.remove(r);
                }
                break;
            }
            // Every lift or cancel recuts the pieces and notifies the listener, even if no handle
            // was pressed during the gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                isMoving=false;
                invalidate();
                configureBounds(midX, midY, OriginalBitmap.getWidth(), OriginalBitmap.getHeight());
                // Calling removeAll with the list itself empties it.
                mActiveDragPoints.removeAll(mActiveDragPoints);
                mActiveRects.removeAll(mActiveRects);

                if(mListener !=null)
                    mListener.onEventFinish();
                break;
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void lookForIntersection(Point p) {
        /*
        Loop through all available rectangles and find if any of them has
        been touched. If they were then add that rect to mActiveRects list
        and save current event position.
         */
        int index = getIntersectionRectIndex(p);

        if (index != INVALID_INDEX) {


            // The listener hears every press that lands on a handle, including one on a handle
            // already being dragged.
            if(mListener !=null)
                mListener.onEvent();

            isMoving=true;

            Rect r = mItemsCollection.get(index);

            //active rect not already in list?
            if (mActiveRects.indexOf(r) == INVALID_INDEX) {
                //add this rectangle in this active list
                mActiveDragPoints.add(p);
                // The press point becomes the reference that moveRect measures the first delta
                // from.
                mActiveRects.add(mItemsCollection.get(index));
            }
        }
    }

    /**
     * Resetting the offsets, the fit, the band and the pieces makes the next draw fit, centre and
     * cut the new bitmap afresh. A null bitmap is ignored.
     */
    public void setStretchImage(Bitmap bitmap) {
        if (bitmap != null ) {
            cx=0;
            cy=0;
            isFirstTimeLoad = true;
            isFirstTimeCrop = true;
            scale.setEmpty();
            upperBitmap = null;
            downBitmap = null;
            // init starts fresh handle lists and posts two new handles, so the previous image's
            // handles are dropped.
            init(myContext,bitmap);
        }
    }

    //convert dp into px
    public int dpToPx(Context context, int dp) {
        // Converts using the screen's horizontal xdpi divided by 160: at 320 xdpi, 20 dp gives 40
        // px.
        float density = context.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (density / 160));
    }

    /**
     * Returns the displayed bitmap itself, with any stretch applied, rather than a copy.
     */
    public Bitmap saveImage(){
        return OriginalBitmap;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setCustomEventListener(OnCustomEventListener mCustomEventListener){
        mListener=mCustomEventListener;
    }
}
