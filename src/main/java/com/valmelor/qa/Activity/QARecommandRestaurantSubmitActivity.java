/*
 * An Android screen where a logged-in user answers a question by recommending one or more
 * restaurants, each with a reason and optional pictures. The rows live in answerList and are drawn
 * by the inner adapter, with a footer holding the add-row button and the anonymous checkbox.
 * Restaurant search, picture upload and picture editing run in other activities. Before each jump
 * the row index is saved in cursor, and onActivityResult or onResume writes the returned data into
 * answerList.get(cursor). Submitting checks login, validates every row, posts the rows as one JSON
 * QaPostAnswerDTO and finishes with result 10000 on success.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.activity.resandfood.RestaurantSearchActivity;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.app.adapter.AutoCompleteAdapter;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaPostAnswerDTO;
import com.fg114.main.service.dto.QaPostAnswerData;
import com.fg114.main.service.dto.QaUploadPicResultListDTO;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.JsonUtils;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class QARecommandRestaurantSubmitActivity extends MainFrameActivity {
	/**
	 * Static, so it is shared across instances; onCreate overwrites it only when the intent
	 * carries "questionId", otherwise the previous value stays.
	 */
	public static String questionId;
	private LayoutInflater mInflater;
	private View contextView;
	private ListView list_view;
	private boolean isAnonymous; //是否匿名提交
	/**
	 * Static flag read by onResume to decide whether to merge uploaded pictures from
	 * SessionManager into the current row; this class itself only ever sets it to false (onCreate,
	 * onPause, onResume and result 202).
	 */
	public static boolean isUploadSuccess;
	private QaPostAnswerDTO postAnswerDTO;
	private BaseAdapter adapter;
	private CheckBox checkbox_is_anonymous;
	/**
	 * restId and restName keep the last restaurant returned by search; isChanged relies on them to
	 * decide whether leaving needs confirmation.
	 */
	private String restId;
	private String restName;
	private TextView tvTitle;
	private ScrollView tvscrollView;
	private TextView tvbackground;
	private TextView tvthread;
    private LinearLayout tvTitleLayout;
    /**
     * Question text from the "keywords" extra; drives the collapsible question panel and is passed
     * on to the rich-text answer screen.
     */
    private String  threadStr="";
    private Drawable updraw;
    private Drawable downdraw;
    /**
     * True while the question panel is expanded; it selects which arrow the title shows and which
     * way the next tap toggles.
     */
    private boolean isSelect=false;
    private TextView tv_switch_mode;
    
	/**
	 * One entry per recommended restaurant; initAdapter seeds it with one empty entry, and the
	 * delete button is hidden while only one row exists, so the list never becomes empty through
	 * the UI.
	 */
	private List<QaPostAnswerData>  answerList= new ArrayList<QaPostAnswerData>();

	// 当前操作的推荐项位置
	private int cursor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registers the activity so the application can close all open screens at once.
        Fg114Application.getInstance().addActivity(this);//用于一次性退出所用打开的Activity
		isUploadSuccess = false;
		OpenPageDataTracer.getInstance().enterPage("推荐回答页","");		
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("questionId")) {
			questionId = bundle.getString("questionId");
		}
		
		if(bundle.containsKey("keywords")) {
			threadStr = bundle.getString("keywords");
		}
		
		// 判断网络
		boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(getApplicationContext());
		// The error screen is opened, but this activity is not finished and initComponent still
		// runs, so the form is built behind it.
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		initComponent();
	}

    /**
     * Re-announces the page to the tracer when returning from another screen, since onCreate does
     * not run again.
     */
    public void onRestart(){
    	super.onRestart();
    	OpenPageDataTracer.getInstance().enterPage("推荐回答页答","");
    }
    
	@Override
	protected void onResume() {
		super.onResume();		
		MobclickAgent.onPageStart("推荐回答页");
		// The flag is cleared before processing so a later resume does not append the same
		// pictures a second time.
		if (isUploadSuccess) {
			isUploadSuccess = false;
			//拍照后更新数据
			if (Settings.isSaveQaUploadPicResultListDTO){
				Settings.isSaveQaUploadPicResultListDTO = false;
				// 定义临时储存对象
				List<CommonPicData> commonPicDataList = new ArrayList<CommonPicData>();
                //从拍照中获取图片 
                QaUploadPicResultListDTO qaUploadPicResultListDTO = SessionManager.getInstance().getQaUploadPicResultListDTO();
               
                if(qaUploadPicResultListDTO != null && qaUploadPicResultListDTO.list != null) {
					// Each uploaded picture's id goes into picIdList and its data into list of the
					// row at cursor; e.g. a row holding 2 pictures that receives 3 ends with 5 in
					// each list.
					for(int i = 0; i <qaUploadPicResultListDTO.list.size(); i++) {
						commonPicDataList.add(qaUploadPicResultListDTO.list.get(i));
						answerList.get(cursor).picIdList.add(qaUploadPicResultListDTO.list.get(i).picId);
					}
                }
                
                for (int k = 0; k < commonPicDataList.size(); k++) {
                	answerList.get(cursor).list.add(commonPicDataList.get(k));
                }
				
                //图片详情列表
                adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initComponent() {
		// Down arrow means the question panel is collapsed, up arrow means expanded.
		updraw=getResources().getDrawable(R.drawable.qa_new_upsanjiao);
		downdraw=getResources().getDrawable(R.drawable.qa_new_downsanjiao);
		
		tvTitle=getTvTitle();
		tvbackground=getTvbackground();
		tvscrollView=getTvscrollView();
		
		tvthread =getTvthread();
		// The title is tappable only when question text exists; CRLF is turned into <br> because
		// Html.fromHtml collapses raw line breaks.
		if (!CheckUtil.isEmpty(threadStr)) {
			tvthread.setText(Html.fromHtml(threadStr.replace("\r\n", "<br>")));
			
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, downdraw);
			getTvTitleLayout().setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Toggles between collapsed and expanded, switching the arrow and showing or
					// hiding both the dim background and the scroll view together.
					if(isSelect){
						tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,downdraw);
						isSelect=!isSelect;
						tvbackground.setVisibility(View.GONE);
						tvscrollView.setVisibility(View.GONE);
					}else{
						tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,updraw);
						isSelect=!isSelect;
						tvbackground.setVisibility(View.VISIBLE);
						tvscrollView.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// Tapping the dimmed background always collapses the panel, whatever isSelect was.
			getTvbackground().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,downdraw);
					isSelect=false;
					tvbackground.setVisibility(View.GONE);
					tvscrollView.setVisibility(View.GONE);
				}
			});

        }else{
            // With no question text the background overlay is hidden and the title gets no arrow
            // or click handler.
            tvbackground.setVisibility(View.GONE);
		}
		
		tvTitle.setText("我来回答");		 
		getBtnOption().setText("提交");
		getBtnGoBack().setText("返回");
		
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnGoBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPageDataTracer.getInstance().addEvent("返回按钮");
				QARecommandRestaurantSubmitActivity.this.onBackPressed();
			}
		});
		
		// The form is inflated here but added to the main layout only at the end of this method,
		// after the adapter is set.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contextView = mInflater.inflate(R.layout.recommand_restaurant_submit, null);
		list_view = (ListView) contextView.findViewById(R.id.list_view);
		tv_switch_mode = (TextView) contextView.findViewById(R.id.tv_switch_mode);
		View footer_view = View.inflate(this, R.layout.qa_recommand_restaurant_submit_list_item_footer, null);
		Button bt_add_res = (Button) footer_view.findViewById(R.id.bt_add_res);
		checkbox_is_anonymous = (CheckBox) footer_view.findViewById(R.id.checkbox_is_anonymous);

		// Opens the rich-text answer screen with request code 201; its results 202 and 1000 are
		// handled in onActivityResult.
		tv_switch_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPageDataTracer.getInstance().addEvent("富文本回答页");
				Bundle bundle = new Bundle();
				bundle.putString("questionId", questionId);
				bundle.putString("keywords", threadStr);
				bundle.putInt("threadAnswer", 2);
				ActivityUtil.jump(QARecommandRestaurantSubmitActivity.this, QARecommandRestaurantSubmitActivity2.class, 201, bundle);
			}
		});
		
		bt_add_res.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPageDataTracer.getInstance().addEvent("增加面板按钮");							
				// Adding is refused only when there is exactly one row and it has no restaurant;
				// with two or more rows a new one is added even if earlier rows are still empty.
				if (answerList != null 
					&& answerList.size() == 1
					&& CheckUtil.isEmpty(answerList.get(0).restName)) {

					DialogUtil.showToast(
						QARecommandRestaurantSubmitActivity.this,
							"请选择推荐的餐厅");
				} else {
					QaPostAnswerData qaPostAnswerData = new QaPostAnswerData();
					answerList.add(qaPostAnswerData);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Footer is attached before initAdapter calls setAdapter, an order older Android ListView
		// versions require.
		list_view.addFooterView(footer_view);					
		
		getBtnOption().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks repeated taps for 1000 ms so one tap cannot post the answer twice.
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("提交按钮");				
				if (!SessionManager.getInstance().isRealUserLogin(QARecommandRestaurantSubmitActivity.this)) {
					ActivityUtil.jump(QARecommandRestaurantSubmitActivity.this, UserLoginActivity.class, 0, new Bundle());
				} else {
					// The checkbox is read only at submit time; toggling it afterwards has no
					// effect on a request already sent.
					if(checkbox_is_anonymous.isChecked()) {
						isAnonymous = true;
					} else {
						isAnonymous = false;
					}
					executeUpload();
				}
			}
		});		
		initAdapter();
		getMainLayout().addView(contextView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}
	
	/**
	 * The adapter exists before the first row is added, and the list is bound after, so the screen
	 * opens with one blank recommendation.
	 */
	private void initAdapter() {
		adapter = new MyAdapter();	
		answerList.add(new QaPostAnswerData());
		list_view.setAdapter(adapter);
	}
	
	class MyAdapter extends BaseAdapter {
		/**
		 * focusedIndex and cursorPosition let a rebuilt row regain focus and caret position after
		 * notifyDataSetChanged recreates every view.
		 */
		int focusedIndex = -1;// 焦点所在的item的position,默认为无
		int cursorPosition = -1;
		
		
		class ViewHolder {
			public LinearLayout ly_qa_recommand_res_submit_res_pic;
			public TextView tv_qa_recommand_res_submit_res_name;
			public EditText description;//详细描述
			public Button delete;
			public View view_line ;
			public ImageView qa_upload_pic;
		}
		
		@Override
		public int getCount() {
			return answerList.size();
		}

		@Override
		public Object getItem(int position) {			
			if(position >=0 && position < answerList.size()) {
				return answerList.get(position);
			}
				return null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is ignored, so each
			// EditText gets exactly one TextWatcher and listeners never pile up on a reused view.
			View view = mInflater.inflate(R.layout.qa_recommand_res_submit_activity, null);
			final ViewHolder holder = new ViewHolder();
			holder.ly_qa_recommand_res_submit_res_pic = (LinearLayout)view.findViewById(R.id.ly_qa_recommand_res_submit_res_pic);
			holder.tv_qa_recommand_res_submit_res_name = (TextView)view.findViewById(R.id.tv_qa_recommand_res_submit_res_name);
			holder.description = (EditText)view.findViewById(R.id.et_qa_recommand_res_submit_res_detail);
			holder.delete = (Button) view.findViewById(R.id.bt_qa_recommand_res_submit_delete);
			holder.qa_upload_pic = (ImageView) view.findViewById(R.id.qa_upload_pic);
			holder.view_line = view.findViewById(R.id.view_line);
			view.setTag(holder);

			final QaPostAnswerData qaPostAnswerData = answerList.get(position);
			// Text is restored before the TextWatcher is attached, so this setText does not fire
			// afterTextChanged.
			holder.description.setText(qaPostAnswerData.detail);
			// With a single row the delete button and divider are hidden so the last
			// recommendation cannot be removed.
			if(answerList.size() == 1) {
				holder.delete.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.delete.setVisibility(View.VISIBLE);
				holder.view_line.setVisibility(View.VISIBLE);
			}
														
			if (CheckUtil.isEmpty(qaPostAnswerData.restName)) {
				holder.tv_qa_recommand_res_submit_res_name.setText("请选择要推荐的餐厅");
			} else {
				holder.tv_qa_recommand_res_submit_res_name.setText(qaPostAnswerData.restName);
			}
			
			holder.tv_qa_recommand_res_submit_res_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenPageDataTracer.getInstance().addEvent("选择餐厅按钮","");	
					ViewUtils.preventViewMultipleClick(v, 1000);
					// Saving position lets onActivityResult (result 12345) put the chosen
					// restaurant into this row.
					cursor = position;
					AutoCompleteAdapter.isRecomRest = true;
					ActivityUtil.jump(QARecommandRestaurantSubmitActivity.this,RestaurantSearchActivity.class,1, new Bundle());
				}
			});
			holder.qa_upload_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewUtils.preventViewMultipleClick(v, 1000);
					// Hides the soft keyboard before the picture picker opens so it does not cover
					// the picker.
					View decorView = getWindow().peekDecorView();
					if (decorView != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
					}
					// onResume uses this cursor to attach the uploaded pictures to this row.
					cursor = position;
					qAtakeBatchPic(new MainFrameActivity.OnShowUploadImageListener() {
						@Override
						public void onGetPic(Bundle bundle) {
							onFinishTakePic3(qaPostAnswerData.restId, "");
						}
						
						@Override
						public void onGetBatchPic(
								ArrayList<String[]> picture_data_selected) {
						}
					}, 9, "", qaPostAnswerData.restId, false);					
				}
			});
			
			
			holder.description.addTextChangedListener(new TextWatcher() {									
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {												
				}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
			@Override
			public void afterTextChanged(Editable s) {
				// position is captured final, so typing always writes into the row this view was
				// built for.
				answerList.get(position).detail = holder.description.getText().toString(); 
				}
			});						
			
			
			holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Records which row owns focus and where the caret was, for restoring after
					// the next rebuild.
					if (hasFocus) {
						focusedIndex = position;
						cursorPosition = holder.description.getSelectionStart();
					}
				}
			});			
			
			holder.description.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {						
						focusedIndex = position;
					}
					// Returning false leaves the touch to the EditText so normal caret placement
					// and editing still happen.
					return false;
				}
			});			

			// Focus is cleared on every rebuilt row and requested again only on the row recorded
			// in focusedIndex, so at most one row ends up focused.
			holder.description.clearFocus();			
			if (focusedIndex != -1 && focusedIndex == position) {//判断是否有焦点
				holder.description.requestFocus();// 恢复焦点
			}
			// Caret goes to the end by default; for the focused row it is moved again to
			// cursorPosition further down.
			holder.description.setSelection(holder.description.getText().length());//将光标移动到最后
			
				
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewUtils.preventViewMultipleClick(v, 1000);
					DialogUtil.showComfire(
						QARecommandRestaurantSubmitActivity.this,
							"确认删除",
							"是否删除此推荐餐厅？",
							new String[] {"删除", "取消"}, 
							new Runnable() {
								@Override
								public void run() {
									// Removes by the captured position;
									// setSelection(answerList.size()) then scrolls to the footer,
									// e.g. 3 rows minus one leaves size 2, which is the footer's
									// index.
									answerList.remove(position);
									adapter.notifyDataSetChanged();
									list_view.setSelection(answerList.size());
								}
							}, 
							new Runnable() {
								@Override
								public void run() {									
								}
							});
				}
			});				
		
			//图片上传展示（图片上传功能）			
			if(holder.ly_qa_recommand_res_submit_res_pic.getChildCount() != 0) {
				holder.ly_qa_recommand_res_submit_res_pic.removeAllViews();
			}
			
			for(int m = 0; m < qaPostAnswerData.list.size(); m++) {
				View pic_view = mInflater.inflate(R.layout.qa_item_pic_imagevie,null);
				MyImageView myImageView = (MyImageView)pic_view.findViewById(R.id.myimageview);				
				myImageView.setImageByUrl(qaPostAnswerData.list.get(m).picUrl, true, 0, ImageView.ScaleType.FIT_XY);
				// Copy of the loop index so each click listener keeps its own picture number.
				final int select_pic = m;
				myImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The photo page's result replaces the pictures of the item at cursor
						cursor = position;
						Bundle bundle = new Bundle();
						bundle.putInt("select_pic", select_pic);
						// The whole row is passed as JSON; the photo page returns the edited row
						// with code 600, which replaces this row's picture lists.
						bundle.putString("qaPostAnswerData", JsonUtils.toJson(qaPostAnswerData));
						ActivityUtil.jump(QARecommandRestaurantSubmitActivity.this, QAPhotoDeleteActivity.class, 600,bundle);
					}
				});
                   
				//把图片加在
				holder.ly_qa_recommand_res_submit_res_pic.addView(pic_view);
			}
			// setSelection throws IndexOutOfBoundsException when the saved offset is outside the
			// current text, for example -1 from getSelectionStart; the catch only logs it.
			try {
				if (focusedIndex == position) {
					holder.description.requestFocusFromTouch();
					holder.description.setSelection(cursorPosition);
				}
			} catch (Exception ex) {				
				Log.e("focusedIndex", ex.getMessage(), ex);
			}
			return view;
		}
	}
	
	/**
	 * Rows are checked in order and the first row missing a restaurant or a reason stops the
	 * submit with a toast; e.g. if row 0 is complete and row 1 has no restaurant, nothing is sent.
	 */
	private void executeUpload() {
		if(postAnswerDTO == null) {
			postAnswerDTO = new QaPostAnswerDTO();
		}
		if(answerList != null) {
			for(int k = 0; k < answerList.size(); k++) {
				if(CheckUtil.isEmpty(answerList.get(k).restName)) {
					DialogUtil.showToast(QARecommandRestaurantSubmitActivity.this, "请选择推荐的餐厅");
					return;
				} 
				if(CheckUtil.isEmpty(answerList.get(k).detail)) {
					DialogUtil.showToast(QARecommandRestaurantSubmitActivity.this, "请选择推荐的理由");
					return;
				}
			}
		}
		
		postAnswerDTO.questionId = questionId;
		// The live list is assigned rather than copied, so the JSON reflects the rows exactly as
		// they are at this moment.
		postAnswerDTO.answerList = answerList;
			
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.qaPostAnswer2);			
	    request.setCanUsePost(true);
		request.addData("postAnswerDTO", JsonUtils.toJson(postAnswerDTO));
		// Sent beside the JSON body rather than inside the DTO.
		request.addData("anonymousTag", isAnonymous);// true：匿名, false：不匿名
		OpenPageDataTracer.getInstance().addEvent("提交按钮 ");

		CommonTask.request(request, "正在提交...", new CommonTask.TaskListener<SimpleData>() {

			@Override
			protected void onSuccess(SimpleData dto) {
				OpenPageDataTracer.getInstance().endEvent("提交按钮 ");
				DialogUtil.showToast(QARecommandRestaurantSubmitActivity.this, "提交成功!");
				Intent intent = new Intent();
				// Result 10000 tells the calling screen that an answer was posted.
				setResult(10000, intent);
				QARecommandRestaurantSubmitActivity.super.finish();
			}
            @Override
            protected void onError(int code, String message) {
                super.onError(code, message);
                OpenPageDataTracer.getInstance().endEvent("提交按钮 ");
            }
		});

	}
	
	/**
	 * Serializes the current DTO to JSON and wraps its UTF-8 bytes in a stream; returns null only
	 * if the encoding throws.
	 */
	@SuppressWarnings("unused")
	private InputStream getInputStream() {
		String desc = JsonUtils.toJson(postAnswerDTO);
		InputStream in_withcode = null;
		try {
			byte[] bdesc = desc.getBytes("utf-8");
			in_withcode = new ByteArrayInputStream(bdesc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return in_withcode;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推荐回答页");
		// Clearing here means an upload flag set while the screen was paused is dropped unless set
		// again before onResume.
		isUploadSuccess = false;
	}
	/**
	 * True once any restaurant has been returned from search, even if its row was later deleted;
	 * typed reasons alone do not count.
	 */
	boolean isChanged() {
		boolean changed = false;
		if (!(CheckUtil.isEmpty(restId) && 
			CheckUtil.isEmpty(restName))) {
			changed = true;
		}
		return changed;
	}
	
	@Override
	public void onBackPressed() {
		// Asks for confirmation only when isChanged is true; the cancel action does nothing and
		// keeps the screen open.
		if(isChanged()) {
			DialogUtil.showComfire(
				QARecommandRestaurantSubmitActivity.this,
					"提示",
					"您还没有提交，是否要退出页面？",
					new String[]{"退出", "取消"}, 
					new Runnable() {
						@Override
						public void run() {
							OpenPageDataTracer.getInstance().addEvent("返回按钮");
							finish();
						}
					}, 
					new Runnable() {
						@Override
						public void run() {
							
						}
					});
		} else {
			OpenPageDataTracer.getInstance().addEvent("返回按钮");
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 12345 from restaurant search fills the row at cursor; requestCode is not checked
		// for this case.
		if (resultCode == 12345 && data != null) {
			restId = data.getStringExtra("restId");
			restName = data.getStringExtra("restName");
			answerList.get(cursor).restId = restId;
			answerList.get(cursor).restName = restName;
			adapter.notifyDataSetChanged();
		}
		
		// Both codes must be 600; the returned row's picture and id lists replace the current ones
		// as a whole instead of being merged.
		if (resultCode == 600 && requestCode == 600 && data != null) {
			String qaPostAnswerDataString = data.getStringExtra("qaPostAnswerData");
			QaPostAnswerData qaPostAnswerData2 = JsonUtils.fromJson(qaPostAnswerDataString, QaPostAnswerData.class);
			answerList.get(cursor).list = qaPostAnswerData2.list;
			answerList.get(cursor).picIdList = qaPostAnswerData2.picIdList;
			adapter.notifyDataSetChanged();
		}

		// Returning from the rich-text screen with 202 clears the flag so onResume skips the
		// picture merge.
		if (resultCode == 202 && requestCode == 201) {
			isUploadSuccess = false;
		}
		// Result 1000 from the rich-text screen is passed on to this screen's caller and this
		// screen closes as well.
		if (resultCode == 1000 && requestCode == 201) {
			Intent intent = new Intent();
			setResult(1000, intent);
			super.finish();
		}
	}
}
