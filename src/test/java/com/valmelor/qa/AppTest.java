/*
 * Base class for the Robolectric tests. Each test class starts its own BackendServer on a free
 * port and publishes its URL in the qa.server system property. Before every test, the app's
 * Settings are pointed at that server. The helpers drive the request layer directly (log in, ask a
 * question, run a call that returns a uuid) and then call settle, so the request side and the main
 * looper have both drained before the caller reads a result. follow and texts let a test step into
 * the next started screen and read everything it shows.
 */
package com.valmelor.qa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.fg114.main.app.Settings;
import com.fg114.main.service.dto.QaPostQuestionFormData;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.SessionManager;

/**
 * Base of the app's tests: a fresh backend stand-in per test class, the app pointed at it through the
 * same setting that the start runner uses, and helpers that let requests and the main looper settle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static and set once per class, so anything the server stores carries across all tests of one
	 * class until stopServer.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url() then reports the address actually
		// bound.
		server = new BackendServer().start(0);
		System.setProperty("qa.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		// Reset before every test because a test may repoint SERVER_URL elsewhere. The web base is
		// derived from the same URL, so pages load from this server too.
		Settings.SERVER_URL = server.url();
		Settings.APP_WAP_BASE_URL = server.url() + "appwap/qa/";
	}

	/** Waits for the request thread and the main looper until both are quiet. */
	public static void settle() throws Exception {
		// Six rounds of waiting for requests and then idling the looper for 500 ms of its clock.
		// An answer posted to the main thread that starts another request still completes, up to
		// six such hops.
		for (int i = 0; i < 6; i++) {
			CommonTask.waitIdle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** Opens the screen that the given activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue, so this returns null when nothing
		// was started since the last poll.
		if (next == null) {
			return null;
		}
		// The class is looked up from the intent's component name, so the started intent must be
		// explicit.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// setup runs the whole launch sequence, and the started intent is passed along so its
		// extras reach the new screen.
		Activity shown = Robolectric.buildActivity(cls, next).setup().get();
		settle();
		return shown;
	}

	/** Logs a seeded e-mail account in through the request layer, as the e-mail login screen does. */
	public static void loginByEmail(String email, String pwd) throws Exception {
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.loginByEmail);
		request.addData("email", email);
		request.addData("pwd", pwd);
		// The login flag is only set from onSuccess, so a login that does not succeed leaves the
		// session flag untouched.
		CommonTask.request(request, "", new CommonTask.TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				SessionManager.getInstance().setIsUserLogin(RuntimeEnvironment.getApplication(), true);
			}
		});
		settle();
	}

	/** Asks a question as the logged-in user, as the ask screen does. */
	public static String ask(String title, String detail) throws Exception {
		// One-element arrays let the anonymous listener hand its result back to the method after
		// settle.
		final QaPostQuestionFormData[] form = new QaPostQuestionFormData[1];
		CommonTask.request(new ServiceRequest(ServiceRequest.API.getQaPostQuestionFormInfo), "", new CommonTask.TaskListener<QaPostQuestionFormData>() {
			@Override
			protected void onSuccess(QaPostQuestionFormData dto) {
				form[0] = dto;
			}
		});
		settle();
		ServiceRequest post = new ServiceRequest(ServiceRequest.API.qaPostQuestion);
		// The question id comes from the form call above, so this needs that call to have
		// succeeded within the settle.
		post.addData("questionId", form[0].questionId);
		post.addData("title", title);
		post.addData("detail", detail);
		post.addData("anonymousTag", false);
		post.addData("typeTag", 1L);
		return call(post);
	}

	/** Runs a call whose answer is a SimpleData and returns its uuid. */
	public static String call(ServiceRequest request) throws Exception {
		final String[] uuid = new String[1];
		CommonTask.request(request, "", new CommonTask.TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				uuid[0] = dto.getUuid();
			}
		});
		settle();
		// Still null when the call did not succeed within settle.
		return uuid[0];
	}

	/** Every text shown on the activity's screen. */
	public static String shown(Activity a) {
		return texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/** Every text shown on the screen, in layout order. */
	public static StringBuilder texts(View v, StringBuilder out) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are skipped, and each other text ends with a newline. For example, two
		// labels give "A\nB\n".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
