/*
 * Stand-in for the month-grid date picker library's DatePicker view, written for this
 * project from the app's calls. It draws one month on a Canvas: a title row
 * ("‹  2024年5月  ›", tap the arrows to change month), a row of weekday names starting on
 * Sunday, and the days in a 7 x 6 grid. Tapping a day calls the listener with the date as
 * "yyyy-M-d" text, no zero padding (e.g. "2024-5-3"). Days listed by
 * DPCManager.getInstance().setDecorBG(...) get the decor's drawDecorBG behind them.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends View {

	public interface OnDatePickedListener {
		void onDatePicked(String date);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLUMNS = 7;
	/** title row + weekday row + six weeks */
	private static final int ROWS = 8;

	private int year;
	/** 1 to 12 */
	private int month;
	private DPDecor decor;
	private OnDatePickedListener listener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint decorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect rect = new Rect();

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the given month; month runs from 1 to 12 (out-of-range values roll over). */
	public void setDate(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH) + 1;
		invalidate();
	}

	/** SINGLE, the only mode, is what this view does: one tap picks one day. */
	public void setMode(DPMode mode) {
	}

	public void setDPDecor(DPDecor decor) {
		this.decor = decor;
		invalidate();
	}

	public void setOnDatePickedListener(OnDatePickedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cell = (int) dp(44);
		int width = resolveSize(cell * COLUMNS, widthMeasureSpec);
		int height = resolveSize(width * ROWS / COLUMNS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / (float) COLUMNS;
		float cellH = getHeight() / (float) ROWS;
		textPaint.setTextSize(Math.min(sp(16), cellH * 0.5f));

		textPaint.setColor(Color.BLACK);
		drawText(canvas, "‹", 0, 0, cellW, cellH);
		drawText(canvas, year + "年" + month + "月", 3, 0, cellW, cellH);
		drawText(canvas, "›", 6, 0, cellW, cellH);

		textPaint.setColor(Color.GRAY);
		for (int i = 0; i < COLUMNS; i++) {
			drawText(canvas, WEEK[i], i, 1, cellW, cellH);
		}

		int first = firstWeekday();
		int days = daysInMonth();
		boolean[] marked = markedDays(days);
		for (int day = 1; day <= days; day++) {
			int index = first + day - 1;
			int col = index % COLUMNS;
			int row = 2 + index / COLUMNS;
			if (marked[day] && decor != null) {
				daySquare(col, row, cellW, cellH);
				decorPaint.reset();
				decorPaint.setAntiAlias(true);
				decor.drawDecorBG(canvas, rect, decorPaint);
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.BLACK);
			}
			drawText(canvas, String.valueOf(day), col, row, cellW, cellH);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float cellW = getWidth() / (float) COLUMNS;
		float cellH = getHeight() / (float) ROWS;
		if (cellW <= 0 || cellH <= 0) {
			return true;
		}
		int col = (int) (event.getX() / cellW);
		int row = (int) (event.getY() / cellH);
		if (col < 0 || col >= COLUMNS || row < 0 || row >= ROWS) {
			return true;
		}
		if (row == 0) {
			if (col == 0) {
				setDate(year, month - 1);
			} else if (col == COLUMNS - 1) {
				setDate(year, month + 1);
			}
			return true;
		}
		if (row >= 2) {
			int day = (row - 2) * COLUMNS + col - firstWeekday() + 1;
			if (day >= 1 && day <= daysInMonth()) {
				performClick();
				if (listener != null) {
					listener.onDatePicked(year + "-" + month + "-" + day);
				}
			}
		}
		return true;
	}

	/** 0 for Sunday .. 6 for Saturday: the column of the month's first day. */
	private int firstWeekday() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Days of the shown month named in the decor list; "2024-5-3" and "2024-05-03" both count. */
	private boolean[] markedDays(int days) {
		boolean[] marked = new boolean[days + 1];
		for (String text : DPCManager.getInstance().getDecorBG()) {
			if (text == null) {
				continue;
			}
			String[] parts = text.trim().split("-");
			if (parts.length != 3) {
				continue;
			}
			try {
				int y = Integer.parseInt(parts[0].trim());
				int m = Integer.parseInt(parts[1].trim());
				int d = Integer.parseInt(parts[2].trim());
				if (y == year && m == month && d >= 1 && d <= days) {
					marked[d] = true;
				}
			} catch (NumberFormatException e) {
				// not a date: skip it
			}
		}
		return marked;
	}

	/** Puts into rect the largest square centred in the given cell. */
	private void daySquare(int col, int row, float cellW, float cellH) {
		float side = Math.min(cellW, cellH);
		float cx = (col + 0.5f) * cellW;
		float cy = (row + 0.5f) * cellH;
		rect.set(Math.round(cx - side / 2), Math.round(cy - side / 2),
				Math.round(cx + side / 2), Math.round(cy + side / 2));
	}

	private void drawText(Canvas canvas, String text, int col, int row, float cellW, float cellH) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float x = (col + 0.5f) * cellW;
		float y = (row + 0.5f) * cellH - (fm.ascent + fm.descent) / 2;
		canvas.drawText(text, x, y, textPaint);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}
}
