/*
 * Exercises the home feed and the screens around it through real activities against the local
 * BackendServer. It covers paging and pull to refresh, the drawer and its entries, the numbered
 * question lists with their empty states, question search, changing city, the offline error page
 * and the quit dialog. Small helpers post requests through CommonTask as the logged-in user and
 * settle afterwards. ask first collects one form id per title and then posts all the questions in
 * title order, so later titles are newer. Login is by e-mail through AppTest or by phone code,
 * with the code read back from the server.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.CityActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.data.CityInfo;
import com.fg114.main.service.dto.QaPostQuestionFormData;
import com.fg114.main.service.dto.QaQuestionListData2;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.http.ServiceRequest.API;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.SessionManager;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.valmelor.qa.Activity.QASearchQuestionActivity;
import com.valmelor.qa.Activity.QAShareActivity;
import com.valmelor.qa.Activity.QaQusetionDetailActivity;

/**
 * The home feed, its drawer, the question lists, question search, city change, the offline page and
 * quitting, each run through its screens against the backend stand-in.
 */
public class FeedJobsTest extends AppTest {

	/**
	 * The Robolectric application, used as the context for the session and for system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Sends a call through the request layer as the logged-in user (name, value pairs). */
	private static void call(API api, String... kv) throws Exception {
		// send only queues the request, and the settle here waits for it.
		send(api, kv);
		settle();
	}

	private static void send(API api, String... kv) {
		ServiceRequest request = new ServiceRequest(api);
		// kv is read two at a time, name then value, so it must hold an even number of entries.
		for (int i = 0; i < kv.length; i += 2) {
			request.addData(kv[i], kv[i + 1]);
		}
		// The listener ignores the answer, and callers check effects through screens or later
		// reads.
		CommonTask.request(request, "", new CommonTask.TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
			}
		});
	}

	/** Asks the questions as the logged-in user, in order, and returns their ids. */
	private static String[] ask(String... titles) throws Exception {
		final String[] ids = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			final int n = i;
			// All form requests are queued before a single settle. Ids are stored by index, so
			// each title keeps its own id.
			CommonTask.request(new ServiceRequest(API.getQaPostQuestionFormInfo), "",
					new CommonTask.TaskListener<QaPostQuestionFormData>() {
						@Override
						protected void onSuccess(QaPostQuestionFormData dto) {
							ids[n] = dto.questionId;
						}
					});
		}
		settle();
		// Posted in title order, so the last title becomes the newest question.
		for (int i = 0; i < titles.length; i++) {
			send(API.qaPostQuestion, "questionId", ids[i], "title", titles[i], "detail", "", "anonymousTag", "false",
					"typeTag", "1");
		}
		settle();
		return ids;
	}

	/** Logs in by phone and SMS code; a new number with a nickname makes a new user. */
	private void smsLogin(String tel, String nickName) throws Exception {
		call(API.sendVerifyCodeToTel, "tel", tel);
		if (nickName == null) {
			// codeFor returns the code the server issued for that number.
			call(API.verifyTelCode, "tel", tel, "code", server.codeFor(tel));
		} else {
			call(API.verifyTelCodeAndNickName, "tel", tel, "code", server.codeFor(tel), "nickName", nickName);
		}
		// Set by hand because these calls go around the login screen.
		SessionManager.getInstance().setIsUserLogin(app, true);
	}

	/** The intent of the screen a started last (taken off the queue). */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void scrollToEnd(ListView list) throws Exception {
		// Scrolling to the last row, which is the loading row while more pages remain, triggers
		// the next page.
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		settle();
	}

	/** A finger pulls the view down from its top and lets go. */
	private static void pullDown(View v) {
		// All events share one timestamp. The finger goes down at y 10, moves through 60, 110 and
		// on up to 360 in steps of 50, and lifts at 400.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static TextView firstTag(View row) {
		// Tags sit in a container, and the first child's label is the view that opens the tag.
		ViewGroup tags = (ViewGroup) row.findViewById(R.id.ly_qa_home_tag);
		return (TextView) tags.getChildAt(0).findViewById(R.id.qa_question_detail_label_tv);
	}

	@Test
	public void homeFeedShowsCachedPageThenPagesRefreshesAndOpensRowsAndTags() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		// 41 titles are two full pages of 20 plus one, so paging is needed three times.
		String[] titles = new String[41];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "火锅第" + (i + 1) + "问";
		}
		String[] ids = ask(titles);
		loginByEmail("laochen@example.com", "654321");
		// A second account follows the newest question, which gives it a follow count of 1 and
		// gives the first account an unread message.
		call(API.qaFavQuestion, "questionId", ids[40]);
		loginByEmail("xiaomei@example.com", "123456");

		ActivityController<QAHomeActivity> first = Robolectric.buildActivity(QAHomeActivity.class).setup();
		ListView list = (ListView) first.get().findViewById(R.id.qa_listview_home_list);
		// Before any answer has arrived, the list holds a single row.
		assertEquals(1, list.getAdapter().getCount());
		settle();
		// A page of 20 and the loading row; the newest question, followed once, shows its count
		assertEquals(21, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("火锅第41问", ((TextView) row.findViewById(R.id.tv_home_detail)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ly_qa_home_item_fav).getVisibility());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_fav_num)).getText().toString());
		// The stand-in holds an unread message (the follow): the badge shows
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.img_msg_flag).getVisibility());
		first.pause().stop().destroy();

		// Opened again, the cached page shows before any answer arrives
		QAHomeActivity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		list = (ListView) home.findViewById(R.id.qa_listview_home_list);
		// The second screen shows 21 rows at once, from the page the first screen cached.
		assertEquals(21, list.getAdapter().getCount());
		settle();
		scrollToEnd(list);
		assertEquals(41, list.getAdapter().getCount());
		// Until the last page, which ends without the loading row
		scrollToEnd(list);
		int all = list.getAdapter().getCount();
		// The loading row carries questionId -1, so a real question in the last place means paging
		// has ended.
		assertFalse("-1".equals(((QaQuestionListData2) list.getAdapter().getItem(all - 1)).questionId));
		scrollToEnd(list);
		// Another scroll at the end adds nothing.
		assertEquals(all, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.getToTopimage().getVisibility());
		home.getToTopimage().performClick();
		settle();
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(View.GONE, home.getToTopimage().getVisibility());

		// Pulling down reloads page one, which now starts with a new question; a fling to the bottom
		// before its answer (held back while the test holds the stand-in's lock) adds no rows
		String fresh = ask("刚问的新问题：哪里的火锅不排队？")[0];
		synchronized (server) {
			pullDown(home.findViewById(R.id.qa_dragview_top_home_list));
			list.fling(100000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(all, list.getAdapter().getCount());
			// While the lock is held, idleFor advances the looper 2 s. The rows stay at all, and
			// the last visible position is all - 1, the last index.
			assertEquals(all - 1, list.getLastVisiblePosition());
		}
		// With the lock released, the reload answers and replaces the list with one page plus the
		// loading row.
		settle();
		assertEquals(21, list.getAdapter().getCount());
		list.setSelection(0);
		settle();
		row = list.getChildAt(0);
		assertEquals("刚问的新问题：哪里的火锅不排队？", ((TextView) row.findViewById(R.id.tv_home_detail)).getText().toString());

		// The row's main layout opens the detail screen for the row's question.
		row.findViewById(R.id.lyout_main).performClick();
		Intent intent = started(home);
		assertEquals(QaQusetionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(fresh, intent.getStringExtra("questionId"));
		// Its tag opens the tag's list, which pages as the feed does
		firstTag(row).performClick();
		Activity tagList = follow(home);
		// The tag list is a QAShareActivity started with TAG 6 and titled with the tag's name.
		assertEquals(6, tagList.getIntent().getIntExtra("TAG", 0));
		assertEquals("火锅", ((TextView) tagList.findViewById(R.id.main_frame_tv_title)).getText().toString());
		ListView tagRows = (ListView) tagList.findViewById(R.id.qa_share_list_view);
		assertEquals(21, tagRows.getAdapter().getCount());
		scrollToEnd(tagRows);
		assertEquals(41, tagRows.getAdapter().getCount());
	}

	@Test
	public void aUserWithoutNicknameGetsTheFeedWithoutEndlessQueries() throws Exception {
		loginByEmail("laochen@example.com", "654321");
		Robolectric.buildActivity(QAHomeActivity.class).setup();
		settle();
		// Logs are cleared after a first settle, so only the second settle's logging is checked
		// for page queries.
		ShadowLog.clear();
		settle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenPageDataTracer")) {
			assertFalse(item.msg, item.msg.startsWith("event 页面查询"));
		}
	}

	@Test
	public void drawerShowsTheUserAndOpensItsPages() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		call(API.changeUserNickName, "nickName", "爱吃火锅的小美");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		ServiceRequest upload = new ServiceRequest(API.uploadUserPic);
		// uploadUserPic takes the PNG bytes as a stream, not as name and value pairs.
		upload.addData(new ByteArrayInputStream(png.toByteArray()));
		CommonTask.request(upload, "", new CommonTask.TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
			}
		});
		settle();
		// The user's uuid also appears as the token in the drawer URLs below.
		String me = SessionManager.getInstance().getUserInfo(app).getUuid();

		QAHomeActivity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		home.findViewById(R.id.qa_myimageView_user_profile).performClick();
		settle();
		View drawer = home.findViewById(R.id.left_drawer);
		// The seven-character nickname is cut to its first five characters followed by "...".
		assertEquals("爱吃火锅的...", ((TextView) drawer.findViewById(R.id.user_name)).getText().toString());
		ImageView picture = (ImageView) drawer.findViewById(R.id.user_img);
		// The avatar arrives asynchronously, so up to 50 settles wait for it.
		for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
			settle();
		}
		assertNotNull(picture.getDrawable());

		// Each expectation is the started class's simple name, then either the url extra or TAG
		// and keyId for list screens.
		String wap = "SimpleWebViewActivity " + server.url() + "appwap/qa/";
		int[] entries = { R.id.user_name, R.id.rl_msg_tip, R.id.ly_find_restaurant, R.id.ly_newest_question,
				R.id.ly_nearby_question, R.id.ly_interest_question, R.id.ly_my_attention, R.id.fy_setting };
		String[] opens = { wap + "qaUserCenter?userId=" + me + "&token=" + me, wap + "qaMsgCenter?token=" + me,
				wap + "qaFindRest?token=" + me, "QAShareActivity 1 null", "QAShareActivity 2 null",
				"QAShareActivity 3 " + me, "QAShareActivity 4 " + me, "APPSettingActivity 0 null" };
		for (int i = 0; i < entries.length; i++) {
			drawer.findViewById(entries[i]).performClick();
			Intent in = started(home);
			// replaceAll strips the package, so com.valmelor.qa.Activity.QAShareActivity becomes
			// QAShareActivity. A missing keyId prints as null.
			String got = in.getComponent().getClassName().replaceAll(".*\\.", "") + " " + (in.hasExtra("url")
					? in.getStringExtra("url") : in.getIntExtra("TAG", 0) + " " + in.getStringExtra("keyId"));
			assertTrue(got, got.startsWith(opens[i]));
		}
		// Opening the messages cleared the badge
		assertEquals(View.GONE, drawer.findViewById(R.id.img_msg_flag).getVisibility());
	}

	/** Opens each list TAG from..10 for the user keyId and tag t6; each shows its "title|text". */
	private static void checkLists(int from, String keyId, String... want) throws Exception {
		// Tags run from from to 10 inclusive, so want needs 11 - from entries in tag order.
		for (int tag = from; tag <= 10; tag++) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), QAShareActivity.class).putExtra("TAG", tag)
					.putExtra("keyId", keyId).putExtra("typeId", "t6");
			QAShareActivity a = Robolectric.buildActivity(QAShareActivity.class, in).setup().get();
			settle();
			String got = a.getTvTitle().getText() + "|" + shown(a);
			String[] w = want[tag - from].split("\\|");
			// Each expectation is split at the bar: the title must match exactly, and the text may
			// appear anywhere on screen.
			assertTrue(tag + ": " + got, got.startsWith(w[0] + "|") && got.contains(w[1]));
		}
	}

	@Test
	public void eachQuestionListShowsItsOwnFeedTitleAndEmptyState() throws Exception {
		// A new number with a nickname creates a user with no activity yet.
		smsLogin("13900000008", "列表君");
		String me = SessionManager.getInstance().getUserInfo(app).getUuid();
		// A new user's own lists are empty, each saying so in its own words
		checkLists(3, me, "感兴趣的问题|试着添加一些标签", "我的关注|你还没有关注任何问题哦", "随便看看|暂无数据", "包房|暂无数据",
				"我的关注|暂无数据", "我的回答|学富五车却如此低调", "我的问题|沉默不是金哦！想吃啥赶紧问吧", "我的动态|家徒四壁，空空如也");
		// Another user asks about private rooms; the new user asks one too, follows and answers the other
		loginByEmail("xiaomei@example.com", "123456");
		String other = ask("公司年会要包房，哪家好？")[0];
		// Logging in by code without a nickname returns to the same user.
		smsLogin("13900000008", null);
		ask("包房聚餐去哪家？");
		call(API.qaFavQuestion, "questionId", other);
		call(API.qaPostHtmlAnswer, "questionId", other, "detail", "樱花日本料理有大包房", "anonymousTag", "false");
		// Starting from TAG 1, each list now shows the matching question: the user's own for
		// newest, nearby and the user's own lists, and the other user's for followed, answered and
		// interest lists.
		checkLists(1, me, "最新问题|包房聚餐去哪家？", "附近的问题|包房聚餐去哪家？", "感兴趣的问题|公司年会要包房", "我的关注|公司年会要包房",
				"随便看看|公司年会要包房", "包房|包房聚餐去哪家？", "我的关注|公司年会要包房", "我的回答|公司年会要包房",
				"我的问题|包房聚餐去哪家？", "我的动态|包房聚餐去哪家？");
	}

	private static void searchAndOpen(Activity search, String questionId) throws Exception {
		assertEquals(QASearchQuestionActivity.class, search.getClass());
		((EditText) search.findViewById(R.id.qa_search_question_input)).setText("烤鸭");
		settle();
		ListView found = (ListView) search.findViewById(R.id.qa_search_question_list);
		assertEquals(1, found.getAdapter().getCount());
		// The adapter's items are the matching titles themselves.
		assertEquals("哪家烤鸭最地道？", found.getAdapter().getItem(0));
		shadowOf(found).performItemClick(0);
		Intent in = started(search);
		assertEquals(QaQusetionDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(questionId, in.getStringExtra("questionId"));
		// The detail intent carries the search keywords as well as the id.
		assertEquals("烤鸭", in.getStringExtra("keywords"));
	}

	@Test
	public void questionSearchOpensFromTheTopBarAndFromTheEmptyNearbyList() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		String id = ask("哪家烤鸭最地道？")[0];
		// The user is in a city where nobody has asked yet
		SessionManager.getInstance().setCityInfo(app, new CityInfo("610000", "成都", "028-57570057"));
		QAHomeActivity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		home.findViewById(R.id.qa_button_search_rest).performClick();
		searchAndOpen(follow(home), id);
		home.findViewById(R.id.ly_nearby_question).performClick();
		Activity nearby = follow(home);
		// The empty nearby list shows a hint and a button that opens question search.
		assertTrue(shown(nearby).contains("好心塞，周围还没有吃货吭声"));
		nearby.findViewById(R.id.qa_addlab_button).performClick();
		searchAndOpen(follow(nearby), id);
	}

	@Test
	public void pickingACityShowsItInTheTopBarAndReloadsTheFeed() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		ActivityController<QAHomeActivity> controller = Robolectric.buildActivity(QAHomeActivity.class).setup();
		QAHomeActivity home = controller.get();
		settle();
		TextView city = (TextView) home.findViewById(R.id.qa_tv_home_change_city);
		assertEquals("上海", city.getText().toString());
		city.performClick();
		// Paused and stopped as if covered by the city screen, so restart and resume later run the
		// return path.
		controller.pause().stop();
		Activity cities = follow(home);
		assertEquals(CityActivity.class, cities.getClass());
		assertTrue(shown(cities).contains("上海（当前）"));
		ask("换到北京以后看到的新问题");
		// The question is asked before the pick, and the city list's first row is picked.
		shadowOf((ListView) cities.findViewById(R.id.city_select_list)).performItemClick(0);
		assertTrue(cities.isFinishing());
		// On return the top bar shows the picked city, and the feed is reloaded with the question
		// just asked on top.
		controller.restart().resume();
		settle();
		assertEquals("北京", city.getText().toString());
		ListView list = (ListView) home.findViewById(R.id.qa_listview_home_list);
		assertEquals("换到北京以后看到的新问题",
				((TextView) list.getChildAt(0).findViewById(R.id.tv_home_detail)).getText().toString());
	}

	@Test
	public void withTheNetworkReportedDownTheScreensOpenTheErrorPage() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		// The connectivity service now reports a disconnected Wi-Fi network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED));
		// No answer reaches the app: the feed says the network is unavailable in place of the rows
		Settings.SERVER_URL = server.url() + "unreachable/";
		QAHomeActivity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		ListView list = (ListView) home.findViewById(R.id.qa_listview_home_list);
		// The only row is the hint row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("网络不可用，请检查网络设置后重试", ((TextView) list.getChildAt(0).findViewById(R.id.home_hint)).getText().toString());
		for (int entry : new int[] { R.id.ly_newest_question, R.id.qa_button_question_rest }) {
			home.findViewById(entry).performClick();
			// Each entry starts a screen that in turn starts the error page, so follow is applied
			// twice.
			Activity error = follow(follow(home));
			assertEquals(ShowErrorActivity.class, error.getClass());
			assertTrue(shown(error).contains("网络不可用，请检查网络设置后重试"));
		}
	}

	@Test
	public void backOnTheFeedAsksAndYesClosesEveryScreen() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		QAHomeActivity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		home.findViewById(R.id.ly_newest_question).performClick();
		Activity list = follow(home);
		home.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// The negative button cancels quitting and leaves both screens open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(home.isFinishing() || list.isFinishing());
		home.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button closes both the home screen and the list opened from it.
		assertTrue(home.isFinishing() && list.isFinishing());
	}
}
