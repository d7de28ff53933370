/*
 * Runs the pull gesture as a small state machine on two flags, dragging and refreshing.
 * onInterceptTouchEvent watches moves, and once startDrag accepts one it takes the rest of the
 * gesture away from the list. onTouchEvent then sizes the hint row and decides on release whether
 * to refresh. While refreshing, no new pull can start, so the screen must call reset() when its
 * reload is done.
 */
package com.fg114.main.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container around a list (its child in the layout). When the listener allows it
 * (the list is at its top), pulling down opens a hint row above the list; releasing it far enough
 * keeps the row open with "正在刷新..." and calls onDragReleased. The screen calls reset() when its
 * request has ended.
 */
public class DragLoadingView extends LinearLayout {

	public interface DragLoadingListener {
		/** The pull was released past the refresh point: reload the list. */
		void onDragReleased();

		/** True when the wrapped list is scrolled to its top, so a pull may start. */
		boolean isAllowDrag();
	}

	private final TextView header;
	// Height of the open hint row; a pull reaching it refreshes
	private final int refreshHeight;
	private final int touchSlop;
	private DragLoadingListener listener;
	private float downY;
	private boolean dragging;
	private boolean refreshing;

	public DragLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		// The hint row goes first; the list inflated from the layout comes after it
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setDragLoadingListener(DragLoadingListener listener) {
		this.listener = listener;
	}

	/** Ends the pull or refresh state and closes the hint row. */
	public void reset() {
		refreshing = false;
		dragging = false;
		setHeaderHeight(0);
		header.setText("");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev.getY());
			break;
		}
		// Returning true once dragging has started takes the remaining events from the list, so
		// they arrive at onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (an empty list)
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev.getY())) {
				// The row grows by half the finger's travel. At density 2 the refresh point is 100
				// px, so 240 px of travel gives a 120 px row and the release hint.
				int height = Math.max(0, (int) ((ev.getY() - downY) / 2));
				setHeaderHeight(height);
				header.setText(height >= refreshHeight ? "松开立即刷新" : "下拉可以刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Released past the refresh point, the row settles at exactly the refresh height
				// and the listener reloads. Released short of it, the row just closes.
				if (header.getLayoutParams().height >= refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					header.setText("正在刷新...");
					listener.onDragReleased();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	// Starts a pull once the finger has moved down past the touch slop and the list allows it
	private boolean startDrag(float y) {
		// A null listener, an upward move, a move within the touch slop, or a list not at its top
		// never starts a pull.
		if (!dragging && !refreshing && listener != null && y - downY > touchSlop
				&& listener.isAllowDrag()) {
			dragging = true;
			// Stops ancestors, such as a scroll container, from taking the gesture once the pull
			// has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}
}
