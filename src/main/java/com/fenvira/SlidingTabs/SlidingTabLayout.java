/*
 * Tab bar that mirrors a ViewPager: setViewPager rebuilds the tabs from the adapter and installs
 * its own page listener, which keeps the indicator bar, the horizontal scroll and the selected
 * title in step with the pager. Titles and their original colour lists sit in two lists parallel
 * to the strip's children, so a title's colour can be restored when it loses selection. TabStrip
 * draws the bar, sliding it and blending its colour between neighbouring tabs while the pager
 * scrolls. setCustomTabView and setDistributeEvenly affect only tabs built after them.
 */
package com.fenvira.SlidingTabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 顶部标签栏 for a ViewPager: one tab per page (the adapter's getPageTitle), a bar under
 * the selected tab, and the selected tab's text in the indicator colour.
 * Its only child is the tab strip; the strip's children are the tabs, in page order.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private final TabStrip tabStrip;
	/**
	 * titles and titleColors share indices with the strip's children; a null entry marks a tab
	 * without a title view.
	 */
	private final ArrayList<TextView> titles = new ArrayList<TextView>();
	private final ArrayList<ColorStateList> titleColors = new ArrayList<ColorStateList>();

	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Last state reported by the pager; onPageSelected moves the bar itself only while this is
	 * idle.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport lets evenly distributed tabs stretch to the full width when they do not
		// overflow.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** each tab is inflated from layoutResId; its title goes in the TextView textViewId */
	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setColors(colors);
		if (viewPager != null) {
			selectTitle(viewPager.getCurrentItem());
		}
	}

	/** tabs share the width equally; call before setViewPager */
	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/** told of every page change; set it after setViewPager */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs and saved colours are cleared first, so calling this again, or with null,
		// leaves no stale tabs.
		tabStrip.removeAllViews();
		titles.clear();
		titleColors.clear();
		this.viewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already on the pager; a caller's own listener must go through
			// setOnPageChangeListener to still be told.
			viewPager.setOnPageChangeListener(new PageListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView title = null;
			if (tabViewLayoutId != 0) {
				// Inflated with the strip as parent but not attached, so the layout's own
				// LinearLayout params are available below.
				tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
				View t = tabView.findViewById(tabViewTextViewId);
				if (t instanceof TextView) {
					title = (TextView) t;
				}
			} else {
				tabView = createDefaultTabView();
			}
			// If the custom id finds no TextView, or the default view is used, the tab itself
			// serves as title when it is a TextView.
			if (title == null && tabView instanceof TextView) {
				title = (TextView) tabView;
			}
			if (title != null) {
				title.setText(adapter.getPageTitle(i));
			}
			ViewGroup.LayoutParams p = tabView.getLayoutParams();
			LinearLayout.LayoutParams lp = p instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) p
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// Zero width with weight 1 gives each tab an equal share of the strip.
			if (distributeEvenly) {
				lp.width = 0;
				lp.weight = 1;
			}
			tabView.setOnClickListener(tabClickListener);
			tabStrip.addView(tabView, lp);
			titles.add(title);
			// The original colour list is saved so selectTitle can put it back when the tab loses
			// selection.
			titleColors.add(title != null ? title.getTextColors() : null);
		}
		int current = viewPager.getCurrentItem();
		// Places the bar and title on the pager's current page at once, before any scroll event
		// arrives.
		tabStrip.onPageChanged(current, 0);
		selectTitle(current);
	}

	private TextView createDefaultTabView() {
		TextView tv = new TextView(getContext());
		int pad = dp(16);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** the selected tab is marked selected and its title takes the indicator colour */
	private void selectTitle(int position) {
		for (int i = 0; i < titles.size(); i++) {
			tabStrip.getChildAt(i).setSelected(i == position);
			TextView title = titles.get(i);
			if (title == null) {
				continue;
			}
			if (i == position) {
				// colorAt cycles the colour array: with two colours, tab 2 takes the first colour
				// again.
				title.setTextColor(tabStrip.colorAt(i));
			} else if (titleColors.get(i) != null) {
				title.setTextColor(titleColors.get(i));
			}
		}
	}

	/** scrolls so that the tab (plus offset towards the next one) is centred */
	private void scrollToTab(int index, float offset) {
		int count = tabStrip.getChildCount();
		if (index < 0 || index >= count) {
			return;
		}
		View tab = tabStrip.getChildAt(index);
		float center = tab.getLeft() + tab.getWidth() / 2f;
		// Between pages the target moves toward the next tab's centre: centres at 50 and 150 with
		// offset 0.25 give 75.
		if (offset > 0 && index + 1 < count) {
			View next = tabStrip.getChildAt(index + 1);
			center += offset * (next.getLeft() + next.getWidth() / 2f - center);
		}
		// Subtracting half this view's width puts that point in the middle of the visible area.
		scrollTo((int) (center - getWidth() / 2f), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Tab positions are known only after layout, so the current tab is re-centred whenever the
		// bounds change.
		if (changed && viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finds the clicked tab's index by identity among the strip's children, which matches
			// its page index.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (tabStrip.getChildAt(i) == v) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	};

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			tabStrip.onPageChanged(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While the pager is scrolling, onPageScrolled already moves the bar, so it is moved
			// here only when the pager is idle.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onPageChanged(position, 0);
				scrollToTab(position, 0);
			}
			selectTitle(position);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
				// settled: make sure the bar sits exactly under the current tab
				tabStrip.onPageChanged(viewPager.getCurrentItem(), 0);
				scrollToTab(viewPager.getCurrentItem(), 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** the row of tabs; draws the bar under the selected tab */
	private static class TabStrip extends LinearLayout {
		private static final int DEFAULT_COLOR = 0xFF33B5E5;
		private final Paint paint = new Paint();
		private final int barHeight;
		/**
		 * Starts with one default colour; setColors ignores null or empty arrays and keeps the
		 * previous set.
		 */
		private int[] colors = { DEFAULT_COLOR };
		private int position;
		private float offset;

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
			barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
					getResources().getDisplayMetrics());
		}

		void setColors(int... colors) {
			if (colors != null && colors.length > 0) {
				this.colors = colors;
			}
			invalidate();
		}

		int colorAt(int i) {
			return colors[i % colors.length];
		}

		void onPageChanged(int position, float offset) {
			this.position = position;
			this.offset = offset;
			invalidate();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			int count = getChildCount();
			if (count == 0 || position < 0 || position >= count) {
				return;
			}
			View tab = getChildAt(position);
			float left = tab.getLeft();
			float right = tab.getRight();
			int color = colorAt(position);
			// Mid-scroll, both edges and the colour move linearly toward the next tab: offset 0.5
			// between tabs at 0–100 and 100–250 draws 50–175.
			if (offset > 0 && position + 1 < count) {
				View next = getChildAt(position + 1);
				left += offset * (next.getLeft() - left);
				right += offset * (next.getRight() - right);
				color = blend(color, colorAt(position + 1), offset);
			}
			paint.setColor(color);
			canvas.drawRect(left, getHeight() - barHeight, right, getHeight(), paint);
		}

		/**
		 * Mixes each ARGB channel linearly; ratio 0 gives from, 1 gives to, and 0.5 between 0 and
		 * 255 gives 127 after truncation.
		 */
		private static int blend(int from, int to, float ratio) {
			float inv = 1f - ratio;
			return Color.argb((int) (Color.alpha(from) * inv + Color.alpha(to) * ratio),
					(int) (Color.red(from) * inv + Color.red(to) * ratio),
					(int) (Color.green(from) * inv + Color.green(to) * ratio),
					(int) (Color.blue(from) * inv + Color.blue(to) * ratio));
		}
	}
}
