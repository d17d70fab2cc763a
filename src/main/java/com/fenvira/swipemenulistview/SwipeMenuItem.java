package com.fenvira.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title and/or an icon on a background, of a given width.
 */
public class SwipeMenuItem {
	private final Context context;
	private Drawable background;
	private int width;
	private String title;
	private int titleSize = 15;
	private int titleColor = 0xFF000000;
	private int iconRes;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/** in px */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** in sp */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setIcon(int resId) {
		this.iconRes = resId;
	}

	/** the icon set by setIcon, or null */
	public Drawable getIcon() {
		return iconRes != 0 ? context.getDrawable(iconRes) : null;
	}
}
