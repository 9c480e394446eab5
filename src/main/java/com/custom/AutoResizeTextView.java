package com.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * Editable text shown at the largest size, from the one given to setTextSize down to
 * setMinTextSize, at which all of it fits inside the view. Sizes are in pixels. It can also draw
 * an outline and an outer shadow round the glyphs.
 */
public class AutoResizeTextView extends EditText {
	private float maxTextSize;
	private float minTextSize;
	private boolean enableSizeCache;
	// Fitted sizes by text length; they hold for the current view size and largest size only.
	private final SparseIntArray sizeCache = new SparseIntArray();
	private float strokeWidth;
	private int strokeColor;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A size set while the view is built, such as from XML, becomes the largest size.
		maxTextSize = getTextSize();
	}

	/**
	 * Records the largest size only. The shown size is set by fitText in pixels, not in TextView's
	 * scaled units.
	 */
	@Override
	public void setTextSize(float size) {
		maxTextSize = size;
		reAdjust();
	}

	public void setMinTextSize(float size) {
		minTextSize = size;
		reAdjust();
	}

	public void setEnableSizeCache(boolean enable) {
		enableSizeCache = enable;
		// No size fitted before the switch is reused.
		sizeCache.clear();
	}

	/**
	 * Forgets the remembered sizes and fits the text again.
	 */
	public void reAdjust() {
		fitText(true);
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
		reAdjust();
	}

	public void alpha(float f) {
		setAlpha(f);
	}

	public void addOuterShadow(float radius, float dx, float dy, int color) {
		setShadowLayer(radius, dx, dy, color);
		reAdjust();
	}

	public void setStroke(float width, int color) {
		strokeWidth = width;
		strokeColor = color;
		reAdjust();
		// The outline is drawn only in onDraw, so redraw even when the fitted size stays the same.
		invalidate();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// The cache survives text changes. It is keyed by length alone, so two texts of equal
		// length share one size.
		fitText(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (strokeWidth > 0) {
			// The outline: the same glyphs stroked in the stroke colour, without the shadow that
			// the first pass cast beneath, then filled again over the outline's inner half.
			TextPaint paint = getPaint();
			paint.clearShadowLayer();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColorFilter(new PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_IN));
			super.onDraw(canvas);
			paint.setStyle(Paint.Style.FILL);
			paint.setColorFilter(null);
			super.onDraw(canvas);
			// Restores the view's own shadow so the next first pass casts it again.
			paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
		}
	}

	private void fitText(boolean forget) {
		// TextView's constructor sets text and typeface before maxTextSize is known.
		if (maxTextSize <= 0)
			return;
		if (forget)
			sizeCache.clear();
		// The outline and the shadow reach past the glyphs, so they take room from the text.
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight()
				- (int) (strokeWidth + getShadowRadius() + Math.abs(getShadowDx()));
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom()
				- (int) (strokeWidth + getShadowRadius() + Math.abs(getShadowDy()));
		// Before layout there is no room, and the size is left as it is.
		if (width <= 0 || height <= 0)
			return;
		int length = getText().length();
		int size = enableSizeCache ? sizeCache.get(length, -1) : -1;
		if (size < 0) {
			// Largest whole size whose wrapped text is no taller than the room, but never below
			// the minimum.
			TextPaint paint = new TextPaint(getPaint());
			// Whole pixels only. If the minimum exceeds the largest size, the search is skipped
			// and the minimum is used.
			int low = (int) minTextSize, high = (int) maxTextSize;
			// If even the minimum is too tall, the minimum stays and the text overflows.
			size = low;
			while (low <= high) {
				// For 8 to 400 this is at most nine layouts, starting at 204.
				int mid = (low + high) >>> 1;
				paint.setTextSize(mid);
				StaticLayout layout = new StaticLayout(getText(), paint, width,
						Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
						getLineSpacingExtra(), getIncludeFontPadding());
				if (layout.getHeight() <= height) {
					size = mid;
					low = mid + 1;
				} else
					high = mid - 1;
			}
			if (enableSizeCache)
				sizeCache.put(length, size);
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
