/*
 * Drives the restaurant home screen and the restaurant photo upload through their screens in
 * Robolectric and checks what they show and which activities their taps start. The home tests
 * build NewHomeActvity, call settle(), and compare the window's texts as collected by texts(), one
 * text per line. They then click children of the button grids, the advert flow and the recommended
 * list, and read each started Intent back from the activity's shadow. A load is made to fail by
 * pointing the static Settings.SERVER_URL at NO_SERVER and is made to succeed again with
 * server.url(). The upload tests hand camera and album results to UploadPhotoActivity through
 * receiveResult, open PhotoEditorActivity from the Intent the upload screen started, and pass the
 * editor's result back the same way. restPictures then reads the restaurant's albums through the
 * app's own request path to check what was stored.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.AutoCompleteActivity;
import com.fg114.main.app.activity.CityActivity;
import com.fg114.main.app.activity.NewHomeActvity;
import com.fg114.main.app.activity.PhotoEditorActivity;
import com.fg114.main.app.activity.SimpleWebViewActivity;
import com.fg114.main.app.activity.UploadPhotoActivity;
import com.fg114.main.app.adapter.ExtFuncBtnIndexAdapter;
import com.fg114.main.app.view.ViewFlow;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.MainPageBtnData;
import com.fg114.main.service.dto.MainPageInfoPack5DTO;
import com.fg114.main.service.dto.QaRestPicAlbumData;
import com.fg114.main.service.dto.QaRestPicListPack;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.SessionManager;

/** The restaurant home page and the restaurant photo upload, run through their screens against the stand-in. */
public class RestaurantHomeJobsTest extends AppTest {

	/**
	 * Nothing normally listens on port 1 of the loopback address, so any load made while
	 * Settings.SERVER_URL holds this base url fails.
	 */
	private static final String NO_SERVER = "http://127.0.0.1:1/";

	@Test
	public void homeShowsTheServersPackAndItsTapsOpenTheirTargets() throws Exception {
		NewHomeActvity home = Robolectric.buildActivity(NewHomeActvity.class).setup().get();
		settle();
		String shown = texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		// Only the top of the page is compared, with startsWith. The whole text is passed as the
		// message, so a failure prints everything the screen shows.
		assertTrue(shown, shown.startsWith("上海\n搜索餐厅、菜系、地址\n蜀香火锅\n3\n樱花日料\n订餐电话\n新店尝鲜\n弄堂咖啡馆新开业\n推荐餐厅\n"
				+ "蜀香火锅(人民广场店)\n满100减20\n人均¥120\n火锅 川菜\n樱花日本料理\n"));
		ViewGroup ext = home.findViewById(R.id.grid_view_homeindex_extfuncbtn);
		// The bubble point on the first extra button is visible because that button carries a
		// hint. The reuse check at the end of this test depends on this.
		assertEquals(View.VISIBLE, ext.getChildAt(0).findViewById(R.id.tv_extfuncbtn_bubble_point).getVisibility());
		ViewFlow adverts = home.findViewById(R.id.viewflow_img);
		// Two adverts give two pages in the flow, and with more than one page the dot indicator is
		// shown; the cached-pack test checks the one-page case.
		assertEquals(2, adverts.getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.circle_indicator_img).getVisibility());

		// Each getNextStartedActivity removes the intent it returns. Every tap is therefore read
		// back once, in order, before the next tap, or a later check would see an earlier screen.
		adverts.getChildAt(1).performClick();
		assertEquals(server.url() + "shop/qadetail/r2", webUrl(home));
		((ViewGroup) home.findViewById(R.id.grid_view_homeindex_mainfuncbtn)).getChildAt(0).performClick();
		assertEquals(server.url() + "shop/qadetail/r1", webUrl(home));
		ext.getChildAt(0).performClick();
		assertEquals(server.url() + "shop/qadetail/r3", webUrl(home));
		((ViewGroup) home.findViewById(R.id.grid_view_homeindex_secfuncbtn)).getChildAt(0).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		// Action and data are joined into one string so that a failure shows both of them.
		assertEquals(Intent.ACTION_DIAL + " tel:4008000000", dial.getAction() + " " + dial.getData());
		((ViewGroup) home.findViewById(R.id.listview_recommend_res)).getChildAt(1).performClick();
		assertEquals(server.url() + "shop/qadetail/r2", webUrl(home));
		home.findViewById(R.id.button_search_rest).performClick();
		assertEquals(AutoCompleteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// A row reused for a button without a hint shows no hint
		MainPageBtnData plain = new MainPageBtnData();
		plain.name = "外卖";
		((ExtFuncBtnIndexAdapter) ((GridView) ext).getAdapter()).getList().add(plain);
		// Position 1 is drawn into child 0, the view that already shows the hint of the first
		// button. The adapter must therefore clear that hint when it reuses the view, not only
		// leave it unset.
		View reused = ((GridView) ext).getAdapter().getView(1, ext.getChildAt(0), ext);
		assertEquals("外卖\n", texts(reused, new StringBuilder()).toString());
	}

	@Test
	public void aNewCityRetitlesTheHomeWhoseQuietRefreshKeepsTheAdverts() throws Exception {
		// The controller is kept so that the home activity can be taken through the lifecycle it
		// would go through when the city screen closes.
		ActivityController<NewHomeActvity> controller = Robolectric.buildActivity(NewHomeActvity.class).setup();
		NewHomeActvity home = controller.get();
		settle();
		// The number of dialogs shown so far, taken before the city change, so that the check
		// below proves the refresh opened none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		home.findViewById(R.id.tv_home_change_city).performClick();
		// follow(home) gives the screen that the home activity started; the next line checks that
		// it is the city picker.
		Activity city = follow(home);
		assertEquals(CityActivity.class, city.getClass());
		ListView cities = city.findViewById(R.id.city_select_list);
		// Row 0 is picked. The check below shows that picking a city closes the picker by itself.
		cities.performItemClick(null, 0, 0);
		assertTrue(city.isFinishing());
		// pause, stop, restart, start, resume: the calls a real return to this activity would
		// make, which start the refresh.
		controller.pause().stop().restart().start().resume();
		// The page shows at once; the refresh (advTimestamp current, so no adverts sent) asks without a dialog
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_lyout).getVisibility());
		settle();
		// The city picked from row 0 now titles the home page.
		assertEquals("北京", ((TextView) home.findViewById(R.id.tv_home_change_city)).getText().toString());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(2, ((ViewFlow) home.findViewById(R.id.viewflow_img)).getChildCount());
		// The cached pack now holds no adverts, yet the flow still has two pages. The refresh
		// therefore kept the adverts already shown rather than redrawing from the empty list.
		assertTrue(SessionManager.getInstance().getMainPageInfoPackDTO().mainPageMsgListDTO.advList.isEmpty());
	}

	@Test
	public void aFailedLoadOffersRetryOrFallsBackOnTheCachedPack() throws Exception {
		Settings.SERVER_URL = NO_SERVER;
		NewHomeActvity home = Robolectric.buildActivity(NewHomeActvity.class).setup().get();
		settle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The failed first load leaves an alert with this message, and the home layout stays
		// hidden.
		assertEquals("获取数据失败！", shadowOf(alert).getMessage().toString());
		assertEquals(View.GONE, home.findViewById(R.id.home_lyout).getVisibility());
		// The url must be switched back before the positive button is clicked. Otherwise the retry
		// would go to NO_SERVER again and fail the same way.
		Settings.SERVER_URL = server.url();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_lyout).getVisibility());
		assertEquals(2, ((ViewFlow) home.findViewById(R.id.viewflow_img)).getChildCount());

		// A pack cached with a single advert stands in when the server can't be reached: no dots for one page
		MainPageInfoPack5DTO cached = SessionManager.getInstance().getMainPageInfoPackDTO();
		// Removing index 1 leaves one advert in the pack the successful retry cached.
		cached.mainPageMsgListDTO.advList.remove(1);
		SessionManager.getInstance().setMainPageInfoPackDTO(cached);
		Settings.SERVER_URL = NO_SERVER;
		// A fresh activity, built while the server cannot be reached, has only the cached pack to
		// show.
		home = Robolectric.buildActivity(NewHomeActvity.class).setup().get();
		settle();
		// instanceof is false on null as well, so this passes when no dialog was shown at all as
		// well as when the latest one is not an alert.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		String shown = texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("蜀香火锅(人民广场店)"));
		assertEquals(1, ((ViewFlow) home.findViewById(R.id.viewflow_img)).getChildCount());
		// With one advert there is one page, so the dot indicator is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.circle_indicator_img).getVisibility());
	}

	@Test
	public void uploadAddsPicturesTagsAndPricesThemAndTheStandInStoresThem() throws Exception {
		// A login is needed: the last test shows that submitting without one only gives a toast
		// and keeps the screen open.
		loginByEmail("xiaomei@example.com", "123456");
		// An empty picture list leaves the grid with only the add cell. Each picture added puts
		// its own cell ahead of the add cell, so the add button moves from child 0 to child 1.
		UploadPhotoActivity upload = openUpload(new ArrayList<String[]>());
		ViewGroup grid = upload.findViewById(R.id.upload_picture_grid);
		// A camera shot
		grid.getChildAt(0).findViewById(R.id.add_picture_button).performClick();
		panelButton(R.id.button_panel_btnUploadFromCamera).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The photo is written to the path given under EXTRA_OUTPUT, as a camera app would, before
		// RESULT_OK is returned with no data.
		photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 0xFFCC3300);
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		// A picture from the album
		grid.getChildAt(1).findViewById(R.id.add_picture_button).performClick();
		panelButton(R.id.button_panel_btnUploadFromLocal).performClick();
		Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
		// 8 = the 9 allowed, set in openUpload, minus the one camera shot already in the grid.
		assertEquals(8, album.getIntExtra(UploadPhotoActivity.KEY_MAX_ALLOWED_COUNT, 0));
		ArrayList<String[]> picked = new ArrayList<String[]>();
		// A row of the same shape as those openUpload passes under picture_data_selected.
		picked.add(new String[] { "1", photo(upload.getFilesDir() + "/album.jpg", 0xFF00AA00), "0" });
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("picture_data_selected", picked));
		// Loading the album picture keeps a dialog open. settle() runs until the latest dialog
		// closes, at most 20 rounds, so the test cannot hang.
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			settle();
		}
		// 3 cells: the camera shot, the album picture and the add cell.
		assertEquals(3, grid.getChildCount());

		PhotoEditorActivity editor = openEditor(upload, grid, 0);
		editor.findViewById(R.id.photo_editor_dishes).performClick();
		editor.findViewById(R.id.photo_editor_name).performClick();
		type("麻辣锅底");
		editor.findViewById(R.id.photo_editor_price).performClick();
		// A lone "." is not taken as a price: the field keeps its prompt text, checked next, and
		// the second entry of 38 is accepted.
		type(".");
		assertEquals("输入价格", ((TextView) editor.findViewById(R.id.photo_editor_price)).getText().toString());
		editor.findViewById(R.id.photo_editor_price).performClick();
		type("38");
		saveEditor(upload, editor);
		// Sina is not bound: its sign-in stand-in reports failure and sharing stays off
		upload.findViewById(R.id.upload_picture_chkShareSina).performClick();
		assertEquals("请先安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
		String shown = texts(grid, new StringBuilder()).toString();
		// The first cell shows only its tag, not its name or price. The album picture, not yet
		// edited, shows its prompt, and the add cell comes last.
		assertEquals("菜品\n添加图片信息\n+ 添加图片\n", shown);

		upload.getBtnOption().performClick();
		settle();
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
		List<CommonPicData> stored = null;
		// The loop keeps the list of the last album named 网友上传.
		for (QaRestPicAlbumData a : restPictures("r1")) {
			if ("网友上传".equals(a.name)) {
				stored = a.list;
			}
		}
		assertEquals(2, stored.size());
		// One picture carries the name and the other an empty detail. Joining the two details
		// gives "麻辣锅底" whichever order they come in, so the order of the stored list is not
		// checked.
		assertEquals("麻辣锅底", stored.get(0).detail + stored.get(1).detail);
	}

	@Test
	public void afterADeleteTheEditorTagsThePictureShownAndAnUploadNeedsALogin() throws Exception {
		ArrayList<String[]> given = new ArrayList<String[]>();
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/";
		given.add(new String[] { "1", photo(dir + "a.jpg", 0xFF0000AA), "0" });
		given.add(new String[] { "2", photo(dir + "b.jpg", 0xFFAA0000), "0" });
		// No login here: the pictures come straight in the extras, so only the upload itself needs
		// one.
		UploadPhotoActivity upload = openUpload(given);
		ViewGroup grid = upload.findViewById(R.id.upload_picture_grid);
		PhotoEditorActivity editor = openEditor(upload, grid, 0);
		editor.findViewById(R.id.delete_picture).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// After the delete the editor shows the other picture, b.jpg, and the environment tag goes
		// to that one. The grid then shows a single cell tagged 环境.
		editor.findViewById(R.id.photo_editor_environment).performClick();
		saveEditor(upload, editor);
		assertEquals("环境\n+ 添加图片\n", texts(grid, new StringBuilder()).toString());

		upload.getBtnOption().performClick();
		settle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Without a login the screen stays open, so the user can log in and submit again.
		assertFalse(upload.isFinishing());
	}

	/** The url of the web screen that the activity opened last. */
	private static String webUrl(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checking the component first makes a tap that opened some other screen fail here, rather
		// than returning a null url.
		assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}

	/** Writes a small JPEG, as the camera or the album would have it, and returns its path. */
	private static String photo(String path, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The camera's output path may lie in a folder that does not exist yet.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	private static UploadPhotoActivity openUpload(ArrayList<String[]> pictures) throws Exception {
		Bundle extras = new Bundle();
		extras.putSerializable("picture_data_selected", pictures);
		// 9 is the most pictures allowed; the album request later asks for 9 minus the pictures
		// already in the grid.
		extras.putInt(UploadPhotoActivity.KEY_MAX_ALLOWED_COUNT, 9);
		// r1 is the restaurant whose albums restPictures reads back after a submit.
		extras.putString("restId", "r1");
		UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, new Intent().putExtras(extras))
				.setup().get();
		settle();
		return upload;
	}

	private static View panelButton(int id) {
		// The add button opens its choices in a popup window, so the button is looked up in the
		// content of the application's latest popup, not in the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static PhotoEditorActivity openEditor(UploadPhotoActivity upload, ViewGroup grid, int position) throws Exception {
		grid.getChildAt(position).findViewById(R.id.picture).performClick();
		Intent intent = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The editor is built from the very intent the upload screen started, so it gets the same
		// extras a real launch would.
		PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
		settle();
		return editor;
	}

	/** Types text into the open name or price dialog and confirms it. */
	private static void type(String text) {
		// The name and price dialogs are popup windows too, found the same way as the add panel.
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) dialog.findViewById(R.id.content)).setText(text);
		dialog.findViewById(R.id.confirm).performClick();
	}

	/** Taps the editor's save and hands its result back to the upload screen. */
	private static void saveEditor(UploadPhotoActivity upload, PhotoEditorActivity editor) throws Exception {
		editor.getBtnOption().performClick();
		assertTrue(editor.isFinishing());

		// The two activities were built separately, so the editor's result does not reach the
		// upload screen by itself. Its code and intent are read from the editor's shadow and
		// handed back with an intent naming the editor, by which the upload screen's pending
		// request is found.
		shadowOf(upload).receiveResult(new Intent(upload, PhotoEditorActivity.class), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		settle();
	}

	/**
	 * Also usable by other tests in the package, to check what a restaurant's albums hold after an
	 * upload.
	 */
	static List<QaRestPicAlbumData> restPictures(String restId) throws Exception {
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getQaRestPicList);
		request.addData("restId", restId);
		final List<QaRestPicAlbumData> albums = new ArrayList<QaRestPicAlbumData>();
		// The albums are added only on success. If the request fails the returned list stays
		// empty.
		CommonTask.request(request, "", new CommonTask.TaskListener<QaRestPicListPack>() {
			@Override
			protected void onSuccess(QaRestPicListPack dto) {
				albums.addAll(dto.list);
			}
		});
		settle();
		return albums;
	}
}
