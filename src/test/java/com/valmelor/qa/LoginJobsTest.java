/*
 * Walks the login flows through their screens under Robolectric against the shared test server.
 * The test reads the codes the server sent and feeds it the texts a phone would send. Small
 * helpers wrap the session, the latest toast, typing and clicking. click always calls settle
 * afterward, so queued requests finish before the next assertion. Screens are built directly or
 * from the intent the previous screen started. started consumes that intent, so a later null means
 * nothing new was launched. The SMS screen's timer and poll run on real threads, so those tests
 * reach them by reflection and join them before asserting.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.NewFeaturesLoginActivity;
import com.fg114.main.app.activity.SimpleWebViewActivity;
import com.fg114.main.app.activity.usercenter.EmailLoginActivity;
import com.fg114.main.app.activity.usercenter.SmsLoginActivity;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.SessionManager;
import com.fg114.main.weibo.activity.AuthWebActivity;
import com.fg114.main.weibo.activity.SinaSSOAuthActivity;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.valmelor.qa.Activity.QAShareActivity;
import com.valmelor.qa.Activity.QaUserSetNiceNameActivity;
import com.valmelor.qa.Activity.QaUserSetNiceNameAndPhoneActivity;

/**
 * The login jobs through their screens: the guide, logging in by phone and code, e-mail, SMS-send and
 * Sina/QQ/WeChat, completing the profile, changing the nickname and uploading the avatar. The stand-in's users
 * live as long as the class, so a test changes only users no other test reads.
 */
public class LoginJobsTest extends AppTest {

	private static UserInfoDTO user() {
		// Reads the session afresh on every call, so assertions see what the screens just changed.
		return SessionManager.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
	}

	private static boolean loggedIn() {
		return SessionManager.getInstance().isRealUserLogin(RuntimeEnvironment.getApplication());
	}

	private static String toast() {
		// Robolectric keeps the latest toast for the rest of the test, so a step that shows no
		// toast leaves the previous text in place.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(View v) throws Exception {
		v.performClick();
		settle();
	}

	private static void click(Activity a, int id) throws Exception {
		click(a.findViewById(id));
	}

	/** The class of the screen the activity started last (consumed), or null. */
	private static String started(Activity from) {
		// getNextStartedActivity removes the intent, so a second call returns null unless another
		// screen was started in between.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static View popup() {
		// Content of the newest popup window; it fails if no popup has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Logs the number in through the login screen with the code the stand-in sent. */
	private static UserLoginActivity loginByPhone(String tel) throws Exception {
		// Keeps the real order: enter the number, request the code, read it from the server (null
		// until it was requested), then submit. The returned screen has already started whatever
		// came next, for started to read.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.user_phone_number, tel);
		click(login, R.id.count_dowm_number);
		type(login, R.id.input_validate_number, server.codeFor(tel));
		click(login, R.id.submit_bnt);
		return login;
	}

	@Test
	public void guidePagesThroughFiveViewsOpensLookAroundAndLoginAndQuits() throws Exception {
		NewFeaturesLoginActivity guide = Robolectric.buildActivity(NewFeaturesLoginActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_new_features);
		View cursors = guide.findViewById(R.id.ll_cursour_body);
		assertEquals(5, pager.getAdapter().getCount());
		// The cursor of the page shown turns black. On the last page the cursor row is hidden, and
		// it shows again on page 3.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.new_feature_login_cursor_black,
				shadowOf(((ImageView) guide.findViewById(R.id.iv_cursour_2)).getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(4);
		assertEquals(View.INVISIBLE, cursors.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, cursors.getVisibility());

		pager.setCurrentItem(4);
		click(guide, R.id.ly_look_around);
		// peek checks the extra but leaves the intent for follow to open.
		assertEquals(5, shadowOf(guide).peekNextStartedActivity().getIntExtra("TAG", 0));
		Activity look = follow(guide);
		assertEquals(QAShareActivity.class, look.getClass());
		assertEquals("随便看看", text(look, R.id.main_frame_tv_title));
		click(guide, R.id.btn_go_login);
		Activity login = follow(guide);
		assertEquals(UserLoginActivity.class, login.getClass());

		// Back asks before quitting. Confirming finishes the guide and also the login screen it
		// opened.
		guide.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(guide.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneAndCodeLogsInToTheProfilePageOrHome() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Ten digits are refused before any request: the toast reports bad input, and the server
		// never issues a code.
		type(login, R.id.user_phone_number, "1391234567");
		click(login, R.id.count_dowm_number);
		assertEquals("输入错误，请重新输入", toast());
		assertNull(server.codeFor("1391234567"));

		type(login, R.id.user_phone_number, "13912345678");
		click(login, R.id.count_dowm_number);
		assertEquals("验证码已发送至 13912345678", toast());
		// After sending, the button shows a countdown and the number field is locked.
		assertTrue(text(login, R.id.count_dowm_number).startsWith("获取验证码 5"));
		assertFalse(login.findViewById(R.id.user_phone_number).isEnabled());
		String code = server.codeFor("13912345678");
		// Picks a code sure to differ from the sent one: 000001 if the sent code happens to be
		// 000000, else 000000.
		type(login, R.id.input_validate_number, code.equals("000000") ? "000001" : "000000");
		click(login, R.id.submit_bnt);
		assertEquals("验证码错误，请重新输入", toast());
		// A wrong code starts nothing.
		assertNull(started(login));
		// A new user has no nickname yet: the page that completes the user's info
		type(login, R.id.input_validate_number, code);
		click(login, R.id.submit_bnt);
		// A user with no nickname goes to the profile web page, addressed by the uuid the login
		// stored, and does not yet count as logged in.
		Intent web = shadowOf(login).peekNextStartedActivity();
		assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith(server.url() + "appwap/qa/qaCompleteUserInfo/" + user().getUuid()));
		assertEquals("完善个人信息", text(follow(login), R.id.main_frame_tv_title));
		assertFalse(loggedIn());

		// A seeded number whose user already has a nickname goes straight home.
		assertEquals(QAHomeActivity.class.getName(), started(loginByPhone("13800000001")));
		assertEquals("小美", user().getNickName());
		assertTrue(loggedIn());
	}

	@Test
	public void emailLoginRefusesAnUnknownAccountOpensForgottenPasswordAndLogsIn() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.email_login);
		Activity email = follow(login);
		assertEquals(EmailLoginActivity.class, email.getClass());
		type(email, R.id.email_login_name, "nobody@example.com");
		type(email, R.id.email_login_password, "123456");
		click(email, R.id.email_login_submit_bnt);
		// An unknown account only shows a toast: the screen stays open and nobody is logged in.
		assertEquals("邮箱或密码错误", toast());
		assertFalse(email.isFinishing());
		assertFalse(loggedIn());

		click(email, R.id.forget_login_password);
		// Forgot-password opens a web page under the server's forgetpwd path. Consuming that
		// intent here means started below sees only the later jump.
		assertTrue(shadowOf(email).getNextStartedActivity().getStringExtra("url")
				.startsWith(server.url() + "appwap/qa/login/forgetpwd"));

		// Only the name changes; the password typed earlier is kept.
		type(email, R.id.email_login_name, "xiaomei@example.com");
		click(email, R.id.email_login_submit_bnt);
		assertTrue(email.isFinishing());
		assertEquals(QAHomeActivity.class.getName(), started(email));
		assertEquals("小美", user().getNickName());
		assertTrue(loggedIn());
	}

	/** One of the SMS screen's wait threads (they sleep for real, not on the looper's clock). */
	private static Thread thread(SmsLoginActivity sms, String name) throws Exception {
		// Reads a private Thread field by name. It is null until the screen creates that thread,
		// which the poll loop below relies on.
		Field f = SmsLoginActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Thread) f.get(sms);
	}

	/** Waits for one of the SMS screen's wait threads. */
	private static void join(SmsLoginActivity sms, String thread) throws Exception {
		// join waits in real time for the thread to end, then settle runs what it posted to the
		// main looper.
		thread(sms, thread).join();
		settle();
	}

	/** Opens the SMS login screen for the seeded number, as the login screen's button does. */
	private static ActivityController<SmsLoginActivity> smsLogin(UserLoginActivity login) throws Exception {
		// Uses the seeded number, so the SMS screen has a known user whose text can log in.
		type(login, R.id.user_phone_number, "13800000001");
		click(login, R.id.sms_login);
		// Built from the intent the login screen started, so the SMS screen gets the number the
		// way the login screen passes it.
		ActivityController<SmsLoginActivity> c = Robolectric.buildActivity(SmsLoginActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		settle();
		return c;
	}

	@Test
	public void smsLoginSendsTheTextAndPollsUntilTheCarrierHasIt() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Five digits: the screen that opens rejects the number with a toast and finishes at once.
		type(login, R.id.user_phone_number, "12345");
		click(login, R.id.sms_login);
		Activity refused = follow(login);
		assertEquals("手机号码格式不正确", toast());
		assertTrue(refused.isFinishing());

		ActivityController<SmsLoginActivity> c = smsLogin(login);
		SmsLoginActivity sms = c.get();
		assertEquals("13800000001", text(sms, R.id.phonenum_tv));
		assertEquals("中国移动", text(sms, R.id.carrier_tv));
		assertEquals("请用手机 13800000001 发送短信，收到后自动登录", text(sms, R.id.carrier_msg_tv));
		click(sms, R.id.carrier_bt_layout);
		// The carrier choice is a ListView popup with four rows. Row 2 switches the carrier label.
		ListView carriers = (ListView) popup();
		assertEquals(4, carriers.getAdapter().getCount());
		carriers.performItemClick(null, 2, 2);
		assertEquals("中国联通", text(sms, R.id.carrier_tv));
		assertEquals(View.VISIBLE, sms.getBtnOption().getVisibility());
		// The option button, visible on this screen, opens a dialog about SMS charges.
		click(sms, R.id.main_frame_btn_option);
		assertEquals("短信费用由运营商按标准资费收取",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(sms, R.id.phonenum_login_layout);
		// Sending hands off to the SMS app through SENDTO. The text to send travels in sms_body,
		// which the test later gives to the server as if it had arrived.
		Intent send = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("smsto:1069000000102", send.getDataString());
		// Back from the SMS app: the countdown, then a poll that finds no message yet
		c.pause().resume();
		join(sms, "timer");
		assertEquals("还没有收到手机 13800000001 发出的短信，请稍候…", text(sms, R.id.notice_msg_tv));
		assertNull(started(sms));
		assertFalse(loggedIn());
		// Now that the server has the text, the poll may need more rounds to see it. Up to three
		// rounds are joined, stopping as soon as a screen has been started.
		server.receiveSms("13800000001", send.getStringExtra("sms_body"));
		for (int i = 0; i < 3 && shadowOf(sms).peekNextStartedActivity() == null; i++) {
			join(sms, "thread");
		}
		assertEquals(QAHomeActivity.class.getName(), started(sms));
		assertEquals("小美", user().getNickName());
		assertTrue(loggedIn());
	}

	@Test
	public void smsLoginAsksBeforeBackLeavesTheViewsToTheMainThreadAndOnceLeftChecksNoMore() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		ActivityController<SmsLoginActivity> c = smsLogin(login);
		SmsLoginActivity sms = c.get();
		click(sms, R.id.phonenum_login_layout);
		String body = shadowOf(sms).getNextStartedActivity().getStringExtra("sms_body");
		c.pause();
		// Back from the SMS app: the countdown and the poll wait change the views only through the main looper
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(sms);
		thread(sms, "timer").join();
		assertTrue(sms.getBtnGoBack().isClickable());
		// Waits for the app's background tasks, then runs queued main-looper tasks one by one, up
		// to 100, until the poll thread field is set.
		CommonTask.waitIdle();
		for (int i = 0; i < 100 && thread(sms, "thread") == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		thread(sms, "thread").join();
		assertTrue(sms.getBtnGoBack().isClickable());
		settle();

		// The back key asks, as the back button does; leaving ends the wait, so the SMS that comes later logs nobody in
		sms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(sms.isFinishing());
		// The negative button is the one that leaves the screen.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(sms.isFinishing());
		// The text arrives after leaving. One more round of the poll thread must start nothing and
		// log nobody in.
		server.receiveSms("13800000001", body);
		join(sms, "thread");
		assertNull(started(sms));
		assertFalse(loggedIn());
	}

	@Test
	public void sinaQqAndWeixinReportTheFailureAndTheScreenStaysUsable() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Under Robolectric none of the three client apps is installed. The first two open their
		// auth screens, which report the missing client; the third only reports a failure.
		click(login, R.id.login_by_sinablog);
		assertEquals(SinaSSOAuthActivity.class, follow(login).getClass());
		assertEquals("请先安装新浪微博客户端", toast());
		click(login, R.id.login_by_tencent);
		assertEquals(AuthWebActivity.class, follow(login).getClass());
		assertEquals("请先安装QQ客户端", toast());
		click(login, R.id.login_by_weixin);
		assertEquals("登录失败", toast());
		assertNull(started(login));
		assertFalse(loggedIn());

		// The phone login still works afterward, so the failures left nothing locked.
		type(login, R.id.user_phone_number, "13800000001");
		click(login, R.id.count_dowm_number);
		assertEquals("验证码已发送至 13800000001", toast());
	}

	@Test
	public void completingTheProfileSetsPhoneAndNicknameAndLeavingLogsOut() throws Exception {
		// This seeded account needs a phone number and nickname, as the first assertion confirms.
		loginByEmail("laochen@example.com", "654321");
		assertTrue(user().needCompleteTelAndNickNameTag);
		QaUserSetNiceNameAndPhoneActivity form = Robolectric.buildActivity(QaUserSetNiceNameAndPhoneActivity.class).setup().get();
		type(form, R.id.user_phone_number, "13912340000");
		click(form, R.id.count_dowm_number);
		type(form, R.id.input_validate_number, server.codeFor("13912340000"));
		type(form, R.id.user_nick_name, "小美");
		// The option button submits. A nickname already in use is refused and the form stays open.
		click(form.getBtnOption());
		assertEquals("该昵称已被使用", toast());
		assertFalse(form.isFinishing());
		type(form, R.id.user_nick_name, "老陈");
		click(form.getBtnOption());
		assertTrue(form.isFinishing());
		assertEquals("老陈", user().getNickName());
		assertFalse(user().needCompleteTelAndNickNameTag);
		assertTrue(loggedIn());

		QaUserSetNiceNameAndPhoneActivity again = Robolectric.buildActivity(QaUserSetNiceNameAndPhoneActivity.class).setup().get();
		// Offline, the back key's logout fails: the page says so and stays
		Settings.SERVER_URL = "http://127.0.0.1:1/";
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(again.getString(R.string.text_info_net_unavailable), toast());
		assertFalse(again.isFinishing());
		// Restored before the go-back button. Its logout then succeeds, finishes the page and
		// clears the uuid.
		Settings.SERVER_URL = server.url();
		click(again.getBtnGoBack());
		assertTrue(again.isFinishing());
		assertFalse(loggedIn());
		assertEquals("", user().getUuid());
	}

	@Test
	public void changingTheNicknameShowsItInTheSessionAndTheDrawer() throws Exception {
		// A new phone user, logged in through the login screen: the login waits for a nickname
		assertEquals(SimpleWebViewActivity.class.getName(), started(loginByPhone("13912349999")));
		assertFalse(loggedIn());

		// The fromSmsLoginActivity extra is supplied with an empty value.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), QaUserSetNiceNameActivity.class)
				.putExtra("fromSmsLoginActivity", "");
		QaUserSetNiceNameActivity nick = Robolectric.buildActivity(QaUserSetNiceNameActivity.class, open).setup().get();
		assertEquals("", text(nick, R.id.user_name));
		click(nick, R.id.user_name_layout);
		click(popup().findViewById(R.id.person_ok));
		// After the empty-name toast the same popup stays open and is typed into again. After the
		// server refuses a taken name, the popup is opened anew.
		assertEquals("输入的信息不能为空", toast());
		((TextView) popup().findViewById(R.id.person_content)).setText("小美");
		click(popup().findViewById(R.id.person_ok));
		assertEquals("该昵称已被使用", toast());
		click(nick, R.id.user_name_layout);
		((TextView) popup().findViewById(R.id.person_content)).setText("阿强");
		click(popup().findViewById(R.id.person_ok));
		assertEquals("阿强", text(nick, R.id.user_name));
		assertEquals("阿强", user().getNickName());
		// A later name the server refuses is not shown
		click(nick, R.id.user_name_layout);
		((TextView) popup().findViewById(R.id.person_content)).setText("小美");
		click(popup().findViewById(R.id.person_ok));
		// The session keeps the last accepted name as well as the label, since the refused name
		// never replaced it.
		assertEquals("阿强", text(nick, R.id.user_name));

		// The option button finishes the screen into home. Home must stay open and start nothing
		// more, and its drawer must show the new name.
		click(nick.getBtnOption());
		assertTrue(nick.isFinishing());
		Activity home = follow(nick);
		assertEquals(QAHomeActivity.class, home.getClass());
		assertFalse(home.isFinishing());
		assertNull(started(home));
		assertEquals("阿强", text(home.findViewById(R.id.left_drawer), R.id.user_name));
	}

	@Test
	public void avatarFromTheCameraIsUploadedAndShownInTheDrawer() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		QAHomeActivity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		// Called directly; it opens the popup that offers camera or album.
		home.uploadUserPicture();
		popup().findViewById(R.id.button_panel_btnUploadFromCamera).performClick();
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes a real JPEG
		// there with ImageIO and then returns RESULT_OK with no data, as a camera app does.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		settle();

		// Fetches the picture URL the session now holds. Its bytes must equal the written file, so
		// the upload sent the file unchanged.
		String url = user().getPicUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(shot.toPath()), in.readAllBytes());
		}
		ImageView avatar = (ImageView) home.findViewById(R.id.left_drawer).findViewById(R.id.user_img);
		// The drawer loads the picture on its own threads
		for (long end = System.currentTimeMillis() + 10000; avatar.getDrawable() == null && System.currentTimeMillis() < end;) {
			settle();
		}
		assertEquals(40, avatar.getDrawable().getIntrinsicWidth());
	}
}
