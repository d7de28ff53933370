/*
 * Drives the ask and answer flows end to end through real activities. It covers asking with a
 * description, a clue and anonymity; the first-time beginner page; recommending restaurants with
 * pictures from an album, the phone and the camera; the rich-text answer with @ mentions and
 * inline pictures; and the photo upload and editor pages. Screens are moved through by hand: open
 * pauses the parent and builds the child from the intent it started, and back hands the finished
 * child's result to the parent and resumes it. Camera and album answers are given by writing small
 * JPEG files and delivering them with receiveResult. Final state is checked on screen and by
 * reading the question back from the server.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.service.dto.QaAnswerRecomData2;
import com.fg114.main.service.dto.QaQuestionInfo2DTO;
import com.fg114.main.service.dto.QaRestPicAlbumData;
import com.fg114.main.service.dto.UploadImageData;
import com.fg114.main.service.dto.UploadImageDataList;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.SessionManager;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.valmelor.qa.Activity.QAPhotoEditorActivity;
import com.valmelor.qa.Activity.QARecommandRestaurantSubmitActivity;
import com.valmelor.qa.Activity.QARecommandRestaurantSubmitActivity2;
import com.valmelor.qa.Activity.QASelectMultiplePictureActivity;
import com.valmelor.qa.Activity.QAUploadPhotoActivity;
import com.valmelor.qa.Activity.QaQusetionAddActivity;
import com.valmelor.qa.Activity.QaQusetionDetailActivity;
import com.valmelor.qa.Util.QaButtonPanelUtil;

public class AskAnswerJobsTest extends AppTest {

	@Before
	public void backgroundTasksRunInline() {
		// An AsyncTask's background part runs where it is started, so settle() sees all of it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void askQuestion() throws Exception {
		// Every later request in this test runs as this logged-in account.
		loginByEmail("xiaomei@example.com", "123456");
		// One who has asked before goes straight to the ask screen
		ask("外滩附近有什么好吃的本帮菜？", "");
		// setup runs the launch, and settle then lets the screen's startup requests finish before
		// anything is pressed.
		ActivityController<? extends Activity> ask = Robolectric.buildActivity(QaQusetionAddActivity.class).setup();
		settle();
		Activity a = ask.get();
		// Submitting with an empty title must stop at a toast.
		frame(ask).getBtnOption().performClick();
		settle();
		assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());

		// The description row starts the description screen, which open builds while pausing the
		// ask screen.
		a.findViewById(R.id.qa_question_add_desc_ly).performClick();
		ActivityController<? extends Activity> desc = open(ask);
		String shown = texts(desc.get().getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("添加描述"));
		((EditText) desc.get().findViewById(R.id.qa_recommand_res_input_et)).setText("两个人，人均三百左右");
		// Confirming finishes the description screen with a result, which back then delivers to
		// the ask screen.
		frame(desc).getBtnOption().performClick();
		back(ask, desc);

		// The clue page answers through the web screen's bridge, as its button does
		a.findViewById(R.id.qa_question_add_clue_ly).performClick();
		ActivityController<? extends Activity> clue = open(ask);
		WebView web = (WebView) clue.get().findViewById(R.id.simple_webview_web);
		// The clue page URL is built on the web base set in AppTest, so it must start with this
		// server's appwap/qa/ path.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
				server.url() + "appwap/qa/qaEditThread/q"));
		// setThreadResult(true) is called on the bridge in place of the page button and must
		// finish the web screen.
		callPage(web, "setThreadResult", boolean.class, true);
		back(ask, clue);
		// After the clue result, the clue row's background comes from the selected drawable, which
		// getCreatedFromResId reports.
		assertEquals(R.drawable.qa_question_add_select,
				shadowOf(a.findViewById(R.id.qa_question_add_clue_ly).getBackground()).getCreatedFromResId());

		((EditText) a.findViewById(R.id.qa_question_add_input_et)).setText("周末约会吃什么日料好？");
		((CheckBox) a.findViewById(R.id.qa_question_add_hidden_name_radbtn)).setChecked(true);
		// This second submit has a title, the description and anonymity ticked, so the question is
		// posted.
		frame(ask).getBtnOption().performClick();
		settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// On success the ask screen finishes itself.
		assertTrue(a.isFinishing());
		// The new question opens 500 ms later from the app's own Timer, on real time
		for (int i = 0; i < 50 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
		}
		Activity detail = follow(a);
		assertEquals(QaQusetionDetailActivity.class, detail.getClass());
		shown = texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("周末约会吃什么日料好？"));
		WebView detailText = (WebView) detail.findViewById(R.id.qa_question_detail_questionDetail);
		// The description is shown through loadDataWithBaseURL, so it is read back from the
		// WebView shadow, not from a TextView.
		assertEquals("两个人，人均三百左右", shadowOf(detailText).getLastLoadDataWithBaseURL().data);

		// A fresh home screen must list the new question under the anonymous label, because the
		// box was ticked.
		Activity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		shown = texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("周末约会吃什么日料好？") && shown.contains("匿名用户"));
	}

	@Test
	public void askingForTheFirstTimeOpensTheBeginnerPage() throws Exception {
		// laochen has not asked yet: the beginner page opens first, and what is written there comes back
		loginByEmail("laochen@example.com", "654321");
		// This account has not asked before, so setup itself starts the beginner page, which open
		// then picks up.
		ActivityController<? extends Activity> ask = Robolectric.buildActivity(QaQusetionAddActivity.class).setup();
		settle();
		ActivityController<? extends Activity> easy = open(ask);
		WebView web = (WebView) easy.get().findViewById(R.id.simple_webview_web);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
				server.url() + "appwap/qa/qaEasyAskQuestion2/q"));
		// The page sends its text URL-encoded in UTF-8, and it must come back decoded in the title
		// field.
		callPage(web, "setDetailResult", String.class, URLEncoder.encode("第一次来上海，吃什么好？", "UTF-8"));
		back(ask, easy);
		assertEquals("第一次来上海，吃什么好？", ((EditText) ask.get().findViewById(R.id.qa_question_add_input_et)).getText().toString());
	}

	@Test
	public void answerByRecommendingRestaurants() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		String questionId = ask("人民广场附近哪家火锅好吃？", "");
		// The detail screen reads questionId, answerId and keywords, and the last two are given
		// empty.
		Intent toDetail = new Intent().putExtra("questionId", questionId).putExtra("answerId", "").putExtra("keywords", "");
		ActivityController<? extends Activity> detail = Robolectric.buildActivity(QaQusetionDetailActivity.class, toDetail).setup();
		settle();
		detail.get().findViewById(R.id.qa_question_detail_recommended_layout).performClick();
		// The recommend button opens the rich-text answer screen first, and its change link then
		// opens the per-restaurant form.
		ActivityController<? extends Activity> rich = open(detail);
		rich.get().findViewById(R.id.qa_recommand_res_tochange).performClick();
		ActivityController<? extends Activity> rec = open(rich);
		Activity r = rec.get();

		// Tapping the name starts the restaurant search, which pickRestaurant answers with its
		// first hit.
		r.findViewById(R.id.tv_qa_recommand_res_submit_res_name).performClick();
		pickRestaurant(rec, "蜀香");
		assertEquals("蜀香火锅(人民广场店)", ((TextView) r.findViewById(R.id.tv_qa_recommand_res_submit_res_name)).getText().toString());
		((EditText) r.findViewById(R.id.et_qa_recommand_res_submit_res_detail)).setText("锅底香，毛肚新鲜");

		// Two pictures from the restaurant's album
		r.findViewById(R.id.qa_upload_pic).performClick();
		// On this screen, the panel entry button_panel_btnBookByPhone opens the restaurant's own
		// picture album.
		panel().findViewById(R.id.button_panel_btnBookByPhone).performClick();
		ActivityController<? extends Activity> album = open(rec);
		GridView grid = (GridView) album.get().findViewById(R.id.gv_qa_res_pic);
		// Two cells are selected, and confirming returns both to the form, which gives the two
		// pictures asserted after back.
		grid.getChildAt(0).findViewById(R.id.picture_container).performClick();
		grid.getChildAt(1).findViewById(R.id.picture_container).performClick();
		frame(album).getBtnOption().performClick();
		back(rec, album);
		assertEquals(2, pictures(r).getChildCount());

		// One from the phone's album, uploaded first
		r.findViewById(R.id.qa_upload_pic).performClick();
		panel().findViewById(R.id.button_panel_btnUploadFromLocal).performClick();
		// The phone album is started for a result, and the test answers that request directly.
		Intent phoneAlbum = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(QASelectMultiplePictureActivity.class.getName(), phoneAlbum.getComponent().getClassName());
		ArrayList<String[]> chosen = new ArrayList<String[]>();
		// Each chosen entry is a three-field String[] with the file path in the middle. The file
		// is written first so the upload page can read it.
		chosen.add(new String[] { "1", picture(new File(r.getCacheDir(), "album/a.jpg"), 0xcc3300).getPath(), "0" });
		shadowOf(r).receiveResult(phoneAlbum, Activity.RESULT_OK, new Intent().putExtra("picture_data_selected", chosen));
		// The album answer makes the form start the upload page. Confirming there uploads the
		// picture and returns it, which makes three.
		ActivityController<? extends Activity> upload = open(rec);
		frame(upload).getBtnOption().performClick();
		settle();
		back(rec, upload);
		assertEquals(3, pictures(r).getChildCount());

		// A second recommendation, then the first one's first picture removed again
		r.findViewById(R.id.bt_add_res).performClick();
		settle();
		ListView rows = (ListView) r.findViewById(R.id.list_view);
		rows.getChildAt(1).findViewById(R.id.tv_qa_recommand_res_submit_res_name).performClick();
		pickRestaurant(rec, "咖啡");
		((EditText) rows.getChildAt(1).findViewById(R.id.et_qa_recommand_res_submit_res_detail)).setText("吃完去喝杯咖啡");
		// The first row's first picture opens its page. The option button there asks, and the
		// dialog's negative button goes on with the removal, as the count falling from 3 to 2
		// shows.
		pictures(r).getChildAt(0).findViewById(R.id.myimageview).performClick();
		ActivityController<? extends Activity> remove = open(rec);
		frame(remove).getBtnOption().performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// The page is then left with its back button, which must still finish it so back can
		// deliver the result.
		frame(remove).getBtnGoBack().performClick();
		back(rec, remove);
		assertEquals(2, pictures(r).getChildCount());
		// The second row never had pictures, so a removal on the first row must leave it at zero.
		assertEquals(0, ((ViewGroup) rows.getChildAt(1).findViewById(R.id.ly_qa_recommand_res_submit_res_pic)).getChildCount());

		// A camera shot on the first recommendation is filed under its own restaurant, not the one picked last
		r.findViewById(R.id.qa_upload_pic).performClick();
		// The shot is taken from the first row's button, while the latest restaurant pick was made
		// on the second row.
		camera(r, 0x996633);
		ActivityController<? extends Activity> shot = open(rec);
		frame(shot).getBtnOption().performClick();
		settle();
		back(rec, shot);
		assertEquals(3, pictures(r).getChildCount());
		// Restaurant r1's albums must end with the uploaded-by-users album holding two pictures:
		// the phone-album upload and this camera shot.
		List<QaRestPicAlbumData> first = RestaurantHomeJobsTest.restPictures("r1");
		assertEquals("网友上传", first.get(first.size() - 1).name);
		assertEquals(2, first.get(first.size() - 1).list.size());
		// No album of r3 may carry that name, so nothing was filed there.
		for (QaRestPicAlbumData other : RestaurantHomeJobsTest.restPictures("r3")) {
			assertFalse("网友上传".equals(other.name));
		}

		// The switch link starts the rich-text screen with threadAnswer 2. The intent is taken off
		// the queue but not opened.
		r.findViewById(R.id.tv_switch_mode).performClick();
		Intent switched = shadowOf(r).getNextStartedActivity();
		assertEquals(QARecommandRestaurantSubmitActivity2.class.getName(), switched.getComponent().getClassName());
		assertEquals(2, switched.getIntExtra("threadAnswer", 0));

		((CheckBox) r.findViewById(R.id.checkbox_is_anonymous)).setChecked(true);
		// Submits anonymously, and the two back calls then hand results down to the rich-text
		// screen and to the detail screen in turn.
		frame(rec).getBtnOption().performClick();
		settle();
		back(rich, rec);
		back(detail, rich);
		String shown = texts(detail.get().getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("蜀香火锅(人民广场店)") && shown.contains("锅底香，毛肚新鲜") && shown.contains("弄堂咖啡馆")
				&& shown.contains("匿名用户"));
		// Read back from the server, the first answer's first recommendation keeps all three
		// pictures and the second keeps none.
		List<QaAnswerRecomData2> stored = questionInfo(questionId).answerList.get(0).recomList;
		assertEquals(3, stored.get(0).picList.size());
		assertEquals(0, stored.get(1).picList.size());
	}

	/**
	 * Native graphics make bitmaps decode to their real sizes, which the span width check below
	 * relies on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void richTextAnswer() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		String questionId = ask("约会想吃日料，求推荐", "");
		// Opened directly with threadAnswer 2, the mode the switch link used in the test above.
		ActivityController<? extends Activity> rich = Robolectric.buildActivity(QARecommandRestaurantSubmitActivity2.class,
				new Intent().putExtra("questionId", questionId).putExtra("threadAnswer", 2)).setup();
		settle();
		Activity r = rich.get();
		// Submitting empty text must be refused with the too-short toast.
		frame(rich).getBtnOption().performClick();
		settle();
		assertEquals("字数太少，请多写几个字吧~", ShadowToast.getTextOfLatestToast());

		EditText input = (EditText) r.findViewById(R.id.qa_recommand_res_input_et);
		// The field is focused and appended to, so later inserts land after the typed text, as the
		// asserted strings show.
		input.requestFocus();
		input.append("推荐");
		r.findViewById(R.id.qa_recommand_res_at_iv).performClick();
		// The @ button starts the restaurant search, and the picked name is added as @name right
		// after the typed text.
		pickRestaurant(rich, "樱花");
		assertEquals("推荐@樱花日本料理", input.getText().toString());

		// A picture from the camera, uploaded and put into the text
		input.append("，环境很好");
		back(rich, richPicture(rich, 0x3366cc));
		// Each picture adds two spaces, a newline and a [#picN#] tag, where N counts the pictures
		// added in this editor from 0.
		assertEquals("推荐@樱花日本料理，环境很好  \n[#pic0#]", input.getText().toString());
		// One whose local file does not decode is left out, and the next keeps its own tag; a large
		// landscape one shows at thumbnail width
		for (int i = 0; i < 2; i++) {
			// Each pass first completes an upload. List entry 0 holds the newest upload, whose
			// local file is then rewritten before back returns to the editor.
			ActivityController<? extends Activity> upload = richPicture(rich, 0x3366cc);
			File local = new File(SessionManager.getInstance().getQaUploadPicResultListDTO().list.get(0).loaclPath);
			if (i == 0) {
				// A single byte does not decode as an image, so this picture is dropped on return.
				// Its number 1 is still used up, which is why the next tag is pic2.
				Files.write(local.toPath(), new byte[] { 1 });
			} else {
				// An 800 by 600 landscape image, far wider than the 64 by 48 test pictures, so
				// scaling has to happen.
				ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", local);
			}
			back(rich, upload);
		}
		assertEquals("推荐@樱花日本料理，环境很好  \n[#pic0#]  \n[#pic2#]", input.getText().toString());
		// The span covering the last character belongs to the last picture, and its bitmap must be
		// 200 pixels wide.
		ImageSpan last = input.getText().getSpans(input.length() - 1, input.length(), ImageSpan.class)[0];
		assertEquals(200, ((BitmapDrawable) last.getDrawable()).getBitmap().getWidth());
		// Kept so the stored HTML can be checked to refer to this picture by its id.
		String lastId = SessionManager.getInstance().getQaUploadPicResultListDTO().list.get(0).picId;

		// Going back with content asks first, and the negative button here keeps the screen open.
		frame(rich).getBtnGoBack().performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(r.isFinishing());
		frame(rich).getBtnOption().performClick();
		settle();
		// No parent receives the result, so the code is read from the shadow.
		assertEquals(1000, shadowOf(r).getResultCode());
		QaAnswerRecomData2 stored = questionInfo(questionId).answerList.get(0).recomList.get(0);
		assertEquals("r2", stored.restId);
		assertEquals(2, stored.picList.size());
		// The text is stored as HTML. The mention becomes an anchor with restId, the text after it
		// follows &nbsp, and each tag becomes an img with its picId. Only two pictures are left,
		// since the broken one was dropped.
		assertTrue(stored.detail, stored.detail.startsWith("推荐<a restId='r2' href='#'>@樱花日本料理</a>&nbsp，环境很好  \n <img picId='")
				&& stored.detail.contains("picId='" + lastId + "'"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void questionDescriptionKeepsItsPicturesWhenOpenedAgain() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		// Asked once so that the ask screen skips the beginner page.
		ask("先问一个", "");
		ActivityController<? extends Activity> ask = Robolectric.buildActivity(QaQusetionAddActivity.class).setup();
		settle();
		ask.get().findViewById(R.id.qa_question_add_desc_ly).performClick();
		ActivityController<? extends Activity> desc = open(ask);
		EditText input = (EditText) desc.get().findViewById(R.id.qa_recommand_res_input_et);
		input.requestFocus();
		input.append("两个人");
		String[] ids = new String[3];
		// After each pass, list entry 0 is the newest upload, so ids[i] is the i-th picture's
		// picId as written in HTML.
		for (int i = 0; i < 3; i++) {
			back(desc, richPicture(desc, 0x33cc66));
			ids[i] = "picId='" + SessionManager.getInstance().getQaUploadPicResultListDTO().list.get(0).picId + "'";
		}
		// The first picture deleted, the description finished, opened again and finished again
		int first = input.getText().toString().indexOf("[#pic0#]");
		input.getText().delete(first, first + 8);
		frame(desc).getBtnOption().performClick();
		back(ask, desc);
		ask.get().findViewById(R.id.qa_question_add_desc_ly).performClick();
		// Reopened with the earlier result, the screen rebuilds the text with its pictures, and
		// finishing again without edits must still produce HTML.
		desc = open(ask);
		frame(desc).getBtnOption().performClick();
		String detail = shadowOf(desc.get()).getResultIntent().getStringExtra("detail");
		// Pictures two and three must appear in that order, the deleted first one must be absent,
		// and no raw tag may be left.
		assertTrue(detail, !detail.contains(ids[0]) && detail.indexOf(ids[1]) > 0 && detail.indexOf(ids[2]) > detail.indexOf(ids[1])
				&& !detail.contains("[#pic"));
	}

	@Test
	public void photoUpload() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		// The question is asked inline so its id fills the questionId extra.
		ActivityController<? extends Activity> rec = Robolectric.buildActivity(QARecommandRestaurantSubmitActivity.class,
				new Intent().putExtra("questionId", ask("公司聚餐去哪里？", ""))).setup();
		settle();
		rec.get().findViewById(R.id.qa_upload_pic).performClick();
		// The first shot starts the upload page, and its file is kept to compare bytes at the end.
		File dish = camera(rec.get(), 0xcc0000);
		ActivityController<? extends Activity> upload = open(rec);
		GridView grid = (GridView) upload.get().findViewById(R.id.upload_picture_grid);
		// Two more shots go through the grid's add cells, with colours 0x00cc00 and 0x019800. That
		// makes three pictures plus the add cell, four cells in all.
		for (int i = 1; i < 3; i++) {
			grid.getChildAt(i).findViewById(R.id.add_picture_button).performClick();
			camera(upload.get(), 0x00cc00 * i);
			settle();
		}
		assertEquals(4, grid.getChildCount());

		// Tapping the first picture opens the editor, whose ViewPager shows one picture per page.
		grid.getChildAt(0).findViewById(R.id.picture).performClick();
		ActivityController<? extends Activity> editor = open(upload);
		Activity e = editor.get();
		// Page 0 gets the dish type with a name and a price, page 1 gets environment with a name,
		// and page 2 gets other and is then deleted.
		e.findViewById(R.id.photo_editor_dishes).performClick();
		e.findViewById(R.id.photo_editor_name).performClick();
		fillDialog("三文鱼刺身");
		e.findViewById(R.id.photo_editor_price).performClick();
		fillDialog("88");
		((ViewPager) e.findViewById(R.id.viewpage)).setCurrentItem(1);
		e.findViewById(R.id.photo_editor_environment).performClick();
		e.findViewById(R.id.photo_editor_name).performClick();
		fillDialog("靠窗座位");
		((ViewPager) e.findViewById(R.id.viewpage)).setCurrentItem(2);
		e.findViewById(R.id.photo_editor_other).performClick();
		e.findViewById(R.id.delete_picture).performClick();
		// As elsewhere, the negative button goes on with the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		frame(editor).getBtnOption().performClick();
		back(upload, editor);
		String shown = texts(grid, new StringBuilder()).toString();
		// The grid shows only the two kept pictures' type labels and the add cell, not their
		// names.
		assertEquals("菜品\n环境\n+ 添加图片\n", shown);

		frame(upload).getBtnOption().performClick();
		settle();
		back(rec, upload);
		// Uploading both returns two pictures to the form's first row.
		assertEquals(2, pictures(rec.get()).getChildCount());
		pictures(rec.get()).getChildAt(0).findViewById(R.id.myimageview).performClick();
		ActivityController<? extends Activity> look = open(rec);
		assertEquals("三文鱼刺身", ((TextView) look.get().findViewById(R.id.pic_detail)).getText().toString());
		String url = SessionManager.getInstance().getQaUploadPicResultListDTO().list.get(0).picUrl;
		// The picture URL served by the backend must return exactly the bytes the camera step
		// wrote.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(dish.toPath()), in.readAllBytes()));
		}
	}

	@Test
	public void photoPagesOpenedWithoutExtrasAndEditorEdits() throws Exception {
		// The upload page opens empty, and the picture panel made without data opens the album
		Activity upload = Robolectric.buildActivity(QAUploadPhotoActivity.class).setup().get();
		settle();
		GridView grid = (GridView) upload.findViewById(R.id.upload_picture_grid);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.add_picture_button).getVisibility());
		// A panel made with no data still has its local button start the multi-picture album.
		new QaButtonPanelUtil().showUploadPanel(upload.getWindow().getDecorView(), upload);
		panel().findViewById(R.id.button_panel_btnUploadFromLocal).performClick();
		assertEquals(QASelectMultiplePictureActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

		// The first of two pictures deleted: the type buttons act on the one now shown; a price that
		// is no number counts as none
		ArrayList<String[]> pictures = new ArrayList<String[]>();
		UploadImageDataList infos = new UploadImageDataList();
		for (int i = 0; i < 2; i++) {
			// The expression is evaluated left to right, so the int sum comes first and the
			// entries are "1" and "2".
			pictures.add(new String[] { i + 1 + "", picture(new File(upload.getCacheDir(), "e" + i + ".jpg"), 0x808080).getPath(), "0" });
			infos.list.add(new UploadImageData());
		}
		// Two pictures with blank UploadImageData are passed under the picture_data and
		// uploadImageDataList extras.
		ActivityController<? extends Activity> editor = Robolectric.buildActivity(QAPhotoEditorActivity.class,
				new Intent().putExtra("picture_data", pictures).putExtra("uploadImageDataList", infos)).setup();
		Activity e = editor.get();
		// Deleting the first picture leaves the second one shown, so the type and price below must
		// land on it.
		e.findViewById(R.id.delete_picture).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		e.findViewById(R.id.photo_editor_dishes).performClick();
		e.findViewById(R.id.photo_editor_price).performClick();
		// A lone dot is no number, so the label keeps its prompt and the stored price becomes
		// -1.0.
		fillDialog(".");
		assertEquals("输入价格", ((TextView) e.findViewById(R.id.photo_editor_price)).getText().toString());
		frame(editor).getBtnOption().performClick();
		// The confirmed result carries the edited list, and entry 0 is now the former second
		// picture with typeTag 1 from the dish button.
		UploadImageDataList saved = (UploadImageDataList) shadowOf(e).getResultIntent().getSerializableExtra("uploadImageDataList");
		assertEquals(1, saved.list.get(0).typeTag);
		assertEquals(-1.0, saved.list.get(0).price, 0);
	}

	// ---- helpers ----

	static MainFrameActivity frame(ActivityController<? extends Activity> c) {
		// Casts without checking, so a screen that is not a MainFrameActivity throws
		// ClassCastException.
		return (MainFrameActivity) c.get();
	}

	/** The question as the stand-in keeps it. */
	static QaQuestionInfo2DTO questionInfo(String id) throws Exception {
		// Reads the question through getQaQuestionInfo2, so tests check what the server stored and
		// not only what the screen shows.
		final QaQuestionInfo2DTO[] got = new QaQuestionInfo2DTO[1];
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getQaQuestionInfo2);
		request.addData("questionId", id);
		CommonTask.request(request, "", new CommonTask.TaskListener<QaQuestionInfo2DTO>() {
			@Override
			protected void onSuccess(QaQuestionInfo2DTO dto) {
				got[0] = dto;
			}
		});
		settle();
		return got[0];
	}

	/** Calls the web screen's bridge as its page's button does. */
	static void callPage(WebView web, String method, Class<?> type, Object arg) throws Exception {
		// The bridge is found under the name qaApp, and the method is looked up by reflection with
		// the exact parameter type given.
		Object bridge = shadowOf(web).getJavascriptInterface("qaApp");
		Method m = bridge.getClass().getMethod(method, type);
		// Allows the call even when the bridge class is not public.
		m.setAccessible(true);
		m.invoke(bridge, arg);
		settle();
	}

	/** Picks the first restaurant that the search screen, opened last by from, finds for keywords. */
	static void pickRestaurant(ActivityController<? extends Activity> from, String keywords) throws Exception {
		// The search screen was started by the caller's preceding click, and open takes it off the
		// queue.
		ActivityController<? extends Activity> search = open(from);
		((EditText) search.get().findViewById(R.id.restaurant_search_input)).setText(keywords);
		settle();
		ListView found = (ListView) search.get().findViewById(R.id.restaurant_search_list);
		// Clicking the first visible row picks the top hit, which must finish the search screen so
		// back can return its result.
		found.performItemClick(found.getChildAt(0), 0, 0);
		back(from, search);
	}

	/** The button panel shown last. */
	static View panel() {
		// The panel is a PopupWindow, so it is reached through the application shadow's latest
		// popup and not through the activity's views.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The pictures of the first recommendation on the recommend screen. */
	static ViewGroup pictures(Activity rec) {
		return (ViewGroup) rec.findViewById(R.id.ly_qa_recommand_res_submit_res_pic);
	}

	/** Opens the screen that from started last, pausing from as the system does. */
	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> open(ActivityController<? extends Activity> from) throws Exception {
		// Throws NullPointerException when nothing was started, so callers use it only right after
		// a click that starts a screen.
		Intent next = shadowOf(from.get()).getNextStartedActivity();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// The parent is paused before the child is built, so back can resume it as the system
		// would.
		from.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
		settle();
		return c;
	}

	/** Hands the finished child's result to from and resumes from. */
	static void back(ActivityController<? extends Activity> from, ActivityController<? extends Activity> child)
			throws Exception {
		// The child must have finished itself, otherwise its result is not final.
		assertTrue(child.get().isFinishing());
		// Passing the child's own intent lets receiveResult match it to the request code the
		// parent started it with.
		shadowOf(from.get()).receiveResult(child.get().getIntent(), shadowOf(child.get()).getResultCode(),
				shadowOf(child.get()).getResultIntent());
		// Resumed after the result arrives, matching the platform's order of result before resume.
		from.resume();
		settle();
	}

	/** Answers the camera that a started: it writes its picture where asked. */
	static File camera(Activity a, int rgb) throws Exception {
		panel().findViewById(R.id.button_panel_btnUploadFromCamera).performClick();
		// The camera is asked to write to EXTRA_OUTPUT. The picture is written at that path, and
		// success is reported with no data intent.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File shot = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), rgb);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return shot;
	}

	/** Takes a camera picture on the rich-text page and submits it on the upload page, which is returned. */
	static ActivityController<? extends Activity> richPicture(ActivityController<? extends Activity> rich, int rgb) throws Exception {
		rich.get().findViewById(R.id.qa_recommand_res_add_pic_iv).performClick();
		camera(rich.get(), rgb);
		ActivityController<? extends Activity> upload = open(rich);
		// The option button uploads. The page is returned still open on the caller's side, and the
		// caller runs back itself.
		frame(upload).getBtnOption().performClick();
		settle();
		return upload;
	}

	/** Types text into the dialog shown last and confirms it. */
	static void fillDialog(String text) throws Exception {
		// These dialogs are popup windows too, with content and confirm views.
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) dialog.findViewById(R.id.content)).setText(text);
		dialog.findViewById(R.id.confirm).performClick();
		settle();
	}

	/** Writes a small JPEG picture, as a camera or the album would hold it. */
	static File picture(File f, int rgb) throws Exception {
		// Creates parent directories, since album and camera paths may not exist yet.
		f.getParentFile().mkdirs();
		// A single-colour 64 by 48 image, so pictures from different calls differ only by colour.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(img, "jpg", f);
		return f;
	}
}
