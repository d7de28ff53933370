/*
 * Collects an API name and its parameters, then builds and sends the HTTP request in connect.
 * Parameters go to the query string for a GET or a stream upload. They go into a url-encoded body
 * when POST is allowed and no stream is set. Session headers are added in every case, and the
 * caller reads the answer from the returned connection.
 */
package com.fg114.main.service.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fg114.main.app.Settings;

/**
 * One call of the backend: the API name, its form parameters and, for uploads, a stream body.
 * The call goes to <server>service/<API name>: GET with a query string, POST with a form body
 * after setCanUsePost(true), or POST of the stream (parameters in the query string).
 */
public class ServiceRequest {

	/**
	 * Each name is used verbatim as the last URL segment, so renaming a constant changes the
	 * endpoint called.
	 */
	public enum API {
		changeUserNickName,
		chkSmsLoginInfo,
		getMainPageInfoPack5,
		getQaAnswerCommentList,
		getQaMainPageInfo2,
		getQaNearbyQuestionList,
		getQaNoLoginQuestionList,
		getQaPostQuestionFormInfo,
		getQaQuestionInfo2,
		getQaQuestionList2,
		getQaQuestionListByKeywords,
		getQaRecentQuestionList,
		getQaRestPicList,
		getQaUserActivityList2,
		getQaUserAnswerList2,
		getQaUserFavQuestionList2,
		getQaUserInterestQuestionList,
		getQaUserList,
		getQaUserQuestionList2,
		getRestListByKeywords,
		getSmsLoginFormInfo,
		loginByEmail,
		logout,
		qaBestAnswer,
		qaCancelBestAnswer,
		qaCancelFavQuestion,
		qaCancelNickNameInQuestion,
		qaCloseQuestion,
		qaDelAnswer,
		qaDelAnswerComment,
		qaDislikeAnswer,
		qaFavQuestion,
		qaLikeAnswer,
		qaPostAnswer2,
		qaPostAnswerComment,
		qaPostHtmlAnswer,
		qaPostQuestion,
		qaReportAnswer,
		qaReportQuestion,
		qaUploadHtmlWapPic,
		qaUploadPic,
		qaUseNickNameInQuestion,
		sendVerifyCodeToTel,
		uploadImage2,
		uploadUserPic,
		verifyTelCode,
		verifyTelCodeAndNickName
	}

	private final API api;
	/**
	 * Insertion order is kept in the encoded query; adding a name again replaces its value in its
	 * first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private InputStream body;
	private boolean canUsePost = false;

	public ServiceRequest(API api) {
		this.api = api;
	}

	public API getApi() {
		return api;
	}

	public void addData(String name, String value) {
		// Null is sent as an empty value, not left out.
		params.put(name, value == null ? "" : value);
	}

	public void addData(String name, boolean value) {
		params.put(name, String.valueOf(value));
	}

	public void addData(String name, long value) {
		params.put(name, String.valueOf(value));
	}

	public void addData(String name, int value) {
		params.put(name, String.valueOf(value));
	}

	/** Uploads this stream as the body; the caller closes it. */
	public void addData(InputStream body) {
		// A stream forces a POST of raw bytes and moves the parameters to the query string, even
		// after setCanUsePost(true).
		this.body = body;
	}

	/** Sends the parameters as a POST form body (for long texts). */
	public void setCanUsePost(boolean canUsePost) {
		this.canUsePost = canUsePost;
	}

	/**
	 * Sends the call with the session headers (token null when nobody is logged in) and returns
	 * the connection, whose answer is ready to be read.
	 */
	public HttpURLConnection connect(String token, String cityId) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Names and values are form-encoded in UTF-8: q set to "a b" and p to "1" become
			// q=a+b&p=1.
			query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		boolean form = canUsePost && body == null;
		String url = Settings.SERVER_URL + "service/" + api.name();
		// A GET with no parameters gets no question mark.
		if (!form && query.length() > 0) {
			url += "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		// Without a token the header is left out; the city header is always set.
		if (token != null) {
			conn.setRequestProperty("X-Token", token);
		}
		conn.setRequestProperty("X-City-Id", cityId);
		if (form || body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (form) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				// Not in streaming mode: there the JDK drops a 401 answer's message (HttpRetryException)
				conn.setRequestProperty("Content-Type", "application/octet-stream");
			}
			// Opening the output stream sends the request line and headers; the answer is read
			// later through the returned connection.
			OutputStream out = conn.getOutputStream();
			try {
				if (form) {
					out.write(query.toString().getBytes("UTF-8"));
				} else {
					byte[] buf = new byte[8192];
					// Copies until end of stream and leaves the stream open.
					for (int n; (n = body.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				}
			} finally {
				out.close();
			}
		}
		// For a GET nothing is sent yet; the caller's first response call opens the connection.
		return conn;
	}
}
