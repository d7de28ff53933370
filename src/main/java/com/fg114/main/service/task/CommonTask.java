/*
 * Runs each backend call on one background thread, so calls complete in the order they were
 * queued, then hands the outcome to the listener on the main thread. execute captures the session
 * token and city on the caller's thread, connects and reads the body. On status 200 it parses the
 * body into the listener's type argument and pulls out any userInfo object; failures become a
 * status and message for onError. On the main thread the session is updated before onSuccess, and
 * a progress dialog, if one was shown, is closed afterwards, after any delay a listener set.
 */
package com.fg114.main.service.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.view.MyProgressDialog;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.JsonUtils;
import com.fg114.main.util.SessionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valmelor.qa.R;

/**
 * Runs service requests: the HTTP call off the UI thread, then the listener on the main thread
 * with the answer parsed into the listener's type argument (nothing is parsed for Void). A user
 * carried by an answer ("userInfo") is stored in the session before onSuccess runs; one whose
 * nickname is given marks the login complete.
 */
public class CommonTask {

	private static final String TAG = "CommonTask";

	// Requests run one after another on this thread; a test calls waitIdle(), then idles the main looper.
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "CommonTask");
		// Daemon, so a queued request does not keep the process alive.
		t.setDaemon(true);
		return t;
	});

	// Time the progress dialog stays up after the next answer (set from a listener)
	private static int closeProgressDialogDelay = 0;

	/** Runs the request; the progress dialog shows progressMsg unless it is empty. */
	public static <T> void request(final ServiceRequest request, String progressMsg, final TaskListener<T> listener) {
		// Only a request with a message gets an owner, the activity on top at call time.
		Activity owner = CheckUtil.isEmpty(progressMsg) ? null : Fg114Application.getInstance().getTopActivity();
		MyProgressDialog dialog = null;
		// A finishing activity gets no dialog, but the request still runs.
		if (owner != null && !owner.isFinishing()) {
			dialog = new MyProgressDialog(owner);
			dialog.setTipMsg(progressMsg);
			dialog.show();
		}
		execute(request, listener, owner, dialog);
	}

	/** Runs the request without any progress display. */
	public static <T> void requestMutely(ServiceRequest request, TaskListener<T> listener) {
		execute(request, listener, null, null);
	}

	/** Keeps the progress dialog up this long after the next answer has been handled. */
	public static void setCloseProgressDialogDelay(int millis) {
		closeProgressDialogDelay = millis;
	}

	/** Blocks until every request queued so far has got its answer and posted its callback. */
	public static void waitIdle() throws InterruptedException, ExecutionException {
		EXECUTOR.submit(() -> { }).get();
	}

	private static <T> void execute(final ServiceRequest request, final TaskListener<T> listener,
			final Activity owner, final MyProgressDialog dialog) {
		final Context ctx = ContextUtil.getContext();
		// Session values are read on the calling thread at queue time; a login while the request
		// waits does not change them.
		String uuid = SessionManager.getInstance().getUserInfo(ctx).getUuid();
		// An empty uuid means nobody is logged in, so no token header is sent.
		final String token = CheckUtil.isEmpty(uuid) ? null : uuid;
		final String cityId = SessionManager.getInstance().getCityInfo(ctx).getId();
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			// Code 0 marks a failure before any HTTP status, such as no network.
			int code = 0;
			String text;
			T dto = null;
			UserInfoDTO user = null;
			try {
				HttpURLConnection conn = request.connect(token, cityId);
				code = conn.getResponseCode();
				// Non-200 answers are read from the error stream, whose text becomes the onError
				// message; a missing stream reads as empty.
				text = read(code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
				if (code == HttpURLConnection.HTTP_OK) {
					Class<T> type = resultType(listener);
					// A listener typed Void gets null, and the body is not parsed into a DTO.
					if (type != Void.class) {
						dto = JsonUtils.fromJson(text, type);
					}
					// The body is parsed a second time as a tree to find a top-level userInfo; a
					// body that is not JSON throws here, and the call ends as a failure.
					JsonElement json = JsonParser.parseString(text);
					if (json.isJsonObject() && json.getAsJsonObject().has("userInfo")) {
						user = JsonUtils.fromJson(json.getAsJsonObject().get("userInfo").toString(), UserInfoDTO.class);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, request.getApi() + " failed", e);
				code = 0;
				// Network errors show the app's unavailable text; any other exception, such as a
				// parse failure, shows a fixed message.
				text = e instanceof IOException ? ctx.getString(R.string.text_info_net_unavailable) : "数据错误，请稍后重试";
			}
			final int status = code;
			final String message = text;
			final T result = dto;
			final UserInfoDTO newUser = user;
			handler.post(() -> {
				try {
					// Error answers leave the session untouched.
					if (status != HttpURLConnection.HTTP_OK) {
						listener.onError(status, message);
						return;
					}
					if (newUser != null) {
						// Stored before onSuccess, so the listener sees the new user.
						SessionManager.getInstance().setUserInfo(ctx, newUser);
						// A user who still needs a nickname is stored but not yet marked as a real
						// login.
						if (!newUser.needCompleteNickNameTag) {
							SessionManager.getInstance().setIsRealUserLogin(ctx, true);
						}
					}
					if (request.getApi() == ServiceRequest.API.logout) {
						// Runs after the userInfo step, so logout always ends with an empty
						// session user and later requests carry no token.
						SessionManager.getInstance().setUserInfo(ctx, new UserInfoDTO());
					}
					listener.onSuccess(result);
				} finally {
					// In finally, so the dialog closes even if the listener throws.
					closeProgressDialog(handler, owner, dialog);
				}
			});
		});
	}

	private static void closeProgressDialog(Handler handler, final Activity owner, final MyProgressDialog dialog) {
		// Read and cleared even without a dialog, so a delay set during a mute request is used up
		// by it. Since this runs after onSuccess, a delay set there applies to the same request:
		// 1500 keeps its dialog up 1500 ms longer.
		int delay = closeProgressDialogDelay;
		closeProgressDialogDelay = 0;
		if (dialog == null) {
			return;
		}
		Runnable close = () -> {
			// The owner may have been destroyed during the delay; it is never null here, since a
			// dialog is only made with an owner.
			if (dialog.isShowing() && !owner.isDestroyed()) {
				dialog.dismiss();
			}
		};
		if (delay > 0) {
			handler.postDelayed(close, delay);
		} else {
			close.run();
		}
	}

	// The T of "new TaskListener<T>() {...}"
	@SuppressWarnings("unchecked")
	private static <T> Class<T> resultType(TaskListener<T> listener) {
		// Needs the listener to extend TaskListener directly with a concrete type: new
		// TaskListener<SimpleData>() {...} gives SimpleData, and a type like List<X> gives its raw
		// List.
		Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		return (Class<T>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
	}

	private static String read(InputStream in) throws IOException {
		// An absent stream reads as empty text.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			// The answer is decoded as UTF-8 whatever the server's header says.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Receives the answer of a request on the main thread; T is the DTO type (Void: none). */
	public abstract static class TaskListener<T> {

		/**
		 * Called on the main thread, with null when T is Void.
		 */
		protected abstract void onSuccess(T dto);

		/** Shows the message to the user. */
		protected void onError(int code, String message) {
			// An empty message, such as an error answer with no body, shows nothing.
			if (!CheckUtil.isEmpty(message)) {
				Toast.makeText(ContextUtil.getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
