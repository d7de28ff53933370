/*
 * Wraps the platform popup as a full-width bottom panel around a given content view.
 */
package com.fg114.main.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Panel that rises from the bottom of the screen (the share panel of DialogUtil.showDialogShare):
 * full width, as high as its content, closed by a tap outside it, by Back or by dismiss().
 */
public class PopupWindow extends android.widget.PopupWindow {

	public PopupWindow(View contentView) {
		// The last argument makes the popup focusable, so it receives the Back key.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a tap outside the panel and the Back key close it
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}

	/** Shows the panel at the bottom of the activity's window. */
	public void showAtBottom(Activity activity) {
		// Anchoring to the decor view places the panel against the window's bottom edge with no
		// offset.
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
