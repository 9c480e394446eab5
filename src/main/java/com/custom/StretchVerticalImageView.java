/*
 * Lets the user widen the vertical band of a bitmap that lies between two draggable handles, and
 * hands back the result. After init or setStretchImage, the first draw fits the image to the view
 * once and splits it into left, middle and right slices, and a delayed task then places the two
 * handles on the slice borders. Dragging moves the handles sideways within the image, and
 * releasing re-cuts the three slices at the handle centres. setStretchProgress widens only the
 * middle slice by a percentage, joins the three slices into a new image that replaces the drawn
 * one, and moves the handles to the new borders. A touch-down on a handle and every touch release
 * are reported through the optional listener.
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

/**
 * Shows a bitmap with two draggable vertical handles. The band between the handles is stretched
 * horizontally by setStretchProgress. Until setStretchImage or init gives it an image, it draws
 * nothing.
 */
public class StretchVerticalImageView extends View {


    /**
     * Equals what ArrayList.indexOf returns when nothing is found, so handle hits and list lookups
     * share one "none" value.
     */
    private final int INVALID_INDEX = -1;
    /**
     * These three hold the left, middle and right vertical slices cut from OriginalBitmap; only
     * the middle one is ever resized.
     */
    Bitmap upperBitmap;
    Bitmap middleBitmap;
    /**
     * The middle slice after the latest stretch; it is recycled once it has been joined into the
     * new image.
     */
    Bitmap tempMiddleBitmap;
    Bitmap downBitmap;
    /**
     * The view size, set from onMeasure and onSizeChanged and used to fit and centre the image.
     */
    private int mWidth;
    private int mHeight;

    /**
     * The first fit or first cut of an image clears these, and setStretchImage sets them again, so
     * each step runs once per image.
     */
    public boolean isFirstTimeLoad = true;
    public boolean isFirstTimeCrop = true;
    /**
     * The image that is drawn, cut and saved; setStretchProgress replaces it with the joined,
     * stretched result.
     */
    private Bitmap OriginalBitmap;

    private final int mTotalItems = 2;

    /**
     * Runs parallel to mActiveRects: entry n is the last accepted touch position for held handle
     * n, and each move is measured from it.
     */
    private ArrayList<Point> mActiveDragPoints;
    private Paint rectBackPaint;
    private Paint rectTextPaint;
    /**
     * The two handle squares in view coordinates, each centred horizontally on a slice border; the
     * list stays empty until the delayed task in init runs.
     */
    private ArrayList<Rect> mItemsCollection;
    /**
     * The handles currently held by a pointer. These are the same Rect objects as in
     * mItemsCollection, so moving one moves the drawn handle.
     */
    private ArrayList<Rect> mActiveRects;
    private Paint mPaint;
    private float mAngle;
    private Context myContext;
    Bitmap lineFirst;
    Bitmap lineSecond;

    /**
     * The image's top-left offset inside the view; subtracting these turns view coordinates into
     * image coordinates.
     */
    int cx, cy;
    int midX;
    int midY;

    /**
     * The default left (flot), middle (scale) and right (dst) regions from defaultConfigureBounds.
     * Their left and top are view coordinates, while their bottoms hold image-space heights.
     */
    Rect dst = new Rect();
    Rect flot = new Rect();
    Rect scale = new Rect();
    /**
     * The same three regions in image coordinates after a release, used to cut the slices.
     */
    Rect cropDst = new Rect();
    Rect cropFlot = new Rect();
    Rect cropScale = new Rect();
    /**
     * Reused for the shaded band between the handles while one is held.
     */
    Rect notifyRect = new Rect();

    int increamentedWidth = 0;
    int percentLive = 0;
    int lastIncreament = 0;
    /**
     * Half the side of a handle square, which init resets to 20 dp; a handle's centre x is
     * therefore right - ARROW_PX.
     */
    private int ARROW_PX = 50;

    private String notifyText = "Stretchable Area";
    /**
     * Set by a touch-down on a handle and cleared on release; while it is set, the band and its
     * label are drawn.
     */
    private boolean isMoving = false;

    public StretchVerticalImageView(Context context) {
        super(context);
        myContext = context;
    }

    public StretchVerticalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
    }

    public StretchVerticalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        myContext = context;
    }

    /**
     * Sets up the paints and handle images, stores the image and schedules handle placement.
     * Calling it again recreates the handle and active lists, so earlier handles and any drag in
     * progress are dropped.
     */
    public void init(Context context, Bitmap originalBitmap) {

        ARROW_PX = dpToPx(context, 20);
        mActiveRects = new ArrayList<>(mTotalItems);
        mActiveDragPoints = new ArrayList<>(mTotalItems);
        mItemsCollection = new ArrayList<>();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPaint.setColor(Color.TRANSPARENT);
        } else {
            mPaint.setColor(Color.TRANSPARENT);
        }

        rectBackPaint = new Paint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The band's fill colour comes from resources; below API 23 the older
            // Resources.getColor is used.
            rectBackPaint.setColor(context.getColor(R.color.blue_trans));
        } else {
            rectBackPaint.setColor(context.getResources().getColor(R.color.blue_trans));
        }

        rectBackPaint.setStyle(Paint.Style.FILL);

        rectTextPaint = new Paint();
        rectTextPaint.setColor(Color.WHITE);
        rectTextPaint.setTextSize(dpToPx(context, 10));
        rectTextPaint.setTextAlign(Paint.Align.CENTER);

        try {
            AssetManager asm = context.getAssets();
            InputStream is = asm.open("left.png");
            InputStream is1 = asm.open("right.png");
            this.OriginalBitmap = originalBitmap;
            this.lineFirst = BitmapFactory.decodeStream(is1);
            this.lineSecond = BitmapFactory.decodeStream(is);
            is.close();
            is1.close();
        } catch (IOException e) {

        }

        // Place the two drag handles once the first layout pass has computed the bounds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: with scale from 200 to 400, flot.bottom 300 (the image height) and cy
                // 250, the first handle is centred on x 200 and spans y 550 - 2*ARROW_PX to 550,
                // so its bottom sits on the image's bottom edge. The second is centred on x 400.
                Rect first = new Rect(scale.left - ARROW_PX, flot.bottom + cy - (ARROW_PX + ARROW_PX), scale.left + ARROW_PX, flot.bottom + cy);
                mItemsCollection.add(first);
                Rect second = new Rect(scale.right - ARROW_PX, scale.bottom + cy - (ARROW_PX + ARROW_PX), scale.right + ARROW_PX, scale.bottom + cy);
                mItemsCollection.add(second);
                invalidate();
            }
        }, 300);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBitmap(canvas);
    }

    private void drawBitmap(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }

        // Before an image is set, nothing is drawn. The handle lists are also created only by
        // init, so everything below relies on init having run.
        if (OriginalBitmap == null) return;

        if (OriginalBitmap != null) {
            // This runs on every draw, but it can only rescale on the first call for an image,
            // because scaleCenterInside clears isFirstTimeLoad. Later calls return the same bitmap.
            OriginalBitmap = scaleCenterInside(OriginalBitmap, mHeight, mWidth);

            // Example: a view 601 wide and an image 400 wide give floor(100.5) = 100.
            cx = (int) Math.floor((mWidth - OriginalBitmap.getWidth()) / 2.0f);
            cy = (int) Math.floor((mHeight - OriginalBitmap.getHeight()) / 2.0f);
        }

        midX = (mWidth >> 1);
        midY = (mHeight >> 1);

        int lx = midX - (OriginalBitmap.getWidth() / 2);
        int ly = midY - (OriginalBitmap.getHeight() / 2);

        // Switching to ceil makes cx equal midX - width/2: with a view of 600 and an image of 401,
        // floor gives 99 but lx is 100, and ceil gives 100. restoreProcessBitmap uses that same
        // formula, so handles placed there line up with the drawn image.
        if (lx != cx) cx = (int) Math.ceil((mWidth - OriginalBitmap.getWidth()) / 2.0f);
        if (ly != cy) cy = (int) Math.ceil((mHeight - OriginalBitmap.getHeight()) / 2.0f);

        // An all-zero scale rect means the default thirds have not been laid out yet. This happens
        // once for each image, against the bitmap size at that moment.
        if (scale.left == 0 && scale.top == 0 && scale.right == 0 && scale.bottom == 0) {

            defaultConfigureBounds(midX, midY, OriginalBitmap.getWidth(), OriginalBitmap.getHeight());
        }

        if (mAngle > 0) {
            canvas.rotate(mAngle, mWidth >> 1, mHeight >> 1);
        }

        // The image is drawn first, so the lines and handles drawn next sit on top of it.
        canvas.drawBitmap(OriginalBitmap, cx, cy, null);

        drawVerticleLines(canvas);
    }

    /**
     * Through each handle's centre, draws a black 4 px line from the handle's bottom up to the
     * image top (scale.top), then draws the handle image. The handle further left gets lineFirst
     * and the other gets lineSecond. Before the handles exist, nothing is drawn.
     */
    private void drawVerticleLines(Canvas canvas) {
        drawNotificationText(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);

        for (int i = 0; i < mItemsCollection.size(); i++) {

            Rect first = mItemsCollection.get(i);
            Rect other = (i == 0) ? mItemsCollection.get(i + 1) : mItemsCollection.get(i - 1);

            if (first.left < other.left) {
                canvas.drawLine((first.right - ARROW_PX), first.bottom, (first.right - ARROW_PX), scale.top, paint);
                canvas.drawBitmap(lineFirst, null, first, null);
            } else {
                canvas.drawLine((first.right - ARROW_PX), first.bottom, (first.right - ARROW_PX), scale.top, paint);
                canvas.drawBitmap(lineSecond, null, first, null);
            }
        }
    }

    private void drawNotificationText(Canvas canvas) {
        if (isMoving) {
            // isMoving is only set after a touch hits a handle, which needs both handles to exist.
            Rect first = mItemsCollection.get(0);
            Rect other = mItemsCollection.get(1);

            if (first.left < other.left) {
                // The band runs from the left handle's centre to the right one's, and from the
                // image top to the handle bottom, whichever way the handles were dragged.
                notifyRect.set((first.right - ARROW_PX), scale.top, (other.right - ARROW_PX), other.bottom);
            } else {
                notifyRect.set((other.right - ARROW_PX), scale.top, (first.right - ARROW_PX), first.bottom);
            }

            canvas.drawRect(notifyRect, rectBackPaint);

            int textWidth = (int) rectTextPaint.measureText(notifyText);

            // The label is drawn only if it fits. Example: centres 200 and 400 with text 90 px
            // wide leave a band 200 wide, so the text is centred at x 300 with its baseline at the
            // band's vertical middle.
            if (notifyRect.right - notifyRect.left > textWidth) {
                int x = ((notifyRect.right - notifyRect.left) / 2);
                int y = ((notifyRect.bottom - notifyRect.top) / 2);

                canvas.drawText(notifyText, (notifyRect.left) + x, (notifyRect.top) + y, rectTextPaint);
            }
        }
    }

    /**
     * Re-cuts the three slices from the current image at the handle centres. Example: image
     * 400x300 at cx 100 and cy 250, with handle centres 250 and 420, gives columns 150 and 320, so
     * the slices are 150, 170 and 80 wide and 550 - 250 = 300 high. It does nothing before the
     * handles exist.
     */
    private void configureBounds(int midX, int midY, int w, int h) {

        // The right piece runs to the image's last column; centring an odd width would drop one.
        int dstRightRaw = w;
        // This is about the image height in image space; h / 2 is already integer division.
        int dstBottomRaw = midY + (int) Math.floor(h / 2) - cy;

        if (mItemsCollection.size() > 0) {
            Rect first = mItemsCollection.get(0);
            Rect other = mItemsCollection.get(1);

            // When the handles coincide, this keeps the middle slice at least 1 px wide, because
            // Bitmap.createBitmap rejects a zero width. It narrows the stored handle by one pixel.
            if (first.right == other.right) other.right--;

            // Handles can cross while dragged, so the one with the smaller left edge is treated as
            // the left border.
            if (first.left < other.left) {
                cropFlot.set(0, 0, first.right - ARROW_PX - (cx), first.bottom - (cy));
                cropScale.set(first.right - ARROW_PX - (cx), 0, other.right - ARROW_PX - (cx), other.bottom - (cy));
                cropDst.set(other.right - ARROW_PX - (cx), 0, dstRightRaw, dstBottomRaw);
            } else {
                cropFlot.set(0, 0, other.right - ARROW_PX - (cx), other.bottom - (cy));
                cropScale.set(other.right - ARROW_PX - (cx), 0, first.right - ARROW_PX - (cx), first.bottom - (cy));
                cropDst.set(first.right - ARROW_PX - (cx), 0, dstRightRaw, dstBottomRaw);
            }

            cropBitmapAfterScale();
        }
    }

    // Splits the image horizontally into left, middle (stretchable) and right quarters/halves
    private void defaultConfigureBounds(int midX, int midY, int w, int h) {
        // Example: bitmap 400x300 in a 600x800 view gives midX 300, midY 400, cx 100, cy 250, w
        // 200 and h 150. That sets flot to (100,250,200,300), scale to (200,250,400,300) and dst
        // to (400,250,400,300): a quarter, a half and a quarter of the width.
        w = w / 2;
        h = h / 2;

        int flotLeftRaw = midX - (int) Math.floor(w);
        int flotTopRaw = midY - (int) Math.floor(h);
        // These are image-space edges, about the image width and height, while the lefts and tops
        // stay in view coordinates.
        int dstRightRaw = midX + (int) Math.floor(w) - cx;
        int dstBottomRaw = midY + (int) Math.floor(h) - cy;

        flot.set(flotLeftRaw, flotTopRaw, midX - (int) Math.floor(w / 2), dstBottomRaw);
        scale.set(midX - (int) Math.floor(w / 2), flotTopRaw, midX + (int) Math.floor(w / 2), dstBottomRaw);
        dst.set(midX + (int) Math.floor(w / 2), flotTopRaw, dstRightRaw, dstBottomRaw);

        if (isFirstTimeCrop) {
            cropBitmap();
            isFirstTimeCrop = false;
        }
    }

    /**
     * Subtracts cx and cy to turn the default regions into image coordinates and uses their
     * bottoms as heights. With both losses at 0, the example above cuts columns 0-100, 100-300 and
     * 300-400, each 300 high. For a new image both bitmaps are null, since setStretchImage clears
     * them.
     */
    private void cropBitmap() {
        int upperBitLoss = 0;
        int dwonBitLoss = 0;

        if (upperBitmap != null)
            upperBitLoss = flot.right - cx - upperBitmap.getWidth();

        if (downBitmap != null)
            dwonBitLoss = flot.right - cx - upperBitmap.getWidth();

        upperBitmap = Bitmap.createBitmap(OriginalBitmap, flot.left - cx, 0, (flot.right - cx) - upperBitLoss, flot.bottom);
        middleBitmap = Bitmap.createBitmap(OriginalBitmap, scale.left - cx - upperBitLoss, scale.top - cy, (scale.right - cx - (scale.left - cx)) - upperBitLoss + dwonBitLoss, scale.bottom);
        downBitmap = Bitmap.createBitmap(OriginalBitmap, (dst.left - cx + dwonBitLoss), dst.top - cy, (dst.right - (dst.left - cx + dwonBitLoss)), dst.bottom);
    }

    /**
     * Fits the image once per image. If it exceeds 90% of the view in either dimension, it is
     * scaled to the limiting side of the view. Later calls return img unchanged.
     */
    private Bitmap scaleCenterInside(Bitmap img, int boundHeight, int boundWidth) {
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        int newWidth = imgWidth;
        int newHeight = imgHeight;

        if (isFirstTimeLoad) {
            int offsetheight = (boundHeight * 10 / 100);
            int offsetWidth = (boundWidth * 10 / 100);

            if (imgHeight > boundHeight - offsetheight || imgWidth > boundWidth - offsetWidth) {
                float viewAspectRatio = ((float) boundWidth) / boundHeight;
                float imageAspectRatio = ((float) imgWidth) / imgHeight;
                // Example with a 1000x2000 view: a 3000x2000 image is width-limited and becomes
                // 1000x666. A 1000x4000 image is height-limited and becomes 500x2000, then
                // 400x1600.
                if (viewAspectRatio > imageAspectRatio) {
                    newHeight = boundHeight;
                    newWidth = (newHeight * imgWidth) / imgHeight;
                    // Only the height-limited path shrinks a further 20% on both axes.
                    newWidth -= (newWidth * 20) / 100;
                    newHeight -= (newHeight * 20) / 100;
                } else {
                    newWidth = boundWidth;
                    newHeight = (newWidth * imgHeight) / imgWidth;
                }
                isFirstTimeLoad = false;
                return Bitmap.createScaledBitmap(img, newWidth, newHeight, false);
            } else {
                isFirstTimeLoad = false;
                return img;
            }
        } else {
            isFirstTimeLoad = false;
            return img;
        }
    }

    private void cropBitmapAfterScale() {
        // cropFlot.left is 0, so its right edge is also the slice width.
        upperBitmap = Bitmap.createBitmap(OriginalBitmap, cropFlot.left, cropFlot.top, cropFlot.right, cropFlot.bottom);
        middleBitmap = Bitmap.createBitmap(OriginalBitmap, cropScale.left, cropScale.top, cropScale.right - cropScale.left, cropScale.bottom);
        downBitmap = Bitmap.createBitmap(OriginalBitmap, cropDst.left, cropDst.top, (cropDst.right - cropDst.left), cropDst.bottom);
    }

    private void stretchBitmap(int i) {

        percentLive = i;
        // The stretch is a percentage of the middle slice's width. Example: width 200 at i=50
        // adds 100, for a new width of 300. middleBitmap is only re-cut on touch
        // release, so repeated calls scale the same slice rather than compounding.
        increamentedWidth = (middleBitmap.getWidth() * percentLive) / 100;

        int newWidth = middleBitmap.getWidth() + increamentedWidth;
        tempMiddleBitmap = getResizedBitmapWithoutRecycle(middleBitmap, newWidth, middleBitmap.getHeight());
    }

    /**
     * Scales bm by separate x and y factors through a Matrix, leaving bm itself in place for later
     * calls. Example: width 200 to 300 gives an x factor of 1.5, and the unchanged height gives 1.
     */
    public Bitmap getResizedBitmapWithoutRecycle(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    // Joins the three slices back into one bitmap and moves the handles to the new slice borders
    private void restoreProcessBitmap() {

        // The joined image is as tall as the tallest slice and as wide as all three together.
        // Example: 100 + 300 + 100 = 500.
        int h = upperBitmap.getHeight() > tempMiddleBitmap.getHeight() ? upperBitmap.getHeight() : tempMiddleBitmap.getHeight();
        h = downBitmap.getHeight() > h ? downBitmap.getHeight() : h;
        Bitmap m = Bitmap.createBitmap(upperBitmap.getWidth() + tempMiddleBitmap.getWidth() + downBitmap.getWidth(), h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(m);
        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawBitmap(upperBitmap, 0, 0, null);
        canvas.drawBitmap(tempMiddleBitmap, upperBitmap.getWidth(), 0, null);
        canvas.drawBitmap(downBitmap, upperBitmap.getWidth() + tempMiddleBitmap.getWidth(), 0, null);

        // The next draw centres the wider image at this offset, so the handles take it too.
        cx = midX - m.getWidth() / 2;
        // Only x changes. Example: with midX 300, cx is 50, so the left handle is centred at 150
        // and the right one at 450.
        for (int ix = 0; ix < mItemsCollection.size(); ix++) {
            Rect rect = mItemsCollection.get(ix);
            Rect orect = (ix == 0) ? mItemsCollection.get(ix + 1) : mItemsCollection.get(ix - 1);

            if (rect.left < orect.left) {
                rect.left = cx + (upperBitmap.getWidth()) - ARROW_PX;
                rect.right = cx + (upperBitmap.getWidth()) + ARROW_PX;
            } else {
                rect.left = cx + (upperBitmap.getWidth() + tempMiddleBitmap.getWidth()) - ARROW_PX;
                rect.right = cx + (upperBitmap.getWidth() + tempMiddleBitmap.getWidth()) + ARROW_PX;
            }
        }

        lastIncreament = percentLive;
        // Its pixels are already drawn into m, so the resized slice is no longer needed, unless
        // the resize handed back the middle slice itself.
        if (tempMiddleBitmap != middleBitmap) tempMiddleBitmap.recycle();
        // From here the joined image is what gets drawn, saved and re-cut on the next release.
        OriginalBitmap = m;
    }

    /**
     * Needs the slices to exist, which the first draw of an image provides; before that,
     * middleBitmap is null.
     */
    public void setStretchProgress(int i) {
        stretchBitmap(i);
        restoreProcessBitmap();
        invalidate();
    }

    /**
     * Returns the first handle containing the point, so where handles overlap, index 0 wins.
     */
    private int getIntersectionRectIndex(Point point) {
        int index = INVALID_INDEX;
        for (Rect rect : mItemsCollection) {
            if (rect.contains(point.x, point.y)) {
                index = mItemsCollection.indexOf(rect);
                break;
            }
        }
        return index;
    }

    /**
     * Moves the handle only sideways. Example: a stored x of 200 and a new x of 230 shift a rect
     * spanning 180-220 to 210-250.
     */
    private void moveRect(Point point, Point oldCenter, Rect rect) {
        int newLeft, newRight;
        int dx = point.x - oldCenter.x;
        newLeft = rect.left + dx;
        newRight = rect.right + dx;

        // A move that would push the handle past the image's edges is rejected whole, which keeps
        // the centre at least ARROW_PX inside them. A rejected move also keeps the old stored
        // point, so the next move is measured from it.
        if (newLeft >= (cx) && newRight <= (cx + OriginalBitmap.getWidth())) {
            rect.set(rect.left + dx, rect.top, rect.right + dx, rect.bottom);
            mActiveDragPoints.set(mActiveDragPoints.indexOf(oldCenter), point);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Rect rect;
        int x, y;
        int index = INVALID_INDEX;
        int pointIndex = 0;
        // The masked action tells secondary pointers going down or up apart, and actionIndex says
        // which pointer did it.
        int actionMasked = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // No handles before an image is set.
        if (OriginalBitmap == null) return true;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                x = (int) event.getX(actionIndex);
                y = (int) event.getY(actionIndex);
                Point point = new Point(x, y);

                lookForIntersection(point);

                break;
            case MotionEvent.ACTION_MOVE:

                // Pairs held handle n with pointer index n and stored point n. An exception is
                // logged and the loop goes on, and the view redraws even if nothing moved.
                for (Rect collectionRects : mActiveRects) {
                    try {
                        int nx = (int) event.getX(pointIndex);
                        int ny = (int) event.getY(pointIndex);
                        moveRect(new Point(nx, ny), mActiveDragPoints.get(pointIndex), collectionRects);
                        pointIndex = pointIndex + 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                invalidate();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                invalidate();

                // Re-cuts the slices on every release or cancel, even if no handle was held, and
                // the listener is told each time.
                configureBounds(midX, midY, OriginalBitmap.getWidth(), OriginalBitmap.getHeight());

                // Removing a list's own elements empties it, ending every drag.
                mActiveDragPoints.removeAll(mActiveDragPoints);
                mActiveRects.removeAll(mActiveRects);

                if (mListener != null) mListener.onEventFinish();

                break;
            case MotionEvent.ACTION_POINTER_UP:
                x = (int) event.getX(actionIndex);
                y = (int) event.getY(actionIndex);
                Point p = new Point(x, y);

                // Looks up the handle under the lifted pointer's position.
                index = getIntersectionRectIndex(p);
                // Only a handle that is being dragged is let go.
                if (index != INVALID_INDEX && mActiveRects.contains(mItemsCollection.get(index))) {
                    rect = mItemsCollection.get(index);
                    // Removing by index keeps the two lists aligned. The point goes first because
                    // indexOf needs the rect to still be in the list.
                    mActiveDragPoints.remove(mActiveRects.indexOf(rect));
                    mActiveRects.remove(rect);
                }
                break;
        }
        return true;
    }

    /**
     * On a hit, notifies the listener and shows the band, and adds the handle and touch point only
     * if that handle is not already held.
     */
    private void lookForIntersection(Point point) {
        Rect rect;
        int index = getIntersectionRectIndex(point);
        if (index != INVALID_INDEX) {

            if (mListener != null) mListener.onEvent();

            isMoving = true;
            rect = mItemsCollection.get(index);
            if (mActiveRects.indexOf(rect) == INVALID_INDEX) {
                mActiveDragPoints.add(point);
                mActiveRects.add(mItemsCollection.get(index));
            }
        }
    }

    /**
     * A null image is ignored. Clearing the edge slices keeps cropBitmap's losses at 0, and
     * emptying scale makes the next draw split the new image again.
     */
    public void setStretchImage(Bitmap image) {
        if (image != null) {
            // The next draw fits, splits and cuts the new image afresh.
            isFirstTimeLoad = true;
            isFirstTimeCrop = true;
            scale.setEmpty();
            upperBitmap = null;
            downBitmap = null;
            init(myContext, image);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken whatever the measure mode.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mWidth = w;
        this.mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Uses the screen's horizontal physical dpi with 160 as the baseline. Example: at xdpi 320, 20
     * dp gives 40 px.
     */
    public int dpToPx(Context context, int dp) {
        float densityDpi = context.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (densityDpi / 160f));
    }

    /**
     * Returns the bitmap the view draws, which is the stretched result after setStretchProgress,
     * or null before any image is set.
     */
    public Bitmap saveImage() {
        return OriginalBitmap;
    }

    /**
     * onEvent fires on a touch-down that hits a handle, and onEventFinish fires on every release
     * or cancel.
     */
    public interface OnCustomEventListener {
        void onEvent();

        void onEventFinish();
    }

    /**
     * When this is null, no notifications are sent; both call sites check for it.
     */
    OnCustomEventListener mListener;

    public void setCustomEventListener(OnCustomEventListener eventListener) {
        mListener = eventListener;
    }
}
