/*
 * Drives the question detail screen end to end under Robolectric. Each test logs users in, posts a
 * question (and sometimes an answer) through shared helpers, then opens the page from the home
 * feed row or directly with open. It then checks the visible text, the intents started and what
 * the server recorded. Every click is followed by settle() before anything is asserted. The static
 * helpers at the end are package-visible, so other tests in this package can reuse them, as the
 * sharing test reuses its share helper.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.resandfood.RecommendRestaurantGalleryActivity;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.service.dto.QaPostAnswerDTO;
import com.fg114.main.service.dto.QaPostAnswerData;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.http.ServiceRequest.API;
import com.fg114.main.util.JsonUtils;
import com.fg114.main.util.SessionManager;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.valmelor.qa.Activity.QARecommandRestaurantSubmitActivity2;
import com.valmelor.qa.Activity.QaQusetionDetailActivity;
import com.valmelor.qa.Activity.QaReportQuestionActivity;

/** The question page: what it shows and what its buttons do, against the backend stand-in. */
@Config(qualifiers = "w360dp-h1400dp")
public class QuestionPageJobsTest extends AppTest {

	/**
	 * Two accounts: the first asks and acts on its own question, the second answers it, so the
	 * asker's view can be told apart from another user's.
	 */
	static final String U1 = "xiaomei@example.com", U1_PWD = "123456", U2 = "laochen@example.com", U2_PWD = "654321";

	@Test
	public void questionPageShowsTheQuestionAndItsAnswersAndActsOnThem() throws Exception {
		// The order matters: the question is asked as the first user, answered as the second, and
		// the page is then viewed as the first user again.
		loginByEmail(U1, U1_PWD);
		String q = ask("人民广场附近哪家火锅适合约会？", "两个人，人均一百多");
		loginByEmail(U2, U2_PWD);
		// The two trailing picture ids become the answer's album, and the gallery check below
		// expects exactly these two thumbnails.
		answer(q, "r1", "蜀香火锅(人民广场店)", "锅底很香，服务也好", "r1a", "r1b");
		loginByEmail(U1, U1_PWD);

		// The home feed's row opens the page
		Activity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		ListView feed = (ListView) home.findViewById(R.id.qa_listview_home_list);
		// clickText matches on all the text a row shows, so the title alone is enough to pick the
		// row.
		clickText(feed, "人民广场附近哪家火锅适合约会？");
		Activity page = follow(home);
		assertEquals(QaQusetionDetailActivity.class, page.getClass());
		String shown = shown(page);
		// The trailing space in the last label is significant: with no followers the follow label
		// has no count, and the follow checks below compare it exactly.
		for (String s : new String[] { "人民广场附近哪家火锅适合约会？", "火锅", "约会", "蜀香火锅(人民广场店)", "锅底很香，服务也好", "关注问题 " }) {
			assertTrue(shown, shown.contains(s));
		}
		WebView detail = (WebView) page.findViewById(R.id.qa_question_detail_questionDetail);
		// The description is not in a TextView but is loaded into the WebView as data, so it is
		// read back from the shadow's last loadDataWithBaseURL call.
		assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("两个人，人均一百多"));

		// Follow, then unfollow
		View follow = page.findViewById(R.id.qa_question_detail_focus_layout);
		// Each click toggles: the label gains the count 1, and a second click returns it to the
		// bare label.
		follow.performClick();
		settle();
		assertEquals("关注问题 1", text(page, R.id.qa_question_detail_focus_tv));
		follow.performClick();
		settle();
		assertEquals("关注问题 ", text(page, R.id.qa_question_detail_focus_tv));

		// Thanks, then no help, on the answer
		page.findViewById(R.id.qa_question_detail_thank_layout).performClick();
		settle();
		assertEquals("感谢1", text(page, R.id.qa_question_detail_thank_tv));
		// Voting no help on an answer this user already thanked moves the vote: the thanks count
		// drops back and the no-help count becomes 1.
		page.findViewById(R.id.qa_question_detail_no_help_layout).performClick();
		settle();
		assertEquals("感谢", text(page, R.id.qa_question_detail_thank_tv));
		assertEquals("没有帮助1", text(page, R.id.qa_question_detail_no_help_tv));

		// The server kept them: a fresh page shows the same
		Activity again = open(q, 0);
		assertEquals("没有帮助1", text(again, R.id.qa_question_detail_no_help_tv));
		assertEquals("关注问题 ", text(again, R.id.qa_question_detail_focus_tv));

		// A picture opens the gallery at that picture
		ViewGroup pics = (ViewGroup) page.findViewById(R.id.qa_question_detail_recommended_imageScrollView);
		// Index 1 is the second of the two pictures given to answer, so the gallery title reads
		// 2/2, position over count.
		assertEquals(2, pics.getChildCount());
		pics.getChildAt(1).findViewById(R.id.myimageview).performClick();
		Activity gallery = follow(page);
		assertEquals(RecommendRestaurantGalleryActivity.class, gallery.getClass());
		assertEquals("2/2", ((MainFrameActivity) gallery).getTvTitle().getText().toString());

		// "answer" opens the answer editor for this question
		page.findViewById(R.id.qa_question_detail_recommended_layout).performClick();
		// The editor screen is not built; only its intent is inspected, and it must carry this
		// question's id under the key questionId.
		Intent editor = shadowOf(page).getNextStartedActivity();
		assertEquals(QARecommandRestaurantSubmitActivity2.class.getName(), editor.getComponent().getClassName());
		assertEquals(q, editor.getStringExtra("questionId"));

		// Someone not logged in (from the guide's "look around", TAG 5) is offered login instead
		logout();
		// After logout the page is opened with TAG 5, and its option button then offers login
		// instead of the share panel.
		Activity guest = open(q, 5);
		MainFrameActivity g = (MainFrameActivity) guest;
		assertEquals("登录", g.getBtnOption().getText().toString());
		g.getBtnOption().performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void askersPanelHidesTheNicknameAndClosesOthersReportAndTheFeedReloads() throws Exception {
		loginByEmail(U1, U1_PWD);
		String q = ask("周末带父母吃川菜去哪？", "");
		Activity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		ListView feed = (ListView) home.findViewById(R.id.qa_listview_home_list);
		clickText(feed, "周末带父母吃川菜去哪？");
		MainFrameActivity page = (MainFrameActivity) follow(home);

		// Hide the nickname: the page reloads and offers to show it again; back hands 777 to the feed
		View panel = panel(page);
		assertEquals("启动匿名", text(panel, R.id.qa_question_detail_share_btn_start_anonymous));
		panel.findViewById(R.id.qa_question_detail_share_btn_start_anonymous).performClick();
		settle();
		// The panel is fetched again after the reload rather than reusing panel, so the label read
		// is the one the reloaded page shows.
		assertEquals("停止匿名", text(panel(page), R.id.qa_question_detail_share_btn_start_anonymous));
		page.getBtnGoBack().performClick();
		assertEquals(777, shadowOf(page).getResultCode());
		// returnTo delivers the page's result to the feed as the system would, and the reloaded
		// feed then shows the question under the anonymous name.
		returnTo(home, page);
		assertTrue(shown(home), shown(home).contains("匿名用户 提问"));
		// A fresh page toggles the nickname back on, so the label returns to its first state.
		page = (MainFrameActivity) open(q, 0);
		panel(page).findViewById(R.id.qa_question_detail_share_btn_start_anonymous).performClick();
		settle();
		assertEquals("启动匿名", text(panel(page), R.id.qa_question_detail_share_btn_start_anonymous));

		// Close it after confirming: no more answers
		panel(page).findViewById(R.id.qa_question_detail_share_end_question).performClick();
		// confirm checks the dialog's message before pressing the positive button, so a changed
		// prompt fails here.
		confirm("确定结束该问题？");
		// The back key, like the back button, hands 777 to the feed
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(777, shadowOf(page).getResultCode());
		loginByEmail(U2, U2_PWD);
		// Once the question is closed, an answer from the second user yields null from answer.
		assertEquals(null, answer(q, "r3", "弄堂咖啡馆", "安静"));

		// For someone else the asker's buttons do nothing; they report it, and an empty reason is refused
		MainFrameActivity other = (MainFrameActivity) open(q, 0);
		View otherPanel = panel(other);
		otherPanel.findViewById(R.id.qa_question_detail_share_btn_start_anonymous).performClick();
		otherPanel.findViewById(R.id.qa_question_detail_share_end_question).performClick();
		settle();
		// peekNextStartedActivity looks without consuming, and null means neither asker-only
		// button started anything for this user.
		assertEquals(null, shadowOf(other).peekNextStartedActivity());
		otherPanel.findViewById(R.id.qa_question_detail_share_btn_report).performClick();
		Activity report = follow(other);
		assertEquals(QaReportQuestionActivity.class, report.getClass());
		// Submitting with the memo empty must only show a toast; the report count of zero shows
		// that nothing reached the server.
		report.findViewById(R.id.qa_report_sumbit).performClick();
		settle();
		assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.reportsAbout(q).size());
		((TextView) report.findViewById(R.id.qa_report_memo)).setText("广告");
		report.findViewById(R.id.qa_report_sumbit).performClick();
		settle();
		assertEquals(Arrays.asList("广告"), server.reportsAbout(q));
		// A successful report finishes the report screen.
		assertTrue(report.isFinishing());
	}

	@Test
	public void questionPageSharesBySmsAndMailAndSaysWeiboAndWeixinAreAbsent() throws Exception {
		loginByEmail(U1, U1_PWD);
		String q = ask("静安寺附近有安静的咖啡馆吗？", "");
		sharesBySmsAndMailAndSaysWeiboAndWeixinAreAbsent((MainFrameActivity) open(q, 0), "静安寺附近有安静的咖啡馆吗？");
	}

	/** The share panel's SMS and e-mail start the system's screens with the page's text; Weibo and WeChat say the app is absent. */
	static void sharesBySmsAndMailAndSaysWeiboAndWeixinAreAbsent(MainFrameActivity page, String text) throws Exception {
		panel(page).findViewById(R.id.qa_question_detail_share_message).performClick();
		Intent sms = shadowOf(page).getNextStartedActivity();
		// Both share intents carry a bare scheme URI with no recipient, and the body is checked
		// only by its prefix, so any text the page appends is allowed.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith(text));
		panel(page).findViewById(R.id.qa_question_detail_share_email).performClick();
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));

		// Weibo and WeChat open an in-app share screen. Weibo shows its not-installed notice only
		// after its option button is pressed, while WeChat shows its notice at once.
		panel(page).findViewById(R.id.qa_question_detail_share_sina_weibo).performClick();
		MainFrameActivity weibo = (MainFrameActivity) follow(page);
		assertTrue(text(weibo, R.id.share_detail).startsWith(text));
		weibo.getBtnOption().performClick();
		assertEquals("未安装新浪微博客户端，无法分享", text(weibo, R.id.share_notice));
		panel(page).findViewById(R.id.qa_question_detail_share_friend).performClick();
		MainFrameActivity weixin = (MainFrameActivity) follow(page);
		assertEquals("分享到朋友圈", weixin.getTvTitle().getText().toString());
		assertTrue(text(weixin, R.id.share_detail).startsWith(text));
		assertEquals("未安装微信客户端，无法分享", text(weixin, R.id.share_notice));
	}

	// ---- helpers

	/** Opens the question page as its callers do. */
	static Activity open(String questionId, int tag) throws Exception {
		// All four extras are set the way the app's callers set them: keywords and answerId empty,
		// and TAG varying by caller, with the tests using 0 and 5.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QaQusetionDetailActivity.class)
				.putExtra("questionId", questionId).putExtra("keywords", "").putExtra("answerId", "").putExtra("TAG", tag);
		// setup() drives the activity through create, start and resume, and settle() then lets its
		// loading finish before the page is returned.
		Activity page = Robolectric.buildActivity(QaQusetionDetailActivity.class, intent).setup().get();
		settle();
		return page;
	}

	static void logout() {
		// Both the stored user, replaced by an empty UserInfoDTO, and the login flag are reset,
		// because the screens check login through the session.
		SessionManager.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), new UserInfoDTO());
		SessionManager.getInstance().setIsUserLogin(RuntimeEnvironment.getApplication(), false);
	}

	/** Recommends a restaurant with pictures of its album, as the answer screen does. */
	static String answer(String questionId, String restId, String restName, String reason, String... picIds) throws Exception {
		// Builds the same DTO the answer screen posts: one recommendation whose picture ids are
		// copied into a mutable list. It is sent as JSON under postAnswerDTO by POST and is never
		// anonymous. The value from call is returned, and the tests compare it with null when the
		// question is closed.
		QaPostAnswerData rec = new QaPostAnswerData();
		rec.restId = restId;
		rec.restName = restName;
		rec.detail = reason;
		rec.picIdList = new ArrayList<String>(Arrays.asList(picIds));
		QaPostAnswerDTO dto = new QaPostAnswerDTO();
		dto.questionId = questionId;
		dto.answerList.add(rec);
		ServiceRequest post = new ServiceRequest(API.qaPostAnswer2);
		post.setCanUsePost(true);
		post.addData("postAnswerDTO", JsonUtils.toJson(dto));
		post.addData("anonymousTag", false);
		return call(post);
	}

	static String text(Activity a, int id) {
		// Searches the whole decor view, so views outside the content layout, such as the title
		// bar's, are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Hands the closed screen's result back to the screen that started it, as the system would: that screen was
	 * stopped while the other was on top, gets the result, then comes back.
	 */
	static void returnTo(Activity parent, Activity child) throws Exception {
		// The order pause, stop, result, restart, start, resume mirrors the system's: the result
		// must arrive while the parent is stopped and before it resumes and reloads.
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		system.callActivityOnPause(parent);
		system.callActivityOnStop(parent);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		system.callActivityOnRestart(parent);
		system.callActivityOnStart(parent);
		system.callActivityOnResume(parent);
		settle();
	}

	/** Opens the page's share panel and returns it. */
	static View panel(MainFrameActivity page) throws Exception {
		page.getBtnOption().performClick();
		settle();
		// The share panel is a PopupWindow and not part of the activity's views, so it is taken
		// from the application shadow's latest popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Answers the open dialog that asks the question with its first button. */
	static void confirm(String question) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps the list row that shows the text. */
	static void clickText(ListView list, String text) {
		// Only rows currently laid out are children of the ListView, so a row that is off screen
		// is not found; the tall screen qualifier on the class gives room for more rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row, new StringBuilder()).toString().contains(text)) {
				// The click goes to the row's lyout_main child rather than to the row view itself.
				row.findViewById(R.id.lyout_main).performClick();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
