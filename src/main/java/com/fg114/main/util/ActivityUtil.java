/*
 * Starts other screens and the system apps the app hands work to. jump is the common path: it uses
 * startActivityForResult when it has an Activity and a new task otherwise. jumpToWeb builds the
 * query through appendParam and then calls jump. getGPSPicturePath keeps a private copy of a
 * picture, and captureImage returns the Uri its caller needs to find the photo once the camera
 * reports back.
 */
package com.fg114.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.SimpleWebViewActivity;
import com.fg114.main.app.data.CityInfo;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen jumps and the system intents (web page, camera, SMS, e-mail, phone).
 */
public final class ActivityUtil {

	private ActivityUtil() {
	}

	/**
	 * Starts target. From an Activity it is always started for result (callers read result codes
	 * even for request code 0); from any other context it starts in a new task.
	 */
	public static void jump(Context ctx, Class<?> target, int requestCode, Bundle extras) {
		Intent intent = new Intent(ctx, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (ctx instanceof Activity) {
			((Activity) ctx).startActivityForResult(intent, requestCode);
		} else {
			// Android refuses to start an activity from a non-Activity context without a new task,
			// and no result can come back this way.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	public static void jump(Context ctx, Class<?> target, int requestCode) {
		jump(ctx, target, requestCode, null);
	}

	/**
	 * The same with the given window animations; finishCurrent closes the calling screen after
	 * the jump.
	 */
	public static void jump(Activity ctx, Class<?> target, int requestCode, Bundle extras,
			boolean finishCurrent, int enterAnim, int exitAnim) {
		jump(ctx, target, requestCode, extras);
		// Must follow the start call so that the animations apply to this transition.
		ctx.overridePendingTransition(enterAnim, exitAnim);
		if (finishCurrent) {
			ctx.finish();
		}
	}

	/**
	 * Opens url in the app's web screen, from the screen on top so that the page can hand a
	 * result back to it. params are added to the query. With the flag "plusparams" the session's
	 * user (token) and city (cityId) are added as well; "noparams" adds nothing.
	 */
	public static void jumpToWeb(String url, String title, String[] flags, NameValuePair[] params) {
		// Example: url "/page" with params a=1 and, with plusparams, token abc and cityId 5 gives
		// "/page?a=1&token=abc&cityId=5"; a url that already holds "?" gets only "&" joins.
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (NameValuePair p : params) {
				appendParam(sb, p.getName(), p.getValue());
			}
		}
		// With no screen on top the application context is used, so the page starts in a new task
		// and cannot return a result.
		Activity top = MainFrameActivity.getCurrentTopActivity();
		if (flags != null && java.util.Arrays.asList(flags).contains("plusparams")) {
			Context ctx = top != null ? top : ContextUtil.getContext();
			// A missing or blank token or city id is left out by appendParam rather than sent
			// empty.
			appendParam(sb, "token", SessionManager.getInstance().getUserInfo(ctx).getUuid());
			CityInfo city = SessionManager.getInstance().getCityInfo(ctx);
			appendParam(sb, "cityId", city.getId());
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", sb.toString());
		bundle.putString("title", title == null ? "" : title);
		jump(top != null ? top : ContextUtil.getContext(), SimpleWebViewActivity.class, 0, bundle);
	}

	public static void jumpToWeb(String url, String[] flags) {
		jumpToWeb(url, "", flags, null);
	}

	private static void appendParam(StringBuilder sb, String name, String value) {
		// Blank values are skipped, so the query never holds a name with nothing after its "=".
		if (CheckUtil.isEmpty(value)) {
			return;
		}
		// The separator is chosen by looking for any "?" already in the builder; names and values
		// are percent-encoded by Uri.encode.
		sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(name)).append('=')
				.append(Uri.encode(value));
	}

	public static boolean isNetWorkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A test or development build: the app is debuggable.
	 */
	public static boolean isTestDev(Context ctx) {
		// Reads the debuggable bit of the application flags, so it follows the build, not a
		// runtime setting.
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Copies the picture to the app's picture folder and returns the copy's path.
	 */
	public static String getGPSPicturePath(String srcPath) {
		// Every call targets the same userPic.jpg file, so each copy replaces the previous one.
		return getGPSPicturePath(srcPath, Environment.getExternalStorageDirectory() + File.separator
				+ "DiningSecretaryV3" + File.separator + "userPic");
	}

	/**
	 * Copies the picture to targetPath + ".jpg" and returns that path, so later edits never touch
	 * the user's original. If the copy fails, the original path is returned.
	 */
	public static String getGPSPicturePath(String srcPath, String targetPath) {
		File target = new File(targetPath + ".jpg");
		// Creates the folder first, because FileOutputStream fails when it is missing.
		target.getParentFile().mkdirs();
		byte[] buf = new byte[8192];
		try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(target)) {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Callers can tell a failed copy from a good one only by comparing the returned path
			// with srcPath.
			return srcPath;
		}
		return target.getPath();
	}

	/**
	 * Opens the SMS composer with the number (may be "") and the text.
	 */
	public static void sendSMS(Context ctx, String toNumber, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + toNumber));
		intent.putExtra("sms_body", body);
		if (!(ctx instanceof Activity)) {
			// The same new-task rule as jump applies when ctx is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Opens an e-mail client with the address (may be ""), subject and text.
	 */
	public static void callEmail(Activity activity, String to, String subject, String body) {
		// With an empty address the recipient is left for the user to fill in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}

	/**
	 * Opens the dialer with the number.
	 */
	public static void callSuper57(Context ctx, String tel) {
		// ACTION_DIAL only fills in the number and the user still presses call, so no call
		// permission is involved.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Starts the camera, which writes the photo to fileName in the app's picture folder; the result
	 * comes back to activity's onActivityResult with requestCode. Returns the file's Uri.
	 * (description is not needed by the camera intent.)
	 */
	public static Uri captureImage(Activity activity, int requestCode, String fileName, String description) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Keep the returned Uri: with EXTRA_OUTPUT set, the camera writes the photo there and its
		// result intent need not carry the location.
		Uri uri = Uri.fromFile(new File(dir, fileName));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}
}
