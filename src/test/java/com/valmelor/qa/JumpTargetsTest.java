/*
 * Drives the app's jumps from one screen to another under Robolectric. Each test builds the
 * calling activity and clicks what a user would click. It then opens the started intent, through
 * the inherited follow or through open here, and checks what the target shows, stores or returns.
 * The answerScreen and answeredQuestion helpers log in and post a fresh question through the app's
 * own requests, so each test reads only data it made itself. Results go back by handing the
 * target's result intent to the caller's shadow with receiveResult, as the system does on return.
 * settle follows every step that queues work, so requests and posted tasks finish before an
 * assertion.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.fg114.main.app.activity.CityActivity;
import com.fg114.main.app.activity.NewFeaturesLoginActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.activity.resandfood.RecommendRestaurantGalleryActivity;
import com.fg114.main.app.activity.resandfood.RestaurantSearchActivity;
import com.fg114.main.app.activity.usercenter.APPSettingActivity;
import com.fg114.main.app.activity.usercenter.EmailLoginActivity;
import com.fg114.main.app.activity.usercenter.ShareToWeiXinActivity;
import com.fg114.main.service.dto.QaPostAnswerDTO;
import com.fg114.main.service.dto.QaPostAnswerData;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.JsonUtils;
import com.fg114.main.util.SessionManager;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.valmelor.qa.Activity.QARecommandRestaurantSubmitActivity;
import com.valmelor.qa.Activity.QASearchQuestionActivity;
import com.valmelor.qa.Activity.QASelectMultiplePictureActivity;
import com.valmelor.qa.Activity.QAUploadPhotoActivity;
import com.valmelor.qa.Activity.QaQusetionDetailActivity;

/** The screens the code jumps to, each opened as its caller opens it, against the stand-in. */
public class JumpTargetsTest extends AppTest {

	/**
	 * Application context of this test's Robolectric run, used for system services, string
	 * resources and the session.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Every view under v with the given id. */
	private static List<View> all(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
		return out;
	}

	private static Activity open(ShadowActivity.IntentForResult next) throws Exception {
		// Builds and sets up the activity named by a for-result intent, using that same intent, so
		// the target gets the extras its caller sent. Class.forName throws if the component names
		// no class on the classpath, and asSubclass throws if that class is not an Activity.
		Activity a = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
				.asSubclass(Activity.class), next.intent).setup().get();
		// Runs whatever the activity's setup queued before the caller inspects it.
		settle();
		return a;
	}

	@Test
	public void errorPageShowsTheContentItIsGiven() throws Exception {
		// With no active network, the login screen is expected to jump straight to the error page.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		settle();
		Activity error = follow(login);
		assertEquals(ShowErrorActivity.class, error.getClass());
		// The expected text puts the title line directly before the network-unavailable message,
		// so the check fails if anything comes between them.
		assertTrue(shown(error), shown(error).contains("提示\n" + ctx.getString(R.string.text_info_net_unavailable)));
		// The page's back button must finish the error page itself rather than start another
		// screen.
		error.findViewById(R.id.main_frame_btn_go_back).performClick();
		assertTrue(error.isFinishing());
	}

	@Test
	public void cityScreenStoresThePickedCityAndHomeShowsIt() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		ActivityController<QAHomeActivity> home = Robolectric.buildActivity(QAHomeActivity.class).setup();
		settle();
		TextView city = (TextView) home.get().findViewById(R.id.qa_tv_home_change_city);
		// The account logged in above starts with this city on the home label.
		assertEquals("上海", city.getText().toString());
		city.performClick();
		// Home is paused and stopped as it would be beneath the city screen, so the restart and
		// resume below take the path that reloads the label.
		home.pause().stop();
		Activity cities = follow(home.get());
		assertEquals(CityActivity.class, cities.getClass());
		ListView list = (ListView) cities.findViewById(R.id.city_select_list);
		// Row 1 is the current city, marked as current. Row 0 is a different city, and the next
		// click picks it.
		assertEquals("上海（当前）", list.getAdapter().getItem(1));
		list.performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());
		// Picking writes the city to the session at once, before home comes back.
		assertEquals("100000", SessionManager.getInstance().getCityInfo(ctx).getId());
		// The label changes only after this lifecycle round trip. The test keeps its old TextView
		// reference, so home must update its existing view rather than rebuild the layout.
		home.restart().start().resume();
		settle();
		assertEquals("北京", city.getText().toString());
	}

	@Test
	public void questionSearchAsksAsYouTypeAndOpensThePickedQuestion() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		// Posts a fresh question first, so a search for its first words has exactly one match.
		String id = ask("徐家汇有什么好吃的火锅？", "");
		Activity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		home.findViewById(R.id.qa_button_search_rest).performClick();
		Activity search = follow(home);
		assertEquals(QASearchQuestionActivity.class, search.getClass());
		EditText input = (EditText) search.findViewById(R.id.qa_search_question_input);
		ListView list = (ListView) search.findViewById(R.id.qa_search_question_list);
		// Typing alone starts the search; no submit is clicked. settle lets the request finish
		// before the rows are counted.
		input.setText("徐家汇");
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("徐家汇有什么好吃的火锅？", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// peek leaves the intent queued, so follow below can still open it.
		Intent next = shadowOf(search).peekNextStartedActivity();
		assertEquals(id, next.getStringExtra("questionId"));
		Activity detail = follow(search);
		assertEquals(QaQusetionDetailActivity.class, detail.getClass());
		assertTrue(shown(detail), shown(detail).contains("徐家汇有什么好吃的火锅？"));
	}

	/** The answer screen of a new question, opened as the question screen opens it. */
	private ActivityController<QARecommandRestaurantSubmitActivity> answerScreen() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		// Builds the intent the question screen sends: a fresh question's id and an empty keywords
		// extra.
		Intent intent = new Intent(ctx, QARecommandRestaurantSubmitActivity.class)
				.putExtra("questionId", ask("静安寺附近哪里喝咖啡？", "")).putExtra("keywords", "");
		ActivityController<QARecommandRestaurantSubmitActivity> c = Robolectric.buildActivity(
				QARecommandRestaurantSubmitActivity.class, intent).setup();
		settle();
		return c;
	}

	@Test
	public void restaurantSearchReturnsThePickedRestaurantInRecommendMode() throws Exception {
		Activity submit = answerScreen().get();
		TextView rest = (TextView) submit.findViewById(R.id.tv_qa_recommand_res_submit_res_name);
		rest.performClick();
		// Clicking the restaurant field starts the search for a result, so the search screen must
		// be opened with open and its result routed back by hand.
		ShadowActivity.IntentForResult next = shadowOf(submit).getNextStartedActivityForResult();
		Activity search = open(next);
		assertEquals(RestaurantSearchActivity.class, search.getClass());
		// When started for a result, the search screen shows its picking title.
		assertTrue(shown(search), shown(search).contains("选择餐厅"));
		((EditText) search.findViewById(R.id.restaurant_search_input)).setText("咖啡");
		settle();
		ListView list = (ListView) search.findViewById(R.id.restaurant_search_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// The result code is pinned as a literal, so a change on either side breaks this test.
		assertEquals(12345, shadowOf(search).getResultCode());
		Intent data = shadowOf(search).getResultIntent();
		assertEquals("r3", data.getStringExtra("restId"));
		// Delivers the result as the system would. The submit screen then fills in the name of the
		// restaurant whose restId came back.
		shadowOf(submit).receiveResult(next.intent, 12345, data);
		settle();
		// The list draws its row again
		rest = (TextView) submit.findViewById(R.id.tv_qa_recommand_res_submit_res_name);
		assertEquals("弄堂咖啡馆", rest.getText().toString());
	}

	@Test
	public void picturePickerListsTheAlbumAndReturnsTheTickedFiles() throws Exception {
		// Three pictures in the device's album, added as a camera app adds them
		ContentResolver resolver = ctx.getContentResolver();
		// Each picture is first inserted into MediaStore, so the store picks its path in the DATA
		// column. The test then writes a real file at that path, so every row points at an image
		// that exists.
		List<String> album = new ArrayList<String>();
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Reads the path the store assigned. album keeps the paths in insertion order.
			try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				album.add(c.getString(0));
			}
			File file = new File(album.get(album.size() - 1));
			// The store only records a path, so the parent directories must exist before the file
			// is written.
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				// A small but valid JPEG, so any code that decodes the file gets a real image.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		Activity submit = answerScreen().get();
		submit.findViewById(R.id.qa_upload_pic).performClick();
		// The upload button opens a popup rather than a screen. The local-album button inside it
		// starts the picker for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button_panel_btnUploadFromLocal).performClick();
		ShadowActivity.IntentForResult next = shadowOf(submit).getNextStartedActivityForResult();
		// Pins the request code that the picker's result comes back under.
		assertEquals(9997, next.requestCode);
		Activity picker = open(next);
		assertEquals(QASelectMultiplePictureActivity.class, picker.getClass());
		// The system asks the user for the album; the user allows it
		String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// Granting the permission does not notify the activity by itself. The test calls
		// onRequestPermissionsResult with 0, which is PackageManager.PERMISSION_GRANTED, to drive
		// the granted path.
		picker.onRequestPermissionsResult(1, asked, new int[] { 0 });
		settle();
		GridView grid = (GridView) picker.findViewById(R.id.select_picture_grid);
		List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			listed.add(grid.getAdapter().getItem(i));
		}
		// Grid order is not checked, only that exactly the three album paths are listed. The
		// failure message prints both lists.
		assertTrue(listed + " " + album, listed.size() == 3 && listed.containsAll(album));
		// Ticks the third picture before the first, so the result below shows whether tick order
		// or grid order is kept.
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 0, 0);
		TextView done = (TextView) picker.findViewById(R.id.main_frame_btn_option);
		// The done button counts ticked pictures against a limit of nine.
		assertEquals("完成(2/9)", done.getText().toString());
		done.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Passing the picker's result back makes the submit screen start the upload screen with
		// the chosen files.
		shadowOf(submit).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Intent upload = shadowOf(submit).getNextStartedActivity();
		assertEquals(QAUploadPhotoActivity.class.getName(), upload.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<String[]> picked = (ArrayList<String[]>) upload.getSerializableExtra("picture_data_selected");
		assertEquals(2, picked.size());
		// Each picked entry is three strings: a 1-based position in tick order, the file path,
		// then "0". That is why the third grid item comes first.
		assertEquals(Arrays.asList("1", listed.get(2), "0"), Arrays.asList(picked.get(0)));
		assertEquals(Arrays.asList("2", listed.get(0), "0"), Arrays.asList(picked.get(1)));
	}

	@Test
	public void settingsLogsOutAndStartsOverAtTheGuide() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		Activity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		home.findViewById(R.id.fy_setting).performClick();
		Activity settings = follow(home);
		assertEquals(APPSettingActivity.class, settings.getClass());
		settings.findViewById(R.id.app_settings_logout).performClick();
		settle();
		// After logout the user info still exists with an empty uuid, so only isRealUserLogin
		// tells that nobody is logged in.
		assertEquals("", SessionManager.getInstance().getUserInfo(ctx).getUuid());
		assertFalse(SessionManager.getInstance().isRealUserLogin(ctx));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(NewFeaturesLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	/** The screen of a new question with one answer recommending r1 with its two dish pictures. */
	private Activity answeredQuestion() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		String id = ask("人民广场吃火锅去哪家？", "");
		// Builds the answer payload directly instead of going through the answer screen, so the
		// detail page shows a known answer with two picture ids.
		QaPostAnswerData recom = new QaPostAnswerData();
		recom.restId = "r1";
		recom.restName = "蜀香火锅(人民广场店)";
		recom.detail = "毛肚新鲜，锅底够辣";
		recom.picIdList.addAll(Arrays.asList("r1a", "r1b"));
		QaPostAnswerDTO post = new QaPostAnswerDTO();
		post.questionId = id;
		post.answerList.add(recom);
		// Sent as POST with the payload as JSON. The listener ignores the reply, and settle waits
		// for the request to complete before the detail screen loads.
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.qaPostAnswer2);
		request.setCanUsePost(true);
		request.addData("postAnswerDTO", JsonUtils.toJson(post));
		request.addData("anonymousTag", false);
		CommonTask.request(request, "", new CommonTask.TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
			}
		});
		settle();
		// The detail screen is given only the question id and loads the question and its answers
		// during setup.
		Activity detail = Robolectric.buildActivity(QaQusetionDetailActivity.class,
				new Intent(ctx, QaQusetionDetailActivity.class).putExtra("questionId", id)).setup().get();
		settle();
		return detail;
	}

	@Test
	public void galleryOpensAtThePictureTapped() throws Exception {
		Activity detail = answeredQuestion();
		// Both dish pictures share one view id, so all collects them from the whole window in
		// layout order.
		List<View> pictures = all(detail.getWindow().getDecorView(), R.id.myimageview, new ArrayList<View>());
		assertEquals(2, pictures.size());
		// Tapping the second picture must open the gallery at index 1. Paging back to 0 must
		// change the counter from 2/2 to 1/2.
		pictures.get(1).performClick();
		Activity gallery = follow(detail);
		assertEquals(RecommendRestaurantGalleryActivity.class, gallery.getClass());
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shown(gallery), shown(gallery).contains("2/2"));
		pager.setCurrentItem(0);
		assertTrue(shown(gallery), shown(gallery).contains("1/2"));
	}

	@Test
	public void weixinShareSaysTheAppIsAbsent() throws Exception {
		Activity detail = answeredQuestion();
		// The option button opens a share popup. Its weixin entry opens the share screen, which
		// must report the missing client and still show the question.
		detail.findViewById(R.id.main_frame_btn_option).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.qa_question_detail_share_weixin).performClick();
		Activity share = follow(detail);
		assertEquals(ShareToWeiXinActivity.class, share.getClass());
		assertTrue(shown(share), shown(share).contains("未安装微信客户端，无法分享"));
		assertTrue(shown(share), shown(share).contains("人民广场吃火锅去哪家？"));
	}
}
