/*
 * Shows a bottom popup panel of picture-source choices: a third-party restaurant gallery page, the
 * camera, the phone album and a cancel button. showUploadPanel rebuilds the popup on each call
 * through createButtonPanel, resets the cancel flag and picks which buttons are visible before
 * showing it. The camera choice hands the capture Uri to an OnGetUriListener. The album choice
 * starts a picker for a result and passes along the Bundle given to the constructor. The gallery
 * choice depends on the static restId, and the camera and album choices read or clear the shared
 * Settings.isRestaurantRecommentDetail flag.
 */
package com.valmelor.qa.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.Activity.QASelectMultiplePictureActivity;
import com.valmelor.qa.Activity.QaRestaurantPicActivity;
import com.valmelor.qa.R;

public class QaButtonPanelUtil {

	private PopupWindow buttonPanelDialog;
	/**
	 * These are bound again to new views on every createButtonPanel call; btnDialogBookByNet is
	 * always hidden by showUploadPanel.
	 */
	private Button btnDialogBookByNet, btnDialogBookByPhone,btnDialogUploadFromCamera, btnDialogUploadFromLocal;
	private Runnable cancelListener;
	private OnGetUriListener mListener;
	private boolean isCancelled = true;
	private boolean isBatch = false;
	/**
	 * Static, so it is shared by every instance; the gallery button refuses to open while it is
	 * empty.
	 */
	public static String restId = "";
	/**
	 * Copied as extras onto the album picker intent when non-null.
	 */
	private Bundle data;
	private boolean isQaAddRest = false;
	
	

	/**
	 * Shows the gallery button and passes no album extras.
	 */
	public QaButtonPanelUtil() {
		this(false, null);
	}

	public QaButtonPanelUtil(boolean isBatch,Bundle data) {
		this.isBatch = isBatch;
		this.data=data;
	}
	
	
	
	/**
	 * When isQaAddRest is true, showUploadPanel hides the gallery button.
	 */
	public QaButtonPanelUtil(boolean isBatch,boolean isQaAddRest,Bundle data) {
		this.isBatch = isBatch;
		this.data=data;
		this.isQaAddRest=isQaAddRest;
	}
	

	/**
	 * Read when a camera capture succeeds rather than when the panel is built, so it can be set at
	 * any time before that click.
	 */
	public void setOnGetUriListener(OnGetUriListener listener) {
		this.mListener = listener;
	}

	public void setOnCancelListener(Runnable listener) {
		cancelListener = listener;
	}

	/**
	 * The fourth PopupWindow argument makes the popup focusable, and setOutsideTouchable(false)
	 * leaves outside touches unhandled by it.
	 */
	private void createButtonPanel(final Activity activity) {
		View buttonPanelView = View.inflate(activity, R.layout.button_panel, null);
		buttonPanelDialog = new PopupWindow(buttonPanelView,
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
			true);
		buttonPanelDialog.setBackgroundDrawable(activity.getResources().getDrawable(
			R.drawable.bg_button_panel));
		buttonPanelDialog.setOutsideTouchable(false);
		buttonPanelDialog.setAnimationStyle(R.style.panelAnimation);
		btnDialogBookByNet = (Button) buttonPanelView
			.findViewById(R.id.button_panel_btnBookByNet);
		btnDialogBookByPhone = (Button) buttonPanelView
			.findViewById(R.id.button_panel_btnBookByPhone);
		btnDialogUploadFromCamera = (Button) buttonPanelView
			.findViewById(R.id.button_panel_btnUploadFromCamera);
		btnDialogUploadFromLocal = (Button) buttonPanelView
			.findViewById(R.id.button_panel_btnUploadFromLocal);

		Button btnDialogCancle = (Button) buttonPanelView.findViewById(R.id.button_panel_btnCancle);
		buttonPanelDialog
			.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The cancel callback runs on every dismiss while isCancelled is true. Only
					// the camera button clears it, and the cancel button or showing the panel again
					// sets it back.
					if (isCancelled && cancelListener != null) {
						cancelListener.run();
					}
				}
			});

		// 餐厅图库按钮，点击后进入所选餐厅的图片页
		btnDialogBookByPhone.setText("选择第三方图库图片");
		btnDialogBookByPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("选择餐厅图库按钮", "");

				// With no restaurant chosen, the toast shows and the panel stays open.
				if (CheckUtil.isEmpty(restId)) {
					DialogUtil.showToast(activity, "请先选择要推荐的餐厅");
				} else {
					// isCancelled is still true here, so this dismiss also runs the cancel
					// callback.
					buttonPanelDialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("keyId", restId);
					bundle.putInt("content", 2);
					ActivityUtil.jump(activity,
							QaRestaurantPicActivity.class, 0, bundle);
				}
			}
		});

		// 立即拍照上传按钮，该按钮点击后“拍照”
		btnDialogUploadFromCamera.setText("立即拍照上传");
		btnDialogUploadFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPageDataTracer.getInstance().addEvent("上传手机中的照片按钮", "");
				ViewUtils.preventViewMultipleClick(v, 1000);
				// This must be cleared before dismiss(), because onDismiss runs the cancel
				// callback whenever the flag is true.
				isCancelled = false;
				buttonPanelDialog.dismiss();

				try {
					Uri uri = null;
					String fileName = System.currentTimeMillis() + ".jpg";
					// When the flag is set, the capture goes through the parent activity, and the
					// Uri is also kept in Settings for later reads.
					if (Settings.isRestaurantRecommentDetail) {
						uri = ActivityUtil.captureImage(activity.getParent(),
								MainFrameActivity.REQUEST_CAMERA, fileName,
								"Image capture by camera for "
										+ activity.getParent().getString(
												R.string.app_name));
						Settings.RestaurantRecommentDetailUri = uri;
					} else {
						uri = ActivityUtil.captureImage(activity, MainFrameActivity.REQUEST_CAMERA,
								fileName, "Image capture by camera for "
										+ activity.getString(R.string.app_name));
					}
					// If captureImage returns null or no listener is set, nothing is reported.
					if (uri != null && mListener != null) {
						mListener.onGetUri(uri);
					}

				} catch (Exception e) {
					DialogUtil.showToast(activity, "对不起，你的手机不支持拍照上传图片");
				}
				// The flag is reset after either branch and after a failure, so it covers only one
				// capture.
				Settings.isRestaurantRecommentDetail = false;
			}
		});

		// 选择手机相册，该按钮点击后“选择图片”
		btnDialogUploadFromLocal.setText("选择手机相册");
		btnDialogUploadFromLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("上传手机中的照片按钮", "");
					Intent intent = new Intent();
					intent.setClass(ContextUtil.getContext(),
							QASelectMultiplePictureActivity.class);
					if (data != null) intent.putExtras(data);
					// isCancelled is still true, so this dismiss also fires the cancel callback.
					buttonPanelDialog.dismiss();
					Settings.isRestaurantRecommentDetail = false;
					// Started from the activity itself, so the result reaches that activity with
					// REQUEST_ALBUM.
					activity.startActivityForResult(intent, MainFrameActivity.REQUEST_ALBUM);
			}
		});

		// 取消按钮，关闭面板并触发取消回调
		btnDialogCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				// Restores the flag so the dismiss below always runs the cancel callback.
				isCancelled = true;
				buttonPanelDialog.dismiss();
			}
		});
	}

	/**
	 * Each call builds a new PopupWindow and buttons; parent only anchors the popup at the bottom
	 * centre of its window.
	 */
	public void showUploadPanel(View parent, Activity activity) {
		createButtonPanel(activity);
		// Set after building, so a camera click on an earlier panel does not suppress cancel on
		// this one.
		isCancelled = true;
		btnDialogBookByNet.setVisibility(View.GONE);
		btnDialogUploadFromCamera.setVisibility(View.VISIBLE);
		btnDialogUploadFromLocal.setVisibility(View.VISIBLE);
		if(isQaAddRest){
			btnDialogBookByPhone.setVisibility(View.GONE);
		}else{
			btnDialogBookByPhone.setVisibility(View.VISIBLE);
		}
		// A failure to show is only logged, and the panel then stays hidden.
		try {
			buttonPanelDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the Uri returned by the camera capture.
	 */
	public interface OnGetUriListener {
		void onGetUri(Uri uri);
	}

}
