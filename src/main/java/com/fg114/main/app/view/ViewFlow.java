/*
 * Lays out one full-width child per adapter item side by side and scrolls horizontally so that one
 * page shows. fillPages rebuilds every child whenever the adapter changes. current is the page
 * shown or animated to; snapTo sets it and starts a Scroller animation that computeScroll steps
 * frame by frame. Touches past the slop are taken from the children and drag the scroll, and on
 * release the swipe distance picks the page to snap to. The indicator, if set, is invalidated
 * after each change.
 */
package com.fg114.main.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an adapter's views (the home page's advert carousel): one page per item,
 * each as wide as this view. The user swipes between pages; setSelection moves to a page (the
 * screen's rotation thread uses it). A CircleFlowIndicator set with setFlowIndicator shows the
 * current page.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private final Scroller scroller;
	private final int touchSlop;
	private Adapter adapter;
	private CircleFlowIndicator indicator;
	// Page shown (or being scrolled to)
	private volatile int current;
	private float downX;
	private float lastX;
	private boolean dragging;

	/**
	 * Any data change, including invalidation, rebuilds all pages from the adapter.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPages();
		}

		@Override
		public void onInvalidated() {
			fillPages();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			// Unregistering first keeps the old adapter's changes from rebuilding this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter always starts at page 0, with any animation stopped and the scroll reset.
		current = 0;
		scroller.forceFinished(true);
		scrollTo(0, 0);
		fillPages();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public View getSelectedView() {
		// Null when there are no pages yet, since current is then 0 with no child.
		return current < getChildCount() ? getChildAt(current) : null;
	}

	@Override
	public void setSelection(int position) {
		snapTo(position);
	}

	int getPageCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	// One child per adapter item
	private void fillPages() {
		// The in-layout variants avoid a layout request per child; one requestLayout follows the
		// loop.
		removeAllViewsInLayout();
		int count = getPageCount();
		for (int i = 0; i < count; i++) {
			// Each page is a fresh view from the adapter, since no old view is passed for reuse.
			addViewInLayout(adapter.getView(i, null, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		// If the list shrank past the current page, it falls back to the first page, not the last.
		if (current >= count) {
			current = 0;
		}
		requestLayout();
		invalidate();
		if (indicator != null) {
			indicator.requestLayout();
			indicator.invalidate();
		}
	}

	private void snapTo(int page) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Out-of-range pages are clamped, so a swipe past either end springs back.
		current = Math.max(0, Math.min(page, count - 1));
		int dx = current * getWidth() - getScrollX();
		// Duration grows with distance but is capped: 300 px takes 500 ms, and 720 px would take
		// 920 ms but runs 600.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 200));
		invalidate();
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Requests another frame until the scroller reports it has finished.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each page gets exactly this view's width; its height is exact unless the parent
			// leaves the height unspecified.
			child.measure(childWidth, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
					? heightMeasureSpec
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i spans i*width to (i+1)*width, so scrolling to current*width shows page
			// current.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Only when no animation runs, so a relayout does not jump an animation to its end.
		if (scroller.isFinished()) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			if (!scroller.isFinished()) {
				// A touch during the page animation catches the page where it is
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev.getX());
			}
			break;
		}
		// Returning true sends the children a cancel and routes the rest of the gesture to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// Claiming the down event keeps the move and up events coming here even when no child
			// handles them.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev.getX());
			}
			if (dragging) {
				// Scroll is clamped between the first and last page: 3 pages at width 720 allow 0
				// to 1440.
				int max = Math.max(0, (getPageCount() - 1) * getWidth());
				int x = (int) (getScrollX() + lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// A swipe over a quarter of the width turns the page; a shorter one springs back
				float moved = ev.getX() - downX;
				int page = current;
				// With width 720 the threshold is 180: a move of -200 goes to the next page, while
				// -150 springs back.
				if (moved < -getWidth() / 4f) {
					page++;
				} else if (moved > getWidth() / 4f) {
					page--;
				}
				snapTo(page);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(float x) {
		dragging = true;
		lastX = x;
		scroller.forceFinished(true);
		// Stops ancestors such as a vertical scroller from taking the gesture while paging.
		getParent().requestDisallowInterceptTouchEvent(true);
	}
}
