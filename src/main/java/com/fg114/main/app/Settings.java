/*
 * Static settings and hand-off values that screens read and write directly. The server address
 * comes from the "qa.server" system property and always ends in a slash, so the service and web
 * addresses built from it join correctly.
 */
package com.fg114.main.app;

import android.net.Uri;

/**
 * Application-wide settings and the small pieces of state that screens hand to each other.
 */
public class Settings {

	// Address of the backend, from the system property "qa.server"; service calls go to
	// <SERVER_URL>service/<API name>
	public static String SERVER_URL = withSlash(System.getProperty("qa.server", "http://127.0.0.1:8080/"));

	// Base address of the QA web pages (ends in "appwap/qa/")
	public static String APP_WAP_BASE_URL = SERVER_URL + "appwap/qa/";

	// Page currently shown, cleared when the application exits
	public static String CURRENT_PAGE = "";

	// Request log of test builds, newest line first
	public static StringBuffer requestLog = new StringBuffer();

	// Path of the picture just taken or picked, consumed by OnShowUploadImageListener.onGetPic
	public static String uploadPictureUri = "";

	// Uploaded or picked pictures wait in SessionManager.getQaUploadPicResultListDTO()
	public static boolean isSaveQaUploadPicResultListDTO = false;

	// Photo lists must be reloaded after an upload
	public static boolean UPLOAD_PIC_NEED_REFRESH = false;

	// Id of the item being shared to WeChat
	public static String shareUuid = "";

	// WeChat share target: 1 chat, 2 moments
	public static int wxTypeTag = 1;

	// The camera is started from the parent activity of the restaurant recommend detail
	public static boolean isRestaurantRecommentDetail = false;

	// Capture Uri kept for that parent activity
	public static Uri RestaurantRecommentDetailUri;

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
