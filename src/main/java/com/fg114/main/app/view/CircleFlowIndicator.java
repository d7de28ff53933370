/*
 * Draws one dot per page of the bound ViewFlow, reading the page count and the selected position
 * from it on every measure and draw. Each dot is one diameter wide with a gap of one radius, so
 * both the measured width and each dot's x position come from the radius alone. setViewFlow asks
 * for a new layout as well as a redraw, because the width depends on the page count.
 */
package com.fg114.main.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valmelor.qa.R;

/**
 * Row of dots under a ViewFlow, one per page; the current page's dot has the active colour.
 * Attributes: activeColor, inactiveColor, radius, centered (dots centred in the view).
 */
public class CircleFlowIndicator extends View {

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final boolean centered;
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// Defaults: the active colour is opaque white, the inactive colour is white with partial
		// alpha, the radius is 4 dp, and the dots are not centred.
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius,
				4 * context.getResources().getDisplayMetrics().density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		a.recycle();
	}

	void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getPageCount();
	}

	// Width of the dots: a diameter each and a radius between two
	private float dotsWidth() {
		int count = count();
		// For example, 3 dots of radius 4 are 3 × 8 + 2 × 4 = 32 wide.
		return count == 0 ? 0 : count * 2 * radius + (count - 1) * radius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dotsWidth());
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
		// resolveSize keeps the wanted size unless the parent's spec limits it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		float left = getPaddingLeft();
		if (centered) {
			// Centring shifts the row by half the free width. For example, a 100 px wide view with
			// no padding and 32 px of dots starts at 34.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth()) / 2;
		}
		// Dots sit in the middle of the view's height
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int selected = viewFlow == null ? 0 : viewFlow.getSelectedItemPosition();
		for (int i = 0; i < count; i++) {
			// Centres are 3 radii apart: with radius 4 they sit at left+4, left+16 and left+28,
			// and the last dot ends at left+32.
			float cx = left + radius + i * 3 * radius;
			canvas.drawCircle(cx, cy, radius, i == selected ? activePaint : inactivePaint);
		}
	}
}
