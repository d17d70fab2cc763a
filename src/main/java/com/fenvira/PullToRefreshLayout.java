package com.fenvira;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载.
 * The children from XML are the content; the VISIBLE one is the one being pulled.
 * Child 0 is our header (top), child 1 our footer (bottom), both INVISIBLE at rest.
 *
 * Pull down while the content can't scroll up: the content follows half the finger's
 * distance; past BAR_HEIGHT_DP (50dp of content offset, i.e. 100dp of finger) a release
 * refreshes. Pulling up while the content can't scroll down loads more, the same way.
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	private static final int PULL_TO_LOAD = 4;
	private static final int RELEASE_TO_LOAD = 5;
	private static final int LOADING = 6;
	private static final int DONE = 7;

	/** header/footer height, and the content offset past which a release counts */
	private static final int BAR_HEIGHT_DP = 50;
	/** the content moves 1/RESISTANCE of the finger's distance */
	private static final float RESISTANCE = 2f;
	private static final long HIDE_DELAY_MS = 500;

	private final TextView header;
	private final TextView footer;
	private final int barHeight;
	private final int touchSlop;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private OnRefreshListener listener;
	private int state = INIT;

	private float downX, downY, startY;
	private boolean pulling;
	private boolean contentScrolled;
	private int pullDir; // 1 = pulling down (refresh), -1 = pulling up (load more)

	private final Runnable backToRest = new Runnable() {
		@Override
		public void run() {
			state = INIT;
			header.setText("下拉刷新");
			footer.setText("上拉加载更多");
			applyOffset(0);
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_HEIGHT_DP,
				getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = makeBar("下拉刷新");
		footer = makeBar("上拉加载更多");
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
		applyOffset(0);
	}

	private TextView makeBar(String text) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bar.setTextColor(0xFF888888);
		bar.setText(text);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 0 = 刷新成功, anything else = 刷新失败; ignored unless refreshing */
	public void refreshFinish(int result) {
		if (state != REFRESHING) {
			return;
		}
		state = DONE;
		header.setText(result == 0 ? "刷新成功" : "刷新失败");
		handler.removeCallbacks(backToRest);
		handler.postDelayed(backToRest, HIDE_DELAY_MS);
	}

	/** 0 = 加载成功, anything else = 没有更多了; ignored unless loading */
	public void loadmoreFinish(int result) {
		if (state != LOADING) {
			return;
		}
		state = DONE;
		footer.setText(result == 0 ? "加载成功" : "没有更多了");
		handler.removeCallbacks(backToRest);
		handler.postDelayed(backToRest, HIDE_DELAY_MS);
	}

	/** shows the refreshing header and calls onRefresh, as if pulled */
	public void autoRefresh() {
		handler.removeCallbacks(backToRest);
		pulling = false;
		footer.setText("上拉加载更多");
		setState(REFRESHING);
		applyOffset(barHeight);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/** the first VISIBLE child from XML */
	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child != footer && child.getVisibility() == VISIBLE) {
				return child;
			}
		}
		return null;
	}

	/** offset > 0: content moved down (header shows); < 0: moved up (footer shows) */
	private void applyOffset(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child != footer) {
				child.setTranslationY(offset);
			}
		}
		header.setTranslationY(offset - barHeight);
		header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		footer.setTranslationY(offset + barHeight);
		footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
	}

	private void setState(int s) {
		state = s;
		switch (s) {
		case PULL_TO_REFRESH:
			header.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			header.setText("释放立即刷新");
			break;
		case REFRESHING:
			header.setText("正在刷新...");
			break;
		case PULL_TO_LOAD:
			footer.setText("上拉加载更多");
			break;
		case RELEASE_TO_LOAD:
			footer.setText("释放立即加载");
			break;
		case LOADING:
			footer.setText("正在加载...");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			contentScrolled = false;
			super.dispatchTouchEvent(ev);
			return true; // keep getting this gesture even if no child takes it
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				tryStartPull(ev);
			}
			if (pulling) {
				movePull(ev.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				release();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				backToRest.run();
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void tryStartPull(MotionEvent ev) {
		if (state != INIT) {
			return;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		View content = getContent();
		if (content == null) {
			return;
		}
		int dir;
		if (dy > 0 && !content.canScrollVertically(-1)) {
			dir = 1;
		} else if (dy < 0 && !content.canScrollVertically(1)) {
			dir = -1;
		} else {
			contentScrolled = true; // the content scrolls first; a pull may start at its edge
			return;
		}
		pulling = true;
		pullDir = dir;
		// counted from the DOWN, or from here if the content scrolled first
		startY = contentScrolled ? ev.getY() : downY;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		setState(dir > 0 ? PULL_TO_REFRESH : PULL_TO_LOAD);
	}

	private void movePull(float y) {
		float max = barHeight * 3;
		float offset = (y - startY) / RESISTANCE;
		if (pullDir > 0) {
			offset = Math.max(0, Math.min(offset, max));
			setState(offset >= barHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
		} else {
			offset = Math.min(0, Math.max(offset, -max));
			setState(-offset >= barHeight ? RELEASE_TO_LOAD : PULL_TO_LOAD);
		}
		applyOffset(offset);
	}

	private void release() {
		if (state == RELEASE_TO_REFRESH) {
			setState(REFRESHING);
			applyOffset(barHeight);
			if (listener != null) {
				listener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			setState(LOADING);
			applyOffset(-barHeight);
			if (listener != null) {
				listener.onLoadMore(this);
			}
		} else {
			backToRest.run();
		}
	}
}
