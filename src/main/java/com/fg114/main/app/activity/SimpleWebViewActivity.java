/*
 * Loads the "url" extra in a WebView with JavaScript on and shows the "title" extra in the frame's
 * title. Each link goes through URLExecutor.execute, whose return value decides whether the
 * WebView itself loads it. Pages call window.qaApp to set a result code with extras and close the
 * screen, and that call is moved onto the UI thread. The back key steps back through the page
 * history before it closes the screen.
 */
package com.fg114.main.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.util.URLExecutor;
import com.valmelor.qa.R;

/**
 * The app's web screen, opened by ActivityUtil.jumpToWeb with the extras "url" and "title".
 * App links in the page go to URLExecutor. A page may hand a result back to the screen that
 * opened it through the JavaScript object "qaApp" (see {@link PageResult}).
 */
public class SimpleWebViewActivity extends MainFrameActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		String url = bundle == null ? null : bundle.getString("url");
		String title = bundle == null ? null : bundle.getString("title");
		getTvTitle().setText(title == null ? "" : title);
		getBtnGoBack().setVisibility(View.VISIBLE);

		View contextView = getLayoutInflater().inflate(R.layout.simple_webview, null);
		webView = (WebView) contextView.findViewById(R.id.simple_webview_web);
		// JavaScript must be enabled for pages to reach the "qaApp" object at all.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new PageResult(), "qaApp");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Ordinary links load here; app links are run by URLExecutor.
				return URLExecutor.execute(url, SimpleWebViewActivity.this, 0);
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Without a url the screen only shows the frame and an empty WebView.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by the pages (window.qaApp.*) to set this screen's result and close it; the opener
	 * reads it in onActivityResult.
	 */
	private class PageResult {
		/** The clue page (qaEditThread/&lt;id&gt;): result 303 with "isHavingThread". */
		@JavascriptInterface
		public void setThreadResult(boolean isHavingThread) {
			// The opener reads code 303 with the boolean extra "isHavingThread".
			finishWithResult(303, new Intent().putExtra("isHavingThread", isHavingThread));
		}

		/** The beginner page (qaEasyAskQuestion2/&lt;id&gt;): result 304 with "webdetail", URL-encoded UTF-8. */
		@JavascriptInterface
		public void setDetailResult(String webdetail) {
			// The text is passed on as the page sent it, under "webdetail", with code 304.
			finishWithResult(304, new Intent().putExtra("webdetail", webdetail));
		}

		private void finishWithResult(final int resultCode, final Intent data) {
			// JavaScript calls arrive on a background thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// The result has to be set before finish, or the opener does not receive it.
					setResult(resultCode, data);
					finish();
				}
			});
		}
	}
}
