/*
 * Builds the app's toasts, alert dialogs and pop-up panels. The alerts are AlertDialog.Builder
 * calls, and the short forms use fixed title and button texts. The panels inflate a layout and
 * pass it, with its window, to the caller's listener before showing. The caller fills and wires
 * the content there and closes the panel with dismiss.
 */
package com.fg114.main.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fg114.main.app.view.ItemData;
import com.fg114.main.app.view.SelectionListView;
import com.fg114.main.service.dto.RfTypeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Toasts, alert dialogs and pop-up panels.
 */
public class DialogUtil {

	/** Fills a panel's content view once it is built; the panel is closed with dialog.dismiss(). */
	public interface DialogEventListener {
		void onInit(View contentView, PopupWindow dialog);
	}

	/** The same for the bottom panels of showDialogShare. */
	public interface DialogEventListenerNew {
		void onInit(View contentView, com.fg114.main.app.view.PopupWindow dialog);
	}

	public static void showToast(Context ctx, String msg) {
		// LENGTH_LONG here, LENGTH_SHORT below; both must be called on a thread with a Looper,
		// normally the UI thread.
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Question with "确定" (onOk) and "取消" (onCancel).
	 */
	public static void showAlert(Activity activity, boolean cancelable, String message,
			DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
		showAlert(activity, cancelable, message, "确定", "取消", onOk, onCancel);
	}

	/**
	 * Two buttons: button1Text runs onButton1, button2Text runs onButton2.
	 */
	public static void showAlert(Activity activity, boolean cancelable, String message, String button1Text,
			String button2Text, DialogInterface.OnClickListener onButton1,
			DialogInterface.OnClickListener onButton2) {
		// A null listener still closes the dialog when its button is pressed, since AlertDialog
		// dismisses after any button click.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setCancelable(cancelable)
				.setPositiveButton(button1Text, onButton1).setNegativeButton(button2Text, onButton2).show();
	}

	/**
	 * Two buttons, only the first with an action; the second just closes the dialog.
	 */
	public static void showAlert(Activity activity, boolean cancelable, String message, String button1Text,
			String button2Text, DialogInterface.OnClickListener onButton1) {
		showAlert(activity, cancelable, message, button1Text, button2Text, onButton1, null);
	}

	/**
	 * Dialog with an optional title (showTitle), a positive button running onPositive and, when
	 * negativeText is not empty, a second button that closes it. keyListener sees the keys
	 * (e.g. Back) first.
	 */
	public static void showAlert(Activity activity, boolean cancelable, boolean showTitle, String title,
			String message, String positiveText, String negativeText, DialogInterface.OnKeyListener keyListener,
			DialogInterface.OnClickListener onPositive) {
		// keyListener may be null; when it returns true it swallows the key, so Back then no
		// longer cancels the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
				.setCancelable(cancelable).setOnKeyListener(keyListener).setPositiveButton(positiveText, onPositive);
		if (showTitle) {
			builder.setTitle(title);
		}
		// Blank text, not only null, leaves the dialog with a single button.
		if (!CheckUtil.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, null);
		}
		builder.show();
	}

	/**
	 * Information with one "确定" button.
	 */
	public static void showAlert(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
	}

	/**
	 * Confirmation: buttonTexts[0] runs onFirst, buttonTexts[1] runs onSecond.
	 */
	public static void showComfire(Activity activity, String title, String message, String[] buttonTexts,
			final Runnable onFirst, final Runnable onSecond) {
		// buttonTexts needs at least two entries; either Runnable may be null, and the dialog
		// closes after either button.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonTexts[0], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onFirst != null) {
							onFirst.run();
						}
					}
				}).setNegativeButton(buttonTexts[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onSecond != null) {
							onSecond.run();
						}
					}
				}).show();
	}

	/**
	 * Shows layoutResId as a dialog-like panel in the middle of the screen; l fills it.
	 */
	public static void showDialog(Activity activity, int layoutResId, DialogEventListener l) {
		View view = View.inflate(activity, layoutResId, null);
		// The fourth argument makes the window focusable, which it needs to receive Back.
		PopupWindow dialog = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets Back and a tap outside close it
		dialog.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// onInit runs before show, so content set there is in place when the window is measured.
		l.onInit(view, dialog);
		// The decor view supplies the window token, so the activity's window must already be
		// attached.
		dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows layoutResId as a panel at the bottom of the screen (the share panel); l fills it.
	 */
	public static void showDialogShare(Activity activity, int layoutResId, DialogEventListenerNew l) {
		View view = View.inflate(activity, layoutResId, null);
		com.fg114.main.app.view.PopupWindow dialog = new com.fg114.main.app.view.PopupWindow(view);
		// The same order as showDialog: the listener fills the panel before showAtBottom.
		l.onInit(view, dialog);
		dialog.showAtBottom(activity);
	}

	/**
	 * A list of the items' names dropped under anchor; a tap reports the row (its position in
	 * items) to l and closes the list.
	 */
	public static void showSelectionListViewDropDown(View anchor, final List<RfTypeDTO> items,
			final SelectionListView.OnSelectedListener l, PopupWindow.OnDismissListener onDismiss) {
		// Row i of the list is items.get(i), so position indexes items directly.
		List<String> names = new ArrayList<String>();
		for (RfTypeDTO item : items) {
			names.add(item.n);
		}
		ListView list = new ListView(anchor.getContext());
		list.setBackgroundColor(0xFFFFFFFF);
		list.setAdapter(new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_1, names));
		// The width follows the anchor, which must already be laid out, because an unmeasured
		// anchor has width 0.
		final PopupWindow popup = new PopupWindow(list, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The same background rule as showDialog applies: Back and outside taps close the list,
		// and onDismiss fires.
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popup.setOnDismissListener(onDismiss);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < items.size(); i++) {
					// Only the tapped item keeps its select tag; all the others are cleared.
					items.get(i).setSelectTag(i == position);
				}
				RfTypeDTO item = items.get(position);
				popup.dismiss();
				l.onSelected(new ItemData(item.n, item.u), null, position, -1);
			}
		});
		// Drops below the anchor, aligned to its left edge.
		popup.showAsDropDown(anchor);
	}
}
