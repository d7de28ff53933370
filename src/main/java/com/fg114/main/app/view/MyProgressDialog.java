/*
 * Shows a modal progress dialog in the app's own dialog style, whose content is a layout with a
 * progress bar and a tip text view. The constructor inflates and attaches that layout at once, so
 * getProgressBar and setTipMsg work right after construction.
 */
package com.fg114.main.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmelor.qa.R;

public class MyProgressDialog extends Dialog{
	
	private Context context = null;
	ProgressBar my_dailog_progress_bar;
	TextView my_dailog_progress_tip;
	public MyProgressDialog(Context context) {
		super(context,R.style.MyDialogStyle);
		this.context = context;
		initDialog();
	}
	
	private void initDialog(){
		// The layout is inflated with a null parent because setContentView places it in the
		// dialog's window afterwards.
		View view = LayoutInflater.from(context).inflate(R.layout.mydialog_layout, null);
		LinearLayout my_dailog_layout_rl = (LinearLayout) view.findViewById(R.id.my_dailog_layout_rl);
		my_dailog_progress_bar = (ProgressBar)view.findViewById(R.id.my_dailog_progress_bar);
		my_dailog_progress_tip = (TextView)view.findViewById(R.id.my_dailog_progress_tip);
		this.setContentView(view);
	}
	
	public ProgressBar getProgressBar(){
		return my_dailog_progress_bar;
	}
	
	/**
	 * Changes the tip text under the progress bar; it can be called while the dialog is showing.
	 */
	public void setTipMsg(String msg){
		my_dailog_progress_tip.setText(msg);
	}

}
