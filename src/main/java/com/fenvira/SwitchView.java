/*
 * Draws and animates a pill-shaped on/off switch: a track that fills with the checked color, and a
 * round knob that slides and stretches between the two ends. onSizeChanged derives all geometry
 * from the view size. onDraw paints the track, a white inner mask and the knob from the current
 * state and two decaying animation values. A tap first moves to an intermediate state (OFF2 or
 * ON2) and asks the listener; the default listener completes it to ON or OFF at once. Only
 * isOpened survives instance-state restore.
 */
package com.fenvira;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * an button to toggle on/off
 *
 */
public class SwitchView extends View {
	/**
	 * States are ordered OFF < OFF2 < ON2 < ON, and calcBTranslate switches on the difference
	 * state - lastState, so these values must keep their order and spacing.
	 */
	public static final int STATE_SWITCH_OFF = 0x01;
	public static final int STATE_SWITCH_OFF2 = 0x02;
	public static final int STATE_SWITCH_ON2 = 0x03;
	public static final int STATE_SWITCH_ON = 0x04;

	private final Paint paint = new Paint();
	private final Path sPath = new Path();
	private final Path bPath = new Path();
	private final RectF bRectF = new RectF();

	/**
	 * Track geometry. sAnim drives the white mask that reveals or hides the filled track.
	 */
	private float sHeight, sWidth, sCenterX, sCenterY, sRight, sLeft, sTop,
			sBottom, sScale, sAnim;

	/**
	 * Knob geometry. bAnim drives the knob's slide and stretch, and bOffset is how far the knob's
	 * right edge can stretch.
	 */
	private float bWidth, bRight, bLeft, bBottom, bTop, bOffset, bRadius,
			bStrokeWidth, bAnim;

	/**
	 * Knob left x at each state. OFF and OFF2 both rest at 0, ON sits flush with the right end,
	 * and ON2 sits bOffset to the left of ON.
	 */
	private float bOffLeftX, bOff2LeftX, bOn2LeftX, bOnLeftX;

	private float shadowHeight;

	private RadialGradient shadowGradient;
	private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(
			2);

	/**
	 * state is where the drawing is heading. lastState is where it came from and is updated only
	 * by refreshState.
	 */
	private int state = STATE_SWITCH_OFF;
	private int lastState = state;
	private int mWidth, mHeight;
	private boolean isOpened = false;

	/**
	 * Completes a tap immediately: OFF2 goes on to ON, and ON2 goes on to OFF.
	 */
	private OnStateChangedListener listener = new OnStateChangedListener() {
		public void toggleToOn(View view) {
			toggleSwitch(STATE_SWITCH_ON);
		}

		public void toggleToOff(View view) {
			toggleSwitch(STATE_SWITCH_OFF);
		}
	};

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is always 0.65 of the offered width, and the height spec is ignored; a width
		// of 200 gives a height of 130.
		int height = (int) (width * 0.65f);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;

		// The track takes the top 91% and the rest is left for the knob shadow; for 200x130 this
		// gives sBottom 118.3 and shadowHeight 11.7.
		sTop = 0f;
		sLeft = 0f;
		sRight = mWidth;
		sBottom = mHeight * 0.91f;
		sWidth = sRight - sLeft;
		sHeight = sBottom - sTop;
		sCenterX = (sRight + sLeft) / 2;
		sCenterY = (sBottom + sTop) / 2;
		shadowHeight = mHeight - sBottom;

		bTop = 0f;
		bLeft = 0f;
		// The knob is a square as tall as the track. With sBottom 118.3 this gives bRadius 56.19,
		// bOffset 11.24 and bStrokeWidth 5.92, which is twice the gap between the radius and the
		// half height.
		bRight = bBottom = sBottom;
		bWidth = bRight - bLeft;
		float spaceToTopBorder = (sBottom - sTop) / 2;
		bRadius = spaceToTopBorder * 0.95f;
		bOffset = bRadius * 0.2f;
		bStrokeWidth = (spaceToTopBorder - bRadius) * 2;

		// ON puts the knob flush right: 200 - 118.3 = 81.7. ON2 is 81.7 - 11.24 = 70.46.
		bOnLeftX = sWidth - bWidth;
		bOn2LeftX = bOnLeftX - bOffset;
		bOffLeftX = 0f;
		bOff2LeftX = 0f;
		// At this scale the white mask leaves a border of bStrokeWidth/2 on each side: 1 -
		// 5.92/118.3 ≈ 0.95.
		sScale = 1f - (bStrokeWidth) / sHeight;
		// draw static s
		RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);
		// The pill is built from a left half circle running from bottom (90°) over to top, then a
		// right half circle from top (270°) back to bottom. arcTo's joining line and close form
		// the straight edges.
		sPath.arcTo(sRectF, 90f, 180f);
		sRectF.left = sRight - sBottom;
		sRectF.right = sRight;
		sPath.arcTo(sRectF, 270f, 180f);
		sPath.close();

		// draw static b
		bRectF.left = bLeft;
		bRectF.right = bRight;
		// The rect is inset vertically by half the stroke so the stroked knob stays within the
		// track height.
		bRectF.top = bTop + bStrokeWidth / 2;
		bRectF.bottom = bBottom - bStrokeWidth / 2;
		shadowGradient = new RadialGradient(bWidth / 2, bWidth / 2, bWidth / 2,
				Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
	}

	/**
	 * Rebuilds the knob from a left half circle in the inset rect and a right half circle shifted
	 * right by percent*bOffset. Percent 0 gives a circle and 1 gives a pill bOffset wider. This
	 * overwrites the shared bRectF's left and right.
	 */
	private void calcBPath(float percent) {
		bPath.reset();
		bRectF.left = bLeft + bStrokeWidth / 2;
		bRectF.right = bRight - bStrokeWidth / 2;
		// draw static b left ball
		bPath.arcTo(bRectF, 90f, 180f);
		bRectF.left = bLeft + percent * bOffset + bStrokeWidth / 2;
		bRectF.right = bRight + percent * bOffset - bStrokeWidth / 2;
		// draw b right ball
		bPath.arcTo(bRectF, 270f, 180f);
		bPath.close();
	}

	/**
	 * Interpolates the knob's x between the rest positions of lastState and state; percent near 1
	 * is the starting point and 0 the destination. After a tap from off, the default listener
	 * leaves lastState OFF2 and state ON, so the ON - OFF2 case gives 0 at percent 1 and 81.7 at
	 * percent 0. A difference with no case, including 0, yields 0.
	 */
	private float calcBTranslate(float percent) {
		float left = 0;
		int wich = state - lastState;
		switch (wich) {
		// on --> off
		case STATE_SWITCH_OFF - STATE_SWITCH_ON:
			left = bOffLeftX + (bOnLeftX - bOffLeftX) * percent;
			break;
		// on2 --> off
		// on --> off2
		case STATE_SWITCH_OFF2 - STATE_SWITCH_ON:
			if (state == STATE_SWITCH_OFF) {
				left = bOffLeftX + (bOn2LeftX - bOffLeftX) * percent;
			} else if (state == STATE_SWITCH_OFF2) {
				left = bOff2LeftX + (bOnLeftX - bOff2LeftX) * percent;
			}
			break;
		// on --> on2
		// off2 --> off
		case STATE_SWITCH_OFF - STATE_SWITCH_OFF2:
			if (state == STATE_SWITCH_ON2) {
				left = bOn2LeftX + (bOnLeftX - bOn2LeftX) * percent;
			} else if (state == STATE_SWITCH_OFF) {
				left = bOffLeftX + (bOff2LeftX - bOffLeftX) * percent;
			}
			break;
		// off --> off2
		// on2 --> on
		case STATE_SWITCH_OFF2 - STATE_SWITCH_OFF:
			if (state == STATE_SWITCH_OFF2) {
				left = bOff2LeftX - (bOff2LeftX - bOffLeftX) * percent;
			} else if (state == STATE_SWITCH_ON) {
				left = bOnLeftX - (bOnLeftX - bOn2LeftX) * percent;
			}
			break;
		// off2 --> on
		case STATE_SWITCH_ON - STATE_SWITCH_OFF2:
			if (state == STATE_SWITCH_ON) {
				left = bOnLeftX - (bOnLeftX - bOff2LeftX) * percent;
			} else if (state == STATE_SWITCH_ON) {
				left = bOn2LeftX - (bOn2LeftX - bOffLeftX) * percent;
			}
			break;
		// off --> on
		case STATE_SWITCH_ON - STATE_SWITCH_OFF:
			left = bOnLeftX - (bOnLeftX - bOffLeftX) * percent;
			break;
		}
		return left - bOffLeftX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Set again on every frame because paint.reset at the end clears it.
		paint.setAntiAlias(true);
		// ON2 counts as checked and OFF2 as unchecked, so an intermediate state keeps the colors
		// of the side it came from.
		boolean destChecked = state == STATE_SWITCH_ON
				|| state == STATE_SWITCH_ON2;

		// draw s
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(destChecked ? 0xffe8493a : 0xffe3e3e3);
		canvas.drawPath(sPath, paint);
		// Both values step down by 0.1, clamped at 0, before they are used, so a value set to 1 is
		// first drawn at 0.9 and reaches 0 after ten frames.
		sAnim = (sAnim - 0.1f > 0) ? sAnim - 0.1f : 0f;
		bAnim = (bAnim - 0.1f > 0) ? bAnim - 0.1f : 0f;

		// sScale is fixed, so we just draw inner circle to hide
		// invisible part
		float dsAnim = aInterpolator.getInterpolation(sAnim);
		float dbAnim = aInterpolator.getInterpolation(bAnim);
		// The mask ends at sScale when unchecked, leaving a thin gray border, and at 0 when
		// checked, showing the full color. The pivot ends at the knob's ON center (≈37.9 right of
		// center for width 200) when checked and at the track center when unchecked.
		float scale = sScale * (destChecked ? dsAnim : (1 - dsAnim));
		float translateMax = bOnLeftX + bRadius - sCenterX;
		float translate = translateMax
				* (destChecked ? (1f - dsAnim) : dsAnim);

		// hide inner part
		canvas.save();
		canvas.scale(scale, scale, sCenterX + translate, sCenterY);
		paint.setColor(Color.WHITE);
		canvas.drawPath(sPath, paint);
		canvas.restore();

		// draw b
		canvas.save();
		// shift down by the shadow height
		canvas.translate(calcBTranslate(dbAnim), shadowHeight);
		// While the state is held in OFF2 or ON2, the stretch is inverted: the knob widens to its
		// full bOffset as bAnim decays and stays stretched until the toggle completes.
		boolean lastDestCheckState = (state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2);
		// draw b shadow part
		if (lastDestCheckState) {
			dbAnim = 1 - dbAnim;
		}
		calcBPath(dbAnim);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff333333);
		paint.setShader(shadowGradient);
		canvas.drawPath(bPath, paint);

		paint.setShader(null);
		// Removes the shadow offset so the knob sits on the track, then draws it at 98% about its
		// center.
		canvas.translate(0, -shadowHeight);

		// draw b circle
		canvas.scale(0.98f, 0.98f, bWidth / 2, bWidth / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPath(bPath, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bStrokeWidth * 0.5f);
		paint.setColor(destChecked ? 0xffe8493a : 0xffbfbfbf);
		canvas.drawPath(bPath, paint);
		canvas.restore();

		paint.reset();

		// Keeps redrawing until both animations have run out.
		if (sAnim > 0f || bAnim > 0f) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps are taken only at rest (ON or OFF) and when at least one animation has finished.
		// Returning true on DOWN is what lets the UP arrive here.
		if (((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) && sAnim
				* bAnim == 0f)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				lastState = state;
				if (state == STATE_SWITCH_OFF) {
					refreshState(STATE_SWITCH_OFF2);
				} else if (state == STATE_SWITCH_ON) {
					refreshState(STATE_SWITCH_ON2);
				}
				// Starts the stretch into the intermediate state. sAnim is left for toggleSwitch
				// to start once the side actually changes.
				bAnim = 1f;
				invalidate();

				if (state == STATE_SWITCH_OFF2) {
					listener.toggleToOn(this);
				} else if (state == STATE_SWITCH_ON2) {
					listener.toggleToOff(this);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Keeps isOpened in step with the ON/OFF endpoints, records the previous state for
	 * calcBTranslate and schedules a redraw through postInvalidate.
	 */
	private void refreshState(int newState) {
		if (!isOpened && newState == STATE_SWITCH_ON) {
			isOpened = true;
		} else if (isOpened && newState == STATE_SWITCH_OFF) {
			isOpened = false;
		}
		lastState = state;
		state = newState;
		postInvalidate();
	}

	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Changes state without starting sAnim or bAnim, so a changed state is drawn at its
	 * destination with no animation.
	 */
	public void setOpened(boolean isOpened) {
		refreshState(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
	}

	/**
	 * Sets isOpened at once, then runs the animated toggle 10 ms later through the view's message
	 * queue.
	 */
	public void toggleSwitch(final boolean isOpened) {
		this.isOpened = isOpened;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleSwitch(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
			}
		}, 10);
	}

	/**
	 * Only ON and OFF are accepted. sAnim starts only when the target is on the other side from
	 * lastState; after a tap from OFF, lastState is OFF and the target is ON, so both animations
	 * run.
	 */
	synchronized private void toggleSwitch(int wich) {
		if (wich != STATE_SWITCH_ON && wich != STATE_SWITCH_OFF) {
			return;
		}
		if (wich == STATE_SWITCH_ON
				&& (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2)
				|| wich == STATE_SWITCH_OFF
				&& (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2)) {
			sAnim = 1f;
		}
		bAnim = 1f;
		refreshState(wich);
	}

	/**
	 * Rejecting null means onTouchEvent always has a listener to call.
	 */
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("empty listener");
		}
		this.listener = listener;
	}

	public static interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);

		ss.isOpened = isOpened;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());
		isOpened = ss.isOpened;
		// Restores straight to an endpoint, without touching lastState or starting an animation.
		this.state = isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
	}

	/**
	 * The parcel holds the base state followed by one int, 1 for opened and 0 otherwise. The
	 * Parcel constructor must read fields in the order writeToParcel writes them.
	 */
	static final class SavedState extends BaseSavedState {
		private boolean isOpened;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			isOpened = (1 == in.readInt());
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(isOpened ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
