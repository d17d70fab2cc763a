/*
 * Custom view that draws a round check box: a filled circle with a tick when checked, a grey ring
 * otherwise. setChecked redraws only when the flag really changes, and a tap flips it through
 * performClick. onMeasure asks for a 22dp square plus padding, and onDraw fits the circle to the
 * smaller side of the padded area, centred in it.
 */
package com.fenvira;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形复选框: checked = a filled circle with a white tick, unchecked = a grey ring.
 * A tap (performClick) toggles it.
 */
public class AnimCheckBox extends View {
	private static final int CHECKED_COLOR = 0xFF22AC38;
	private static final int RING_COLOR = 0xFFBBBBBB;
	private static final int DEFAULT_SIZE_DP = 22;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path tick = new Path();
	private boolean checked = false;

	public AnimCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Converts 22dp to pixels with rounding: at density 3.0, 22 × 3 + 0.5 = 66.5, truncated to
		// 66.
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		// A view laid out no larger than its padding has nothing to draw.
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		// Ring width scales with the box but never drops below 1px: a 66px box gives 5.5px.
		float stroke = Math.max(1f, size / 12);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(CHECKED_COLOR);
			canvas.drawCircle(cx, cy, size / 2, paint);
			// 白色对勾
			float left = cx - size / 2;
			float top = cy - size / 2;
			tick.reset();
			// Tick points are fractions of the circle's bounding square, so the mark scales with
			// the view.
			tick.moveTo(left + size * 0.27f, top + size * 0.52f);
			tick.lineTo(left + size * 0.44f, top + size * 0.68f);
			tick.lineTo(left + size * 0.74f, top + size * 0.36f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1.5f, size / 10));
			paint.setColor(0xFFFFFFFF);
			canvas.drawPath(tick, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(RING_COLOR);
			// Radius is shrunk by half the stroke so the ring's outer edge stays inside the
			// square.
			canvas.drawCircle(cx, cy, (size - stroke) / 2, paint);
		}
	}
}
