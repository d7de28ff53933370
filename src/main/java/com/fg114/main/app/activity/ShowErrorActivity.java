/*
 * Shows the error text passed in the "content" extra inside the standard frame, with a visible
 * back button. The screen registers with the application, so exit() also closes it.
 */
package com.fg114.main.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.fg114.main.app.Fg114Application;
import com.valmelor.qa.R;

/**
 * Error page laid over a screen that cannot work (e.g. no network). It shows the "content" text
 * it is given; the back button closes it and uncovers the screen below.
 */
public class ShowErrorActivity extends MainFrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		getTvTitle().setText(R.string.text_title_show_error);
		getBtnGoBack().setVisibility(View.VISIBLE);
		View contextView = getLayoutInflater().inflate(R.layout.show_error, null);
		TextView content = (TextView) contextView.findViewById(R.id.show_error_content);
		Bundle bundle = getIntent().getExtras();
		// With no extras, the text view keeps whatever the layout gives it.
		if (bundle != null) {
			content.setText(bundle.getString("content"));
		}
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
