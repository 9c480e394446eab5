/*
 * A text sticker that can be dragged, resized and rotated, built on a RelativeLayout that places
 * itself by its own layout margins inside a parent RelativeLayout. Dragging the text moves the
 * margins, the zoom button resizes the view around its centre, and the rotate button turns it
 * around that centre. On ACTION_DOWN each control saves starting values in shared fields, and each
 * later ACTION_MOVE is measured against them, so a DOWN must come first on the same control. A
 * double tap selects the text for editing, which stops dragging until disableAll clears the
 * selection.
 */
package com.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.BaiFengtao.BeautyCameraMakeup.R;
import com.arthisoftlib.AISCommon;

public class TextArtView extends RelativeLayout {
	public AutoResizeTextView textViewArt;
	float startDegree;
	RelativeLayout layGroup;
	RelativeLayout layBg;
	Activity cntx;
	/**
	 * size[0] sets the width and size[1] the height in the constructor's layout params.
	 */
	int[] size;
	/**
	 * basex/basey have a different meaning in each listener: the finger-to-margin offset when
	 * dragging, the touch start point when scaling, and the start vector from the pivot when
	 * rotating.
	 */
	int basex, basey, basew, baseh, pivx, pivy;
	float margl, margt;
	onclose close;
	Button btndel, btnrot, btnscl, imgring;
	public LayoutInflater mInflater;

	/**
	 * Called when the close button of this view is clicked.
	 */
	public interface onclose {
		public void close();
	}

	public TextArtView(Activity context) {
		super(context);
		cntx = context;
		size = new AISCommon(cntx).getScreenSizeInPixels();
		layGroup = this;
		basex = basey = pivx = pivy = 0;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.textview, this, true);
		// Starts at two thirds of size[0] wide and a seventh of size[1] tall, e.g. 720 x 274 for
		// 1080 x 1920.
		LayoutParams pars = new LayoutParams(size[0] - size[0] / 3,
				(size[1] / 7));
		layGroup.setLayoutParams(pars);
		// The view has no parent yet at construction, so the touch handlers read the parent again
		// on ACTION_DOWN before they use it.
		layBg = (RelativeLayout) getParent();
		textViewArt = findViewById(com.arthisoft.aispromotion.R.id.textviewart);
		textViewArt.setText(cntx.getResources().getString(R.string.text));
		textViewArt.setGravity(Gravity.CENTER);
		textViewArt.setEnableSizeCache(true);
		textViewArt.setTextSize(400f);
		textViewArt.setMinTextSize(8f);
		btndel = findViewById(com.arthisoft.aispromotion.R.id.close);
		btnrot = findViewById(com.arthisoft.aispromotion.R.id.rotate);
		btnscl = findViewById(com.arthisoft.aispromotion.R.id.zoom);
		imgring = findViewById(com.arthisoft.aispromotion.R.id.outring);
	
		textViewArt.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
			}

		});
		textViewArt.setOnTouchListener(new View.OnTouchListener() {

			final GestureDetector gestureDetector = new GestureDetector(
					cntx, new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							textViewArt.setFocusable(true);
							textViewArt.setFocusableInTouchMode(true);
							textViewArt.setClickable(true);
							textViewArt.setSelected(true);
							textViewArt.setCursorVisible(true);
							if (textViewArt
									.getText()
									.toString()
									.equals(cntx.getResources().getString(
											R.string.text)))
								textViewArt.setText("");
							return false;
						}
					});

			public boolean onTouch(View v, MotionEvent event) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layGroup
						.getLayoutParams();

				int x = (int) event.getRawX(), y = (int) event.getRawY();
				// Dragging is handled only while the text is not selected; once it is selected,
				// returning false lets the text view take the touch for editing.
				if (!textViewArt.isSelected()) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						layBg = (RelativeLayout) getParent();
						Log.i("TOP and LEFT", layBg.getTop() + ":"
								+ layBg.getLeft());
						layGroup.performClick();
						btndel.setVisibility(View.VISIBLE);
						btnrot.setVisibility(View.VISIBLE);
						btnscl.setVisibility(View.VISIBLE);
						imgring.setVisibility(View.VISIBLE);
						layGroup.bringToFront();
						// Stores the gap between the finger and the current margins so the view
						// keeps the same grip point while it moves.
						basex = (int) (event.getRawX() - params.leftMargin);
						basey = (int) (event.getRawY() - params.topMargin);
						break;

					case MotionEvent.ACTION_MOVE:
						// Each axis moves only while at most half the view would leave the parent,
						// e.g. for width 400 in a 1080-wide parent, leftMargin must lie in (-200,
						// 880).
						if (x - basex > -(layGroup.getWidth() * 1 / 2)
								&& x - basex < layBg.getWidth()
										- (layGroup.getWidth() / 2))
							params.leftMargin = x - basex;

						if (y - basey > -(layGroup.getHeight() * 1 / 2)
								&& y - basey < layBg.getHeight()
										- (layGroup.getHeight() / 2))
							params.topMargin = y - basey;
						params.rightMargin = -1000;
						params.bottomMargin = -1000;
						layGroup.setLayoutParams(params);

						break;
					}
					layGroup.invalidate();
					// The gesture detector sees the same events, so double taps are detected only
					// while the text is unselected.
					return gestureDetector.onTouchEvent(event);
				}
				return false;

			}
		});
		btnscl.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				float A;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layGroup
						.getLayoutParams();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					basex = x;
					basey = y;
					basew = layGroup.getWidth();
					baseh = layGroup.getHeight();
					margl = params.leftMargin;
					margt = params.topMargin;
					break;
				case MotionEvent.ACTION_MOVE:
					// Direction of the drag from the touch start point in screen degrees, brought
					// into [0, 360).
					A = (float) Math.toDegrees(Math.atan2(y - basey, x
							- basex));
					if (A < 0) {
						A = 360 + A;
					}
					float angle = layGroup.getRotation();
					Log.d("rot", "BA: " + angle + " CA:" + A);
					int dx = x - basex;
					int dy = y - basey;
					int dySquared = dy * dy;
					// drag offset projected onto the view's rotated axes
					int marx = (int) (Math.sqrt(dx * dx + dySquared)
							* Math.cos(Math.toRadians(A - layGroup.getRotation())));
					int mary = (int) (Math.sqrt(dx * dx + dySquared)
							* Math.sin(Math.toRadians(A - layGroup.getRotation())));
					// The view grows by twice the projected offset and the margin moves back by
					// one offset, so the centre stays put; e.g. basew 600 and marx 50 give width
					// 700 and leftMargin margl - 50.
					int xg = marx * 2 + basew;
					int yg = mary * 2 + baseh;

					// A size change is skipped when it shrinks while the text is below 8;
					// otherwise it must lie strictly between size[0]/4 and 3*size[0]/4 (270 and
					// 810 for 1080). The height check also uses size[0].
					if (params.width > xg
							&& textViewArt.getTextSize() < 8f) {

					} else if (xg > size[0] / 4 && xg < (size[0] - size[0] / 4)) {
						params.width = xg;
						params.leftMargin = (int) (margl - marx);
					}
					if (params.height > yg
							&& textViewArt.getTextSize() < 8f) {

					} else if (yg > size[0] / 4 && yg < (size[0] - size[0] / 4)) {
						params.height = yg;
						params.topMargin = (int) (margt - mary);
					}

					layGroup.setLayoutParams(params);
					break;
				}
				layGroup.invalidate();
				return true;
			}
		});
		btnrot.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layGroup
						.getLayoutParams();
				int xr = (int) event.getRawX(), yr = (int) event.getRawY();
				int x, y;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layBg = (RelativeLayout) getParent();
					int loc[] = new int[2];
					layBg.getLocationOnScreen(loc);
					startDegree = layGroup.getRotation();
					// The pivot is the view centre in screen coordinates: the parent's screen
					// location plus the margin plus half this view's size.
					pivx = (params.leftMargin + getWidth() / 2) + loc[0];
					pivy = (params.topMargin + getHeight() / 2) + loc[1];
					basex = xr - pivx;
					// The y axis is flipped to point upward, so the atan2 angles below follow the
					// usual math orientation.
					basey = pivy - yr;
					break;
				case MotionEvent.ACTION_MOVE:
					x = xr - pivx;
					y = pivy - yr;

					// Start angle minus current angle, cut to whole degrees; e.g. a start vector
					// at 0° and a finger straight below the pivot (-90°) give +90, a clockwise
					// turn as setRotation expects.
					int mod = (int) (Math.toDegrees(Math.atan2(basey, basex)) - Math
							.toDegrees(Math.atan2(y, x)));
					if (mod < 0)
						mod = 360 + mod;
					layGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					layGroup.setRotation((startDegree + mod) % 360);
					break;
				}
				layGroup.invalidate();
				return true;
			}
		});
		btndel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The listener runs before the view is removed, and setoncloselistner must have
				// been called first or this call throws.
				close.close();
				layBg = (RelativeLayout) getParent();
				layBg.performClick();
				layBg.removeView(layGroup);
			}
		});
	}

	public void setoncloselistner(onclose listen) {
		close = listen;
	}

	/**
	 * Hides the handles and makes the text non-editable; clearing the selection turns dragging
	 * back on.
	 */
	public void disableAll() {
		btndel.setVisibility(View.INVISIBLE);
		btnrot.setVisibility(View.INVISIBLE);
		btnscl.setVisibility(View.INVISIBLE);
		imgring.setVisibility(View.INVISIBLE);
		textViewArt.setCursorVisible(false);
		textViewArt.setSelected(false);
		textViewArt.setFocusable(false);
		textViewArt.setFocusableInTouchMode(false);
		textViewArt.setClickable(false);
	}

	public void setTextGrevity(int gravity) {
		textViewArt.setGravity(gravity);
	}

	public void setFont(Typeface tp) {
		// Setting style NORMAL first clears synthetic bold or italic from setstyle, which the
		// single-argument setTypeface keeps.
		textViewArt.setTypeface(null, Typeface.NORMAL);
		textViewArt.setTypeface(tp);
		textViewArt.reAdjust();
	}

	public void settextalpha(float f) {
		textViewArt.alpha(f);

	}

	public void setTextColor(int color) {
		textViewArt.setTextColor(color);

	}

	public TextPaint getPaint() {
		return textViewArt.getPaint();

	}

	public void setstyle(Typeface deftyp, int style) {
		textViewArt.setTypeface(deftyp, style);

	}

	public void setShadow(float f1, float f2, float f3, int color) {
		textViewArt.addOuterShadow(f1, f2, f3, color);
		textViewArt.reAdjust();

	}

	public void underline(boolean yes) {
		// setPaintFlags replaces all flags, so either branch also clears any other paint flags on
		// the text.
		if (yes)
			textViewArt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		else
			textViewArt.setPaintFlags(0);
	}

	public void setborder(float size, int color) {
		textViewArt.setStroke(size, color);
		textViewArt.reAdjust();
	}

	public void setGradient(int start_gradient,int end_gradient)
	{
		int colors[] = {start_gradient , end_gradient };
		// The gradient runs top to bottom over the text view's current height, so it spans the
		// text only after layout has given it a height.
		LinearGradient grad = new LinearGradient(0, 0, 0, textViewArt.getHeight(), colors, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		textViewArt.getPaint().setShader(grad);
	}

	public void setFlip(){
		Log.v("Image Rotated",""+textViewArt.getRotationY());

		// Toggles mirroring about the vertical axis; any rotation other than exactly 180 becomes
		// 180.
		if(textViewArt.getRotationY()==180f ){
			textViewArt.setRotationY(0f);
		}else{
			textViewArt.setRotationY(180f);
		}
	}
}
