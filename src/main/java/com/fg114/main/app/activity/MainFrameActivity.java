/*
 * Provides the common screen frame that subclasses fill through getMainLayout() after calling
 * super.onCreate. On resume it records the screen as the top one and compares the session city id
 * with the one it last saw. When the id differs, it calls onCityChanged. The picture helpers
 * (takePic, takeBatchPic, qAtakeBatchPic, qAtakeHtmlWapPic) store the listener and the flow kind,
 * then show QaButtonPanelUtil. onActivityResult uses that stored state to route the camera or
 * album result to the listener, and for the QA flows it goes on to QAUploadPhotoActivity. Upload
 * settings such as picMaxCount, picTypeTag and picUuid stay in place until a later flow overwrites
 * them.
 */
package com.fg114.main.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fg114.main.app.Settings;
import com.fg114.main.app.data.CityInfo;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.SessionManager;
import com.valmelor.qa.Activity.QAUploadPhotoActivity;
import com.valmelor.qa.R;
import com.valmelor.qa.Util.QaButtonPanelUtil;

import java.util.ArrayList;

/**
 * Base of the app's screens. It draws the frame (layout main_frame): the title bar with the back
 * button, the title and the option button; the content area (getMainLayout()); a back-to-top
 * button; the thread panel that drops down under the title; and the comment-action overlay. It
 * also tracks the screen on top, notices a city change made elsewhere, and runs the
 * take-a-picture flows (camera, album, restaurant gallery) for the screens that upload pictures.
 */
public class MainFrameActivity extends Activity {

	/** Request codes of the camera (ActivityUtil.captureImage) and of the album picker. */
	public static final int REQUEST_CAMERA = 9999;
	public static final int REQUEST_ALBUM = 9997;

	/** The picture flows: one picture, a batch, the QA recommend upload, the QA rich-text upload. */
	private static final int PIC_SINGLE = 1;
	private static final int PIC_BATCH = 2;
	private static final int PIC_QA_UPLOAD = 3;
	private static final int PIC_QA_WAP = 4;

	/** The screen last resumed. */
	private static Activity currentTopActivity;

	/** Background city update; no location thread is started, so it stays null. */
	protected Thread mUpdateCityThread;

	private RelativeLayout titleLayout;
	private Button btnGoBack;
	private Button btnOption;
	private LinearLayout tvTitleLayout;
	private TextView tvTitle;
	private LinearLayout mainLayout;
	private ImageView toTopimage;
	private TextView tvbackground;
	private ScrollView tvscrollView;
	private TextView tvthread;
	private LinearLayout qa_commentlist_background;
	private TextView qa_commentlist_reply_tv;
	private TextView qa_commentlist_delete_tv;
	private TextView qa_commentlist_cancel_tv;

	/** The city this screen last saw. */
	private String lastCityId;

	/** The running picture flow: its listener, kind, the camera's file and the upload extras. */
	private OnShowUploadImageListener picListener;
	/**
	 * One of the PIC_* values, chosen by the helper that opened the panel; onActivityResult picks
	 * its branch from it.
	 */
	private int picFlow;
	/**
	 * Set when the panel reports the camera's output Uri, and used up by the first successful
	 * camera result.
	 */
	private String capturePath;
	/**
	 * Sent to the upload screen as KEY_MAX_ALLOWED_COUNT; only the QA helpers set it, so other
	 * flows leave the previous value.
	 */
	private int picMaxCount;
	private String picRestId = "";
	private String picFoodId = "";
	private int picTypeTag;
	private String picUuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The frame layout must be in place before the views are looked up, and subclasses can
		// only use the getters after super.onCreate has returned.
		setContentView(R.layout.main_frame);
		titleLayout = (RelativeLayout) findViewById(R.id.main_frame_title_layout);
		btnGoBack = (Button) findViewById(R.id.main_frame_btn_go_back);
		btnOption = (Button) findViewById(R.id.main_frame_btn_option);
		tvTitleLayout = (LinearLayout) findViewById(R.id.main_frame_tv_title_layout);
		tvTitle = (TextView) findViewById(R.id.main_frame_tv_title);
		mainLayout = (LinearLayout) findViewById(R.id.main_frame_main_layout);
		toTopimage = (ImageView) findViewById(R.id.main_frame_to_top);
		tvbackground = (TextView) findViewById(R.id.main_frame_tv_background);
		tvscrollView = (ScrollView) findViewById(R.id.main_frame_tv_scroll);
		tvthread = (TextView) findViewById(R.id.main_frame_tv_thread);
		qa_commentlist_background = (LinearLayout) findViewById(R.id.main_frame_commentlist_background);
		qa_commentlist_reply_tv = (TextView) findViewById(R.id.main_frame_commentlist_reply);
		qa_commentlist_delete_tv = (TextView) findViewById(R.id.main_frame_commentlist_delete);
		qa_commentlist_cancel_tv = (TextView) findViewById(R.id.main_frame_commentlist_cancel);
		// Screens that set no listener of their own just close
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Recording the city now means the first onResume sees no change and does not call
		// onCityChanged.
		lastCityId = currentCityId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentTopActivity = this;
		// The city may have been changed elsewhere (e.g. in CityActivity) while this screen was away
		String cityId = currentCityId();
		// TextUtils.equals treats two nulls as equal, so a session with no city does not trigger
		// onCityChanged on every resume.
		if (!TextUtils.equals(lastCityId, cityId)) {
			lastCityId = cityId;
			onCityChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this screen is still recorded, because the next screen's onResume may
		// already have replaced it.
		if (currentTopActivity == this) {
			currentTopActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Delivers the picture flows' results: the camera (9999) and the album picker (9997).
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result arriving when no picture flow was started, is ignored;
		// picListener itself is never cleared.
		if (picListener == null || resultCode != RESULT_OK) {
			return;
		}
		// The camera result carries no path of its own, so the path saved from the panel's Uri is
		// used, then cleared so the same shot is not delivered twice.
		if (requestCode == REQUEST_CAMERA && capturePath != null) {
			Settings.uploadPictureUri = capturePath;
			capturePath = null;
			picListener.onGetPic(new Bundle());
		} else if (requestCode == REQUEST_ALBUM && data != null) {
			// Each entry has the form {index, path, "0"}; a missing or empty list ends the flow
			// silently.
			ArrayList<String[]> selected = (ArrayList<String[]>) data.getSerializableExtra("picture_data_selected");
			if (selected == null || selected.isEmpty()) {
				return;
			}
			// In the single-picture flow only the first pick counts, and its path (element 1) goes
			// through Settings.uploadPictureUri like a camera shot.
			if (picFlow == PIC_SINGLE) {
				Settings.uploadPictureUri = selected.get(0)[1];
				picListener.onGetPic(new Bundle());
				return;
			}
			// The batch and QA flows all get the list; the QA flows then open the upload screen,
			// with type 1 carrying the stored restaurant and food ids and type 2 carrying none.
			picListener.onGetBatchPic(selected);
			if (picFlow == PIC_QA_UPLOAD) {
				openQaUpload(selected, 1, picRestId, picFoodId);
			} else if (picFlow == PIC_QA_WAP) {
				openQaUpload(selected, 2, "", "");
			}
		}
	}

	// ----------------------------------------------------------------- frame views

	public TextView getTvTitle() {
		return tvTitle;
	}

	public Button getBtnGoBack() {
		return btnGoBack;
	}

	public Button getBtnOption() {
		return btnOption;
	}

	public LinearLayout getMainLayout() {
		return mainLayout;
	}

	public RelativeLayout getTitleLayout() {
		return titleLayout;
	}

	public ImageView getToTopimage() {
		return toTopimage;
	}

	/** The clickable area around the title (opens the thread panel where a screen wants it). */
	public LinearLayout getTvTitleLayout() {
		return tvTitleLayout;
	}

	/** Dims the content while the thread panel is open. */
	public TextView getTvbackground() {
		return tvbackground;
	}

	/** The thread panel under the title. */
	public ScrollView getTvscrollView() {
		return tvscrollView;
	}

	/** The text of the thread panel. */
	public TextView getTvthread() {
		return tvthread;
	}

	public LinearLayout getQa_commentlist_background() {
		return qa_commentlist_background;
	}

	public TextView getQa_commentlist_reply_tv() {
		return qa_commentlist_reply_tv;
	}

	public TextView getQa_commentlist_delete_tv() {
		return qa_commentlist_delete_tv;
	}

	public TextView getQa_commentlist_cancel_tv() {
		return qa_commentlist_cancel_tv;
	}

	/** The frame has no bottom function bar, so there is nothing to hide. */
	public void setFunctionLayoutGone() {
	}

	public Activity getCurrentActivity() {
		return this;
	}

	/** The screen on top (the one last resumed), or null when none is alive. */
	public static Activity getCurrentTopActivity() {
		return currentTopActivity;
	}

	/**
	 * Brings target to the front, closing the screens above it if it is in the back stack and
	 * starting it otherwise.
	 */
	public void returnToActivity(Class<?> target) {
		Intent intent = new Intent(this, target);
		// Together these flags reuse an existing instance of target instead of stacking a new copy
		// of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	// ----------------------------------------------------------------- city

	private String currentCityId() {
		CityInfo city = SessionManager.getInstance().getCityInfo(this);
		// Gives null when the session has no city.
		return city == null ? null : city.getId();
	}

	/** Takes in the current city; screens showing the city override it. */
	protected void initCityIssues() {
		lastCityId = currentCityId();
	}

	/** Called on resume when the city was changed elsewhere. */
	protected void onCityChanged() {
		initCityIssues();
	}

	// ----------------------------------------------------------------- pictures

	/**
	 * Receives the pictures of a take-a-picture flow. onGetPic: one picture, its path in
	 * Settings.uploadPictureUri. onGetBatchPic: pictures picked in the album, each
	 * {index, path, "0"}.
	 */
	public abstract static class OnShowUploadImageListener {
		public abstract void onGetPic(Bundle bundle);

		public void onGetBatchPic(ArrayList<String[]> picture_data_selected) {
		}
	}

	/**
	 * Offers camera or album for one picture (e.g. the user's portrait); it reaches onGetPic.
	 */
	public void takePic(OnShowUploadImageListener l, boolean isBatch) {
		// The album is limited to one picture, so album and camera both end in onGetPic.
		showPicturePanel(l, PIC_SINGLE, new QaButtonPanelUtil(isBatch, true, albumData(1)));
	}

	/**
	 * Offers camera (to onGetPic) or album (to onGetBatchPic). data goes to the album picker
	 * (KEY_MAX_ALLOWED_COUNT).
	 */
	public void takeBatchPic(OnShowUploadImageListener l, Bundle data) {
		showPicturePanel(l, PIC_BATCH, new QaButtonPanelUtil(true, true, data));
	}

	/**
	 * Pictures of a recommended restaurant: camera, album (up to maxCount) or, unless
	 * isQaAddRest, the restaurant's gallery. Album pictures go on to QAUploadPhotoActivity; a
	 * camera shot reaches onGetPic, which continues with onFinishTakePic3. The upload's result
	 * comes back through SessionManager.getQaUploadPicResultListDTO().
	 */
	public void qAtakeBatchPic(OnShowUploadImageListener l, int maxCount, String foodId, String restId,
			boolean isQaAddRest) {
		// A null restaurant id becomes "" both for the panel's static field and for the later
		// upload.
		QaButtonPanelUtil.restId = restId == null ? "" : restId;
		picMaxCount = maxCount;
		picRestId = restId == null ? "" : restId;
		picFoodId = foodId == null ? "" : foodId;
		showPicturePanel(l, PIC_QA_UPLOAD, new QaButtonPanelUtil(true, isQaAddRest, albumData(maxCount)));
	}

	/**
	 * One picture for a rich-text (h5) answer or thread, uploaded for typeTag and the question
	 * uuid: an album picture goes on to QAUploadPhotoActivity; a camera shot reaches onGetPic,
	 * which continues with qaOnFinishTakePic.
	 */
	public void qAtakeHtmlWapPic(OnShowUploadImageListener l, int typeTag, String uuid) {
		// Rich-text answers take one picture; typeTag and uuid are kept for the upload screen's
		// "typeId" and "uuid".
		picMaxCount = 1;
		picTypeTag = typeTag;
		picUuid = uuid == null ? "" : uuid;
		showPicturePanel(l, PIC_QA_WAP, new QaButtonPanelUtil(false, true, albumData(1)));
	}

	/** Continues the rich-text flow with the camera shot in Settings.uploadPictureUri. */
	public void qaOnFinishTakePic(String restId, String foodId) {
		// Upload type 2 (h5), as opposed to type 1 used by onFinishTakePic3.
		openQaUploadWithShot(2, restId, foodId);
	}

	/** Continues the restaurant flow with the camera shot in Settings.uploadPictureUri. */
	public void onFinishTakePic3(String restId, String foodId) {
		openQaUploadWithShot(1, restId, foodId);
	}

	private Bundle albumData(int maxCount) {
		Bundle data = new Bundle();
		data.putInt(QAUploadPhotoActivity.KEY_MAX_ALLOWED_COUNT, maxCount);
		// Both the maximum count and "TAG_upLoad" = 1 go to the album picker.
		data.putInt("TAG_upLoad", 1);
		return data;
	}

	private void showPicturePanel(OnShowUploadImageListener l, int flow, QaButtonPanelUtil panel) {
		// Stored before the panel is shown so that the result can be routed to the right flow; a
		// new panel replaces any earlier flow's listener and kind.
		picListener = l;
		picFlow = flow;
		panel.setOnGetUriListener(new QaButtonPanelUtil.OnGetUriListener() {
			@Override
			public void onGetUri(Uri uri) {
				// Only the file path is kept; onActivityResult hands it on through
				// Settings.uploadPictureUri.
				capturePath = uri.getPath();
			}
		});
		panel.showUploadPanel(getWindow().getDecorView(), this);
	}

	private void openQaUploadWithShot(int uploadType, String restId, String foodId) {
		String path = Settings.uploadPictureUri;
		// Without a pending shot nothing opens; the path is cleared afterwards so a later call
		// cannot upload it again.
		if (CheckUtil.isEmpty(path)) {
			return;
		}
		Settings.uploadPictureUri = "";
		ArrayList<String[]> pictures = new ArrayList<String[]>();
		// The shot is wrapped in the album's format {"1", path, "0"}, so the upload screen handles
		// camera and album pictures the same way.
		pictures.add(new String[] { "1", path, "0" });
		openQaUpload(pictures, uploadType, restId, foodId);
	}

	/** Opens the upload screen; uploadType 1 = native upload, 2 = h5 upload. */
	private void openQaUpload(ArrayList<String[]> pictures, int uploadType, String restId, String foodId) {
		// The session keeps the upload type as well as the extras.
		SessionManager.getInstance().setPicUploadType(this, uploadType);
		Bundle bundle = new Bundle();
		bundle.putSerializable("picture_data_selected", pictures);
		bundle.putInt(QAUploadPhotoActivity.KEY_MAX_ALLOWED_COUNT, picMaxCount);
		// For example, three album picks with maxCount 9 send a maximum of 9 and a current count
		// of 3.
		bundle.putInt(QAUploadPhotoActivity.KEY_CURRENT_COUNT, pictures.size());
		bundle.putInt("uploadType", uploadType);
		bundle.putString("restId", restId == null ? "" : restId);
		bundle.putString("foodId", foodId == null ? "" : foodId);
		// typeId and uuid are set only by qAtakeHtmlWapPic; in other flows they hold 0 and "" or
		// the values from an earlier rich-text flow.
		bundle.putInt("typeId", picTypeTag);
		bundle.putString("uuid", picUuid);
		ActivityUtil.jump(this, QAUploadPhotoActivity.class, 0, bundle);
	}

	// ----------------------------------------------------------------- share texts

	/** Text of an SMS share; screens that share override it. */
	protected String makeSMSinfo() {
		// The share-text methods all return "" unless a screen overrides them.
		return "";
	}

	/** Text of an e-mail share. */
	protected String makeEmailInfo() {
		return "";
	}

	/** Text of a Weibo share. */
	protected String makeWeiboInfo() {
		return "";
	}

	/** Text of a WeChat share. */
	protected String makeWeiXinInfo() {
		return "";
	}

	/** Image URL shown with a WeChat share. */
	protected String getRestaurantUrl() {
		return "";
	}

	/** Link opened from a WeChat share. */
	protected String getRestaurantLinkUrl() {
		return "";
	}

	/** Title of a WeChat share. */
	protected String getWeixinName() {
		return "";
	}

	/** Id of the shared item. */
	protected String getWeiboUuid() {
		return "";
	}
}
