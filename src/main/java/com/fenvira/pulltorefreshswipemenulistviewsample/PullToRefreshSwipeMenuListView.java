/*
 * Wraps the caller's adapter so that each row becomes a MenuRow: the caller's view with a menu
 * strip just past its right edge, and swiping is driven from dispatchTouchEvent. At most one menu
 * is open, recorded in openPosition as an adapter position, so recycled rows get their offset back
 * in getView and closeMenu can find the open row among the children. A DOWN decides whether the
 * gesture goes to ListView or is held back to close an open menu. A MOVE becomes a swipe once it
 * is mostly horizontal and past the touch slop, and whatever ListView had already seen is then
 * cancelled. UP or CANCEL then settles the row open or closed, and any change in the adapter's
 * data closes the open menu.
 */
package com.fenvira.pulltorefreshswipemenulistviewsample;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.fenvira.swipemenulistview.SwipeMenu;
import com.fenvira.swipemenulistview.SwipeMenuCreator;
import com.fenvira.swipemenulistview.SwipeMenuItem;

import java.util.List;

/**
 * 侧滑菜单列表: each row is the caller's row plus a menu (from the SwipeMenuCreator) hidden
 * at its right end. Swiping a row left by OPEN_THRESHOLD_DP (40dp) or more opens its menu and
 * closes any other; swiping an open row right by as much closes it. A tap on a menu item calls
 * OnMenuItemClickListener and closes the menu; a touch elsewhere while a menu is open only closes it.
 *
 * Pulling to refresh / load more is not offered: setPullRefreshEnable, setPullLoadEnable and
 * setRefreshTime only keep what they are given, and stopRefresh / stopLoadMore have nothing to stop.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

	/**
	 * position is the row's adapter position and index the item's place in menu.getMenuItems(); by
	 * the time this is called the menu has already been closed.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Brackets one swipe: the start comes when a move turns into a swipe, the end once UP or
	 * CANCEL settles it; both get the row's adapter position.
	 */
	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	/**
	 * Converted to pixels once, in the constructor.
	 */
	private static final int OPEN_THRESHOLD_DP = 40;

	private final int touchSlop;
	private final int openThreshold;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	private ListAdapter userAdapter;
	/**
	 * Kept as a position rather than a view because rows are recycled while scrolling.
	 */
	private int openPosition = INVALID_POSITION;

	private boolean pullRefreshEnable;
	private boolean pullLoadEnable;
	private String refreshTime = "";

	// the gesture going on
	private float downX, downY;
	/**
	 * The row under the DOWN point, or null; every later step of the gesture acts on it.
	 */
	private MenuRow touchRow;
	/**
	 * The row's offset at DOWN, so a swipe moves the row from where its menu already was.
	 */
	private int startOffset;
	private boolean swiping;
	/**
	 * Set once the gesture is judged vertical; after that it can no longer become a swipe.
	 */
	private boolean listScrolled;
	/**
	 * False when ListView never saw this gesture's DOWN; later events are then swallowed, so the
	 * list never gets a stray move or up.
	 */
	private boolean passedToList;

	/**
	 * Registered on the caller's adapter, so any notify closes the open menu, since its position
	 * may no longer name the same item.
	 */
	private final DataSetObserver closeOnChange = new DataSetObserver() {
		@Override
		public void onChanged() {
			closeMenu();
		}

		@Override
		public void onInvalidated() {
			closeMenu();
		}
	};

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// For example, on a density-3.0 screen 40dp gives 120px.
		openThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OPEN_THRESHOLD_DP,
				getResources().getDisplayMetrics());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Without unregistering, changes in the old adapter would keep closing menus here.
		if (userAdapter != null) {
			userAdapter.unregisterDataSetObserver(closeOnChange);
		}
		// A position from the old data means nothing in the new data.
		openPosition = INVALID_POSITION;
		userAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(closeOnChange);
		}
		// ListView gets the wrapper; userAdapter keeps the caller's own adapter for the observer.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		// rows already made get their menus now
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof MenuRow) {
				((MenuRow) getChildAt(i)).buildMenu();
			}
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	/** kept only: this list offers no pull to refresh */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** kept only: this list offers no pull to load more */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	/** kept only: there is no refresh header to show it in */
	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	/** nothing to stop: this list never refreshes by pulling */
	public void stopRefresh() {
	}

	/** nothing to stop: this list never loads more by pulling */
	public void stopLoadMore() {
	}

	/**
	 * Searches the children from the last one down; children that are not MenuRow never match, so
	 * a header or footer gives null.
	 */
	private MenuRow rowAt(float x, float y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child instanceof MenuRow && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return (MenuRow) child;
			}
		}
		return null;
	}

	/**
	 * Returns null when no menu is open or when the open row has scrolled off screen.
	 */
	private MenuRow openRow() {
		if (openPosition == INVALID_POSITION) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow && ((MenuRow) child).position == openPosition) {
				return (MenuRow) child;
			}
		}
		return null;
	}

	/**
	 * openPosition is cleared even when the row is off screen, so getView draws it closed when it
	 * comes back.
	 */
	private void closeMenu() {
		MenuRow row = openRow();
		if (row != null) {
			row.setOffset(0);
		}
		openPosition = INVALID_POSITION;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			listScrolled = false;
			touchRow = rowAt(downX, downY);
			startOffset = touchRow != null ? touchRow.offset : 0;
			// A touch on the open row's visible menu goes on to the list, so that the item's click
			// listener can fire.
			if (openPosition != INVALID_POSITION && !onOpenMenu(downX)) {
				// a menu is open and this touch is not on it: it only closes it (or swipes)
				passedToList = false;
				return true;
			}
			passedToList = true;
			// True is returned whatever ListView does with the DOWN, so MOVE and UP keep arriving
			// here even if no child took it.
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!swiping) {
				tryStartSwipe(ev);
			}
			if (swiping) {
				// The offset grows as the finger moves left: startOffset 0 with the finger 60px
				// left gives 60, and the clamp keeps it between 0 and menuWidth(), so the row
				// neither moves right nor slides past its menu.
				float offset = startOffset - (ev.getX() - downX);
				touchRow.setOffset((int) Math.max(0, Math.min(offset, touchRow.menuWidth())));
				return true;
			}
			if (!passedToList) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				// dx is signed, negative for a move to the left.
				endSwipe(ev.getX() - downX, false);
				return true;
			}
			if (!passedToList) {
				// A held-back touch that never became a swipe only closes the open menu.
				closeMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				// A cancel puts the row back to its state at DOWN.
				endSwipe(0, true);
				return true;
			}
			if (!passedToList) {
				return true;
			}
			break;
		default:
			// Pointer-down and other actions also stay away from ListView during a held-back
			// gesture.
			if (!passedToList) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** is x on the visible menu of the row touched, that row being the open one */
	private boolean onOpenMenu(float x) {
		// The menu covers the row's rightmost offset pixels: with a row width of 720 and an offset
		// of 200, x from 520 on (measured from the row's left) is on it.
		return touchRow != null && touchRow.position == openPosition && touchRow.offset > 0
				&& x - touchRow.getLeft() >= touchRow.getWidth() - touchRow.offset;
	}

	private void tryStartSwipe(MotionEvent ev) {
		// No swipe without a row, after a vertical scroll, or on a row whose menu is empty.
		if (touchRow == null || listScrolled || touchRow.menuWidth() == 0) {
			return;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// The horizontal travel must pass the slop and also exceed the vertical travel: with a
		// slop of 16, dx 30 and dy 10 start a swipe, while dx 10 and dy 30 mark a scroll.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			if (Math.abs(dy) > touchSlop) {
				listScrolled = true; // a vertical gesture: the list's own
			}
			return;
		}
		if (dx > 0 && startOffset == 0) {
			return; // nothing to close
		}
		swiping = true;
		// Only one menu may be open, so swiping another row closes the first.
		if (openPosition != INVALID_POSITION && openPosition != touchRow.position) {
			closeMenu();
		}
		if (passedToList) {
			// ListView already saw the DOWN, so it gets a CANCEL to drop any press or click
			// pending on the row.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			passedToList = false;
		}
		ViewParent parent = getParent();
		if (parent != null) {
			// Keeps a scrolling parent from taking over the rest of the horizontal gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		if (swipeListener != null) {
			swipeListener.onSwipeStart(touchRow.position);
		}
	}

	private void endSwipe(float dx, boolean cancelled) {
		swiping = false;
		boolean open;
		// From closed, the row opens only after a move left of at least openThreshold; from open,
		// only a move right of that much closes it. With a threshold of 120px, a closed row
		// dragged 100px left snaps back, and an open row dragged 100px right stays open.
		if (cancelled) {
			open = startOffset > 0;
		} else if (startOffset == 0) {
			open = -dx >= openThreshold;
		} else {
			open = dx < openThreshold;
		}
		if (open) {
			touchRow.setOffset(touchRow.menuWidth());
			openPosition = touchRow.position;
		} else {
			touchRow.setOffset(0);
			// openPosition is cleared only when it names this row.
			if (openPosition == touchRow.position) {
				openPosition = INVALID_POSITION;
			}
		}
		if (swipeListener != null) {
			swipeListener.onSwipeEnd(touchRow.position);
		}
	}

	/** passes everything to the caller's adapter; only wraps each row with its menu */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			// The recycled row hands the caller its previous content as convertView, so the
			// caller's own view recycling still works.
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				View content = adapter.getView(position, row.content, parent);
				row.setContent(content);
			} else {
				row = new MenuRow(getContext());
				row.setContent(adapter.getView(position, null, parent));
			}
			// Only rows built under a different creator get a new menu, which is how a change from
			// setMenuCreator reaches recycled rows.
			if (row.creator != menuCreator) {
				row.buildMenu();
			}
			row.position = position;
			// Sets the open state again from the position, since a recycled row may still carry
			// another item's offset.
			row.setOffset(position == openPosition ? row.menuWidth() : 0);
			return row;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the caller's adapter, so ListView hears its notifications
			// directly.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}
	}

	/** one row: the caller's view, and the menu strip laid out just past its right end */
	private class MenuRow extends ViewGroup {
		View content;
		final LinearLayout menuView;
		SwipeMenu menu;
		SwipeMenuCreator creator;
		int position;
		/**
		 * How many pixels the content is shifted left: 0 when closed, menuWidth() when fully open.
		 */
		int offset;

		MenuRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(menuView);
		}

		/**
		 * A view can have only one parent, so the new content is first detached from any other
		 * parent, then added at index 0, below the menu strip.
		 */
		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, 0);
		}

		/**
		 * A menu is made even without a creator; it is then empty, menuWidth() gives 0, and
		 * tryStartSwipe won't swipe the row.
		 */
		void buildMenu() {
			creator = menuCreator;
			menu = new SwipeMenu(getContext());
			if (creator != null) {
				creator.create(menu);
			}
			menuView.removeAllViews();
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				menuView.addView(makeItemView(items.get(i), i),
						new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
			}
			// An open row stays fully open at the new menu's width, and a closed row stays closed.
			setOffset(offset > 0 ? menuWidth() : 0);
			requestLayout();
		}

		private View makeItemView(SwipeMenuItem item, final int index) {
			LinearLayout v = new LinearLayout(getContext());
			v.setOrientation(LinearLayout.VERTICAL);
			v.setGravity(Gravity.CENTER);
			v.setBackground(item.getBackground());
			Drawable icon = item.getIcon();
			if (icon != null) {
				ImageView iv = new ImageView(getContext());
				iv.setImageDrawable(icon);
				v.addView(iv);
			}
			if (item.getTitle() != null) {
				TextView tv = new TextView(getContext());
				tv.setText(item.getTitle());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				tv.setGravity(Gravity.CENTER);
				v.addView(tv);
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Read before closeMenu, so the listener gets the row and the menu as they
					// were at the tap.
					int pos = position;
					SwipeMenu m = menu;
					closeMenu();
					if (menuItemClickListener != null) {
						menuItemClickListener.onMenuItemClick(pos, m, index);
					}
				}
			});
			return v;
		}

		/**
		 * Adds up the layout-param widths in px, for example two items of 180 give 360; because it
		 * reads params rather than measured sizes, it is valid before layout.
		 */
		int menuWidth() {
			int w = 0;
			for (int i = 0; i < menuView.getChildCount(); i++) {
				w += menuView.getChildAt(i).getLayoutParams().width;
			}
			return w;
		}

		void setOffset(int offset) {
			this.offset = offset;
			if (content != null) {
				content.setTranslationX(-offset);
			}
			menuView.setTranslationX(-offset);
			// The strip is hidden while the row is closed.
			menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				LayoutParams lp = content.getLayoutParams();
				int cw = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
						? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
						: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				content.measure(cw, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
				if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
					width = content.getMeasuredWidth();
				}
				height = content.getMeasuredHeight();
			}
			height = resolveSize(height, heightMeasureSpec);
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l;
			int h = b - t;
			if (content != null) {
				content.layout(0, 0, w, h);
			}
			// The strip sits just past the right edge and comes into view only through
			// translation.
			menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			// Gives content added without layout params full width and wrap-content height;
			// onMeasure reads lp.height, so it needs params.
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
