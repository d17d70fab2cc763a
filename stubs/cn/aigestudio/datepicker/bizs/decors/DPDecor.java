/*
 * Stand-in for the month-grid date picker library's DPDecor, written for this project from
 * the app's calls. The app subclasses it to paint a mark behind chosen days; by default
 * nothing is drawn.
 */
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DPDecor {

	/** Draws behind a day listed in DPCManager's decor list. rect is the day's square. */
	public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
	}
}
