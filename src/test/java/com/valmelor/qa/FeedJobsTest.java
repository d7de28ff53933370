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

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.fg114.main.app.activity.CityActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.activity.SimpleWebViewActivity;
import com.fg114.main.app.activity.usercenter.APPSettingActivity;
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
import com.valmelor.qa.Activity.QaQusetionAddActivity;
import com.valmelor.qa.Activity.QaQusetionDetailActivity;

/**
 * The home feed, its drawer, the question lists, question search, city change, the offline page and
 * quitting, each run through its screens against the backend stand-in.
 */
public class FeedJobsTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Sends a call through the request layer as the logged-in user (name, value pairs). */
	private static void call(API api, String... kv) throws Exception {
		send(api, kv);
		settle();
	}

	private static void send(API api, String... kv) {
		ServiceRequest request = new ServiceRequest(api);
		for (int i = 0; i < kv.length; i += 2) {
			request.addData(kv[i], kv[i + 1]);
		}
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
			CommonTask.request(new ServiceRequest(API.getQaPostQuestionFormInfo), "",
					new CommonTask.TaskListener<QaPostQuestionFormData>() {
						@Override
						protected void onSuccess(QaPostQuestionFormData dto) {
							ids[n] = dto.questionId;
						}
					});
		}
		settle();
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
			call(API.verifyTelCode, "tel", tel, "code", server.codeFor(tel));
		} else {
			call(API.verifyTelCodeAndNickName, "tel", tel, "code", server.codeFor(tel), "nickName", nickName);
		}
		SessionManager.getInstance().setIsUserLogin(app, true);
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/** The class and extras of the screen a started last (consumed). */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void scrollToEnd(ListView list) throws Exception {
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		settle();
	}

	/** A finger pulls the view down from its top and lets go. */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static TextView firstTag(View row) {
		ViewGroup tags = (ViewGroup) row.findViewById(R.id.ly_qa_home_tag);
		return (TextView) tags.getChildAt(0).findViewById(R.id.qa_question_detail_label_tv);
	}

	@Test
	public void homeFeedShowsCachedPageThenPagesRefreshesAndOpensRowsAndTags() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		String[] titles = new String[41];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "火锅第" + (i + 1) + "问";
		}
		String[] ids = ask(titles);
		loginByEmail("laochen@example.com", "654321");
		call(API.qaFavQuestion, "questionId", ids[40]);
		loginByEmail("xiaomei@example.com", "123456");

		ActivityController<QAHomeActivity> first = Robolectric.buildActivity(QAHomeActivity.class).setup();
		ListView list = (ListView) first.get().findViewById(R.id.qa_listview_home_list);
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
		assertEquals(21, list.getAdapter().getCount());
		settle();
		scrollToEnd(list);
		assertEquals(41, list.getAdapter().getCount());
		// Until the last page, which ends without the loading row
		scrollToEnd(list);
		int all = list.getAdapter().getCount();
		assertFalse("-1".equals(((QaQuestionListData2) list.getAdapter().getItem(all - 1)).questionId));
		scrollToEnd(list);
		assertEquals(all, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.getToTopimage().getVisibility());
		home.getToTopimage().performClick();
		settle();
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(View.GONE, home.getToTopimage().getVisibility());

		// Pulling down reloads page one, which now starts with a new question
		String fresh = ask("刚问的新问题：哪里的火锅不排队？")[0];
		pullDown(home.findViewById(R.id.qa_dragview_top_home_list));
		settle();
		assertEquals(21, list.getAdapter().getCount());
		row = list.getChildAt(0);
		assertEquals("刚问的新问题：哪里的火锅不排队？", ((TextView) row.findViewById(R.id.tv_home_detail)).getText().toString());

		row.findViewById(R.id.lyout_main).performClick();
		Intent intent = started(home);
		assertEquals(QaQusetionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(fresh, intent.getStringExtra("questionId"));
		// Its tag opens the tag's list, which pages as the feed does
		firstTag(row).performClick();
		Activity tagList = follow(home);
		assertEquals(6, tagList.getIntent().getIntExtra("TAG", 0));
		assertEquals("火锅", ((TextView) tagList.findViewById(R.id.main_frame_tv_title)).getText().toString());
		ListView tagRows = (ListView) tagList.findViewById(R.id.qa_share_list_view);
		assertEquals(21, tagRows.getAdapter().getCount());
		scrollToEnd(tagRows);
		assertEquals(41, tagRows.getAdapter().getCount());
	}
}
