/*
 * Runs the home screen: a paged, pull-to-refresh list of questions, a header bar and a left drawer
 * with user and navigation entries. A user who is not really logged in is sent to the login screen
 * and this activity finishes. onCreate builds the views in initComponent, shows any cached
 * main-page questions and then requests the main page, whose success reloads the list through
 * executeGetHomeList(true). The PageStatusManager in HomeStatus holds the paging state;
 * executeGetHomeList, the scroll listener, loadDataToTopRestList and the error callbacks share it,
 * and its isTaskSafe flag keeps list requests from overlapping. onResume calls refreshUI, which
 * after 200 ms either loads messages and user info or opens the login screen.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.CityActivity;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.NewFeaturesLoginActivity;
import com.fg114.main.app.activity.usercenter.APPSettingActivity;
import com.fg114.main.app.data.CityInfo;
import com.fg114.main.app.view.DialogRemindFloatWindow;
import com.fg114.main.app.view.DragLoadingView;
import com.fg114.main.app.view.DragLoadingView.DragLoadingListener;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.QaMainPage2DTO;
import com.fg114.main.service.dto.QaQuestionList2DTO;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.CommonTask.TaskListener;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CalendarUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.SharedprefUtil;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.Adapter.QAHomeAdapter;
import com.valmelor.qa.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QAHomeActivity extends MainFrameActivity{

	/**
	 * Holds the question rows; created in inFrameView with mode 1 and fed only through setList,
	 * which replaces rows, and addList, which appends them.
	 */
	private QAHomeAdapter qAHomeAdapter;
	private LayoutInflater mInflater;
	/**
	 * The session user, read by refreshUI and getUserMsg; the interest and attention drawer items
	 * and the user center links take its uuid, so they depend on one of those having run.
	 */
	private UserInfoDTO userInfo2DTO;
	private boolean hasNewMag = false ;
	/**
	 * Paging state for the home list: next startIndex, whether the last page was reached, whether
	 * the list sits at its bottom, and the isTaskSafe lock; executeGetHomeList puts a new instance
	 * here on every refresh.
	 */
	private PageStatusManager HomeStatus;
	
	private View contextView;
	private FrameLayout content_frame;
	private MyImageView qa_myimageView_user_profile;
	private TextView qa_tv_home_change_city;
	private TextView qa_tv_app_name;
	private LinearLayout qa_button_search_rest;
	private LinearLayout qa_button_voice_search_rest;
	private TextView qa_button_question_rest;
	private DragLoadingView qa_dragview_top_home_list;
	private ListView qa_listview_home_list;
	
	private Button testButton;
	
	private MyImageView user_img;
	private TextView user_name;
	private TextView user_hint;
	private RelativeLayout relativeLayout_user;
	private RelativeLayout rl_msg_tip;
	private ImageView img_msg_flag;
	private LinearLayout ly_find_restaurant;
	private LinearLayout ly_newest_question;
	private LinearLayout ly_nearby_question;
	private LinearLayout ly_interest_question;
	private LinearLayout ly_my_attention; 
	private FrameLayout fy_setting;
	private ImageView toTopimage ;
	private LinearLayout left_drawer ;

	private LinearLayout qa_index_top_container;
	private RelativeLayout qa_index_top_bar;
	
	private CityInfo cityInfo;
	private DrawerLayout home_drawer_layout;
	/**
	 * Decides in initComponent and in refreshUI whether to load user data or leave for the login
	 * screen; it is read again from SessionManager on create, resume, city change and when a
	 * nickname comes back empty.
	 */
	private boolean hasLogined ;
	/**
	 * Progress text passed to CommonTask.request by getMainPageData; initComponent leaves it empty
	 * when cached questions are already shown and sets a waiting message when there are none.
	 */
	private String requestMsg = "" ;//访问服务器
	/**
	 * Image stream for the avatar upload; kept in a field because the upload callbacks, which run
	 * after executeUploadUserPictureTask returns, are the ones that close it.
	 */
	private FileInputStream input = null;
	
	/** 城市是否改变了   */
	private boolean isCityChanged = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fg114Application.getInstance().addActivity(this);
		
		hasLogined = SessionManager.getInstance().isRealUserLogin(this);
		OpenPageDataTracer.getInstance().enterPage("首页", "");
		
		Bundle bundle = this.getIntent().getExtras();
		
		if(!ActivityUtil.isNetWorkAvailable(getApplicationContext())){
		}
		// HomeStatus must exist before initComponent, which can call loadDataToTopRestList and so
		// write into it.
		HomeStatus = new PageStatusManager();
		initComponent();
	}

	@Override
	protected void onCityChanged() {
		super.onCityChanged();
		isCityChanged = true ;
		hasLogined = SessionManager.getInstance().isRealUserLogin(this);
		// The city label belongs to the header that inFrameView inflates, so it is updated only
		// once that view exists; the list is reloaded from the first page in either case.
		if(qa_tv_home_change_city != null ){
			//切换城市
			cityInfo = SessionManager.getInstance().getCityInfo(this);
			qa_tv_home_change_city.setText(cityInfo.getName());
		}

		//请求网络数据列表
		executeGetHomeList(true);
	}
	
	
	@Override
	protected void onResume() {
		// hasLogined is read again before refreshUI, because the login state can change in other
		// screens while this one is paused.
		hasLogined = SessionManager.getInstance().isRealUserLogin(this);
		Log.i("onResume-hasLogined", ""+hasLogined);
		super.onResume();
		refreshUI();
		// Page start here pairs with the page end in onPause under the same page name.
		MobclickAgent.onPageStart("首页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Records entering the page again when the activity comes back from being stopped, as
		// onCreate does on first launch.
		OpenPageDataTracer.getInstance().enterPage("首页", "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either of these two result codes from a started activity reloads the list from page one;
		// any other result leaves the list as it is.
		if(resultCode == 888){
			executeGetHomeList(true);
		}
		if(resultCode == 777){
			executeGetHomeList(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing; the negative button only dismisses the
		// dialog.
		DialogUtil.showAlert(QAHomeActivity.this
				, true
				, getString(R.string.text_info_shutdown)
				, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// mUpdateCityThread is not declared in this class; it is interrupted
						// before the application exit call.
						if (mUpdateCityThread != null) {
							mUpdateCityThread.interrupt();
						}
						
						// Clears the shared current-page setting and hides the floating reminder
						// window, when one exists, before exiting.
						Settings.CURRENT_PAGE = "";
						if(DialogRemindFloatWindow.getInstance() != null){
							DialogRemindFloatWindow.getInstance().hide();
						}
						Fg114Application.getInstance().exit();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
	}
	
	/**
	 * 刷新用户信息
	 */
	private void refreshUI(){
		// User and city are read from the session on every call; the delayed runnable below uses
		// them together with hasLogined.
		userInfo2DTO = SessionManager.getInstance().getUserInfo(this);
		cityInfo = SessionManager.getInstance().getCityInfo(this);
		
		isCityChanged = false ;
		
		// The check runs 200 ms later through a Handler on the calling thread; a logged-in user
		// gets getUserMsg, which loads the unread count and redraws user info, and anyone else
		// gets the login screen while this activity finishes.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				if(qa_tv_home_change_city != null ){
					qa_tv_home_change_city.setText(cityInfo.getName());
				}
				if (hasLogined) {
					getUserMsg();
				} else {
					// 如果没有登录跳登录属性界面
					Bundle bundle = new Bundle();
					ActivityUtil.jump(QAHomeActivity.this, NewFeaturesLoginActivity.class, 0, bundle);

					if (ActivityUtil.isTestDev(ContextUtil.getContext())) {
						Settings.requestLog.insert(0, "IndexActivity-NewFeaturesLoginActivity2 "
										+ CalendarUtil.getDateTimeString()
										+ " " + "###################################\n");
					}
					finish();
					if (ActivityUtil.isTestDev(ContextUtil.getContext())) {
						Settings.requestLog.insert(0, "##### QAHomeActivity "
										+ CalendarUtil.getDateTimeString()
										+ "木有登陆成功啊" + "###################################\n");
					}
				}
			}
		}, 200);
	}
	
	
	private void initComponent(){
		// The inherited title bar is hidden; the visible header with avatar, city, search and ask
		// buttons comes from home_fragment_1 instead.
		getTvTitle().setText("");
		getBtnGoBack().setVisibility(View.VISIBLE);
		getBtnOption().setVisibility(View.INVISIBLE);
		getTitleLayout().setVisibility(View.GONE);
		toTopimage = getToTopimage();
		// The inherited to-top button jumps the list back to its first row; the scroll listener
		// shows it only past row 20.
		toTopimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				qa_listview_home_list.setSelection(0);
			}
		});
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root layout holds the drawer layout; its content frame receives the header and list
		// from inFrameView, and its drawer panel holds the user and navigation views bound below.
		contextView = mInflater.inflate(R.layout.qa_home_activity, null);
		
		
		home_drawer_layout = (DrawerLayout) contextView.findViewById(R.id.home_drawer_layout);
		content_frame = (FrameLayout)contextView.findViewById(R.id.content_frame);
		user_img = (MyImageView) contextView.findViewById(R.id.user_img); //头像
		user_hint = (TextView) contextView.findViewById(R.id.user_hint);
		relativeLayout_user = (RelativeLayout) contextView.findViewById(R.id.relativeLayout_user);
		user_name = (TextView) contextView.findViewById(R.id.user_name);
		rl_msg_tip= (RelativeLayout) contextView.findViewById(R.id.rl_msg_tip);
		img_msg_flag = (ImageView)contextView.findViewById(R.id.img_msg_flag);
		img_msg_flag.setVisibility(View.INVISIBLE);
		ly_find_restaurant = (LinearLayout)contextView.findViewById(R.id.ly_find_restaurant);
		ly_newest_question = (LinearLayout)contextView.findViewById(R.id.ly_newest_question); 
		ly_nearby_question = (LinearLayout)contextView.findViewById(R.id.ly_nearby_question); 
		ly_interest_question = (LinearLayout)contextView.findViewById(R.id.ly_interest_question); 
		ly_my_attention = (LinearLayout)contextView.findViewById(R.id.ly_my_attention); 
		fy_setting = (FrameLayout)contextView.findViewById(R.id.fy_setting);
		left_drawer = (LinearLayout)contextView.findViewById(R.id.left_drawer);
		
		// inFrameView must run before the login branch below, which fills qAHomeAdapter and the
		// header avatar that it creates.
		inFrameView();
		setLeftView();
		// 如果不登录跳属性界面

		if (hasLogined) {
			QaMainPage2DTO data = SessionManager.getInstance().getQaMainPageDTO();
			// Cached main-page questions are appended to the empty adapter at once, so the list is
			// not blank while getMainPageData runs.
			if(data != null && data.questionDTO != null && data.questionDTO.list != null && data.questionDTO.list.size() > 0){
				loadDataToTopRestList(data.questionDTO,false);
				requestMsg = "" ;
			}else{
				//用户登陆了，但是首页的数据为null，则显示提示信息
				requestMsg = "正在获取主页数据，请稍等.." ;
				
			}
			UserInfoDTO  userInfoDTO = SessionManager.getInstance().getUserInfo(this);
			if (userInfoDTO != null ) {
				loadDataUserInfo(userInfoDTO);
			}
			// The main-page request is posted 100 ms later on the root view's queue; its success
			// then reloads the list from page one.
			contextView.postDelayed(new Runnable() {
				@Override
				public void run() {
					getMainPageData();
				}
			}, 100);	
		} else {
			// 如果没有登录跳登录属性界面
			Bundle bundle = new Bundle();
			// Without a real login the home screen is not kept: the login screen opens and this
			// activity finishes, though the view tree is still attached below.
			ActivityUtil.jump(this, NewFeaturesLoginActivity.class, 0, bundle);

			if (ActivityUtil.isTestDev(ContextUtil.getContext())) {
				Settings.requestLog.insert(0, "IndexActivity-NewFeaturesLoginActivity3 "
								+ CalendarUtil.getDateTimeString()
								+ " " + "###################################\n");
			}
			finish();
		}
		boolean canQuestionTag = SessionManager.getInstance().getSoftwareCommonData().canQuestionTag ;
		// Attaches the built tree to the inherited main layout, filling it both ways; nothing
		// inflated here is on screen before this call.
		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	}
	
	private void setLeftView(){
		// Setting a listener makes the drawer panel clickable, so taps on its empty areas are
		// consumed by the panel rather than passed to the views under it.
		left_drawer.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {

			}
		});
		rl_msg_tip.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Repeat taps are ignored for 1000 ms; opening the message center also hides the
				// unread marker that getMainPageData or getUserMsg may have shown.
				ViewUtils.preventViewMultipleClick(v, 1000);
				img_msg_flag.setVisibility(View.GONE);
				OpenPageDataTracer.getInstance().addEvent("导航面板-消息中心按钮");
				// The same four option strings go to every web page opened from this screen; this
				// link sends no extra parameters.
				String[] s = { "showtopbar", "takeovertopbar","hidebottombar", "plusparams"};
				ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+"qaMsgCenter", "查看新消息", s, new NameValuePair[0]);
			}
		});
		ly_find_restaurant.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("导航面板-发现餐厅按钮");
				String[] s = { "showtopbar", "takeovertopbar","hidebottombar", "plusparams"};
				ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+"qaFindRest", "发现餐厅", s, new NameValuePair[0]);
				Log.d("aaa",Settings.APP_WAP_BASE_URL);
			}
		});
		ly_newest_question.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("导航面板-最新的提问按钮");
				Bundle bundle = new Bundle();
				// QAShareActivity receives a TAG from 1 to 4 that tells which drawer item opened
				// it: 1 newest, 2 nearby, 3 interest, 4 attention.
				bundle.putInt("TAG", 1);
				ActivityUtil.jump(QAHomeActivity.this, QAShareActivity.class, 0, bundle);
			}
		});
		ly_nearby_question.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {

				OpenPageDataTracer.getInstance().addEvent("导航面板-附近的问题按钮");
				Bundle bundle = new Bundle();
				bundle.putInt("TAG", 2);
				ActivityUtil.jump(QAHomeActivity.this, QAShareActivity.class, 0, bundle);
			}
		});
		ly_interest_question.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("导航面板-感兴趣的问题按钮");
				Bundle bundle = new Bundle();
				bundle.putInt("TAG", 3);
				// Items 3 and 4 also pass the user uuid as keyId, taken from userInfo2DTO, which
				// refreshUI fills on resume.
				bundle.putString("keyId", userInfo2DTO.getUuid());
				ActivityUtil.jump(QAHomeActivity.this, QAShareActivity.class, 0, bundle);
			}
		});
		ly_my_attention.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("导航面板-我的关注按钮");
				Bundle bundle = new Bundle();
				bundle.putInt("TAG", 4);
				bundle.putString("keyId", userInfo2DTO.getUuid());
				ActivityUtil.jump(QAHomeActivity.this, QAShareActivity.class, 0, bundle);	
			}
		});
		fy_setting.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("导航面板-系统设置按钮");
				ActivityUtil.jump(QAHomeActivity.this, APPSettingActivity.class, 0);
			}
		});
	}
	
	private void inFrameView(){
		
		// Builds the content pane, the header bar and the pull-to-refresh list, from
		// home_fragment_1 and adds it to the drawer's content frame at the end.
		View view  = mInflater.inflate(R.layout.home_fragment_1, null);
		qa_index_top_container = (LinearLayout)view.findViewById(R.id.qa_index_top_container);
		qa_index_top_bar = (RelativeLayout)view.findViewById(R.id.qa_index_top_bar);
		qa_button_voice_search_rest = (LinearLayout)view.findViewById(R.id.qa_button_voice_search_rest);
		qa_myimageView_user_profile = (MyImageView)view.findViewById(R.id.qa_myimageView_user_profile);
		qa_tv_home_change_city = (TextView) view.findViewById(R.id.qa_tv_home_change_city);
		qa_tv_app_name= (TextView)view.findViewById(R.id.qa_tv_app_name);
		qa_button_search_rest = (LinearLayout)view.findViewById(R.id.qa_button_search_rest);
		qa_button_question_rest = (TextView)view.findViewById(R.id.qa_button_question_rest);
		qa_dragview_top_home_list = (DragLoadingView) view.findViewById(R.id.qa_dragview_top_home_list);
		qa_listview_home_list = (ListView) view.findViewById(R.id.qa_listview_home_list);
		
		qAHomeAdapter = new QAHomeAdapter(this, 1);
		qa_listview_home_list.setAdapter(qAHomeAdapter);
		// The adapter starts with no rows; rows come from the cache in initComponent or from
		// executeGetHomeList.
		qAHomeAdapter.setList(null, false);
		
		qa_dragview_top_home_list.setDragLoadingListener(new DragLoadingListener() {
			@Override
			public void onDragReleased() {
				OpenPageDataTracer.getInstance().addEvent("下拉刷新 ");
				// Releasing a pull reloads from page one; the pull indicator is reset in the
				// request's success or error callback.
				executeGetHomeList(true);
			}

			@Override
			public boolean isAllowDrag() {
				// Pulling is allowed only at the very top: an empty list, or row 0 first on screen
				// with its local visible rect starting at 0, meaning its top edge is not clipped.
				// Example: row 0 scrolled up by 10 px gives r.top 10, so the pull is refused.
				boolean allowDrag = false;
				if (qa_listview_home_list != null) {
					if (qa_listview_home_list.getChildCount() <= 0) {
						allowDrag = true;
					} else {
						View v = qa_listview_home_list.getChildAt(0);
						Rect r = new Rect();
						v.getLocalVisibleRect(r);
						if (qa_listview_home_list.getFirstVisiblePosition() == 0 && r.top == 0) {
							allowDrag = true;
						}
					}
				}
				return allowDrag;
			}
		});
		
		//列表滚动事件
		qa_listview_home_list.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if(scrollState == SCROLL_STATE_IDLE){
					OpenPageDataTracer.getInstance().addEvent("滚动");
				}
				
				// The next page loads when scrolling stops or flings while the last row is visible
				// and the server has not flagged the last page; executeGetHomeList(false) itself
				// ignores the call while a request is still running.
				if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
						&& HomeStatus.isRefreshFoot && !HomeStatus.isLast) {
						executeGetHomeList(false);
				
				}
				
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//判断滚动到底部  
				if(firstVisibleItem + visibleItemCount == totalItemCount){
						HomeStatus.isRefreshFoot = true;
				}else{
						HomeStatus.isRefreshFoot = false;	
				}
				//如果大于20证明需要显示置顶按钮
				if(firstVisibleItem > 20){
					toTopimage.setVisibility(View.VISIBLE);
				}else{
					toTopimage.setVisibility(View.GONE);
				}
			}
		});
		qa_myimageView_user_profile.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("顶部头像按钮");
				// The header avatar opens the left drawer that holds the user and navigation
				// entries.
				home_drawer_layout.openDrawer(Gravity.LEFT);
				
			}
		});
		qa_tv_home_change_city.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("顶部城市按钮");
				Bundle bundle = new Bundle();
				ActivityUtil.jump(QAHomeActivity.this, CityActivity.class, 0, bundle, false,
						R.anim.frame_anim_from_bottom, 0);
			}
		});
		qa_button_search_rest.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("顶部搜索按钮");
				Bundle bundle = new Bundle();
				ActivityUtil.jump(QAHomeActivity.this, QASearchQuestionActivity.class, 0, bundle);
			}
		});
		qa_button_question_rest.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("顶部提问按钮");
				Bundle bundle = new Bundle();
				ActivityUtil.jump(QAHomeActivity.this, QaQusetionAddActivity.class, 0, bundle);
			}
		});
		content_frame.addView(view);
	}
	
	public void uploadUserPicture() {
		takePic(new OnShowUploadImageListener() {
			@Override
			public void onGetPic(Bundle bundle) {
				// The chosen picture's path comes through the shared Settings.uploadPictureUri
				// rather than the bundle; it is cleared before uploading so a later callback finds
				// it empty and sends nothing again.
				String path = Settings.uploadPictureUri;
				if (!CheckUtil.isEmpty(path)) {
					Settings.uploadPictureUri = "";

					executeUploadUserPictureTask(path);
				}
			}
		}, false);
		
	}
	
	/**
	 * 执行上传用户图像的task
	 */
	private void executeUploadUserPictureTask(String path) {
		ServiceRequest request = new ServiceRequest(
				ServiceRequest.API.uploadUserPic);
		try {
			// The path is first passed through ActivityUtil.getGPSPicturePath and the stream
			// opened on the result; if that fails the user is asked to retry and no request is
			// sent.
			path = ActivityUtil.getGPSPicturePath(path);
			input = new FileInputStream(path);
			request.addData(input);
		} catch (IOException e) {
			DialogUtil.showToast(this, "请稍后再次尝试");
			e.printStackTrace();
			if(input!=null){
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return;
		}

		OpenPageDataTracer.getInstance().addEvent(
				"头像按钮");
		// Both callbacks close the stream left open for the request; success also marks the user
		// as logged in and reruns initCityIssues and refreshUI to redraw the user views.
		CommonTask.request(request, "正在上传...",
				new TaskListener<Void>() {
					@Override
					protected void onSuccess(Void dto) {
						if(input!=null){
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						OpenPageDataTracer
								.getInstance()
								.endEvent(
										"头像按钮");
						SessionManager.getInstance().setIsUserLogin(
								QAHomeActivity.this, true);

						initCityIssues();
						refreshUI();
					}
				
					@Override
					protected void onError(int code, String message) {
						if(input!=null){
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						OpenPageDataTracer
								.getInstance()
								.endEvent(
										"头像按钮");
						DialogUtil.showToast(QAHomeActivity.this, message);
					}
				});
	}
	
	/**
	 * 获取主页数据
	 */
	void getMainPageData() {
		// "isFirst" defaults to true when it was never stored and is sent as firstQueryTag;
		// nothing shown here writes it.
		boolean isFirst = SharedprefUtil.getBoolean(this, "isFirst", true);
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getQaMainPageInfo2);
		request.addData("firstQueryTag", isFirst);
		OpenPageDataTracer.getInstance().addEvent("页面查询");
		CommonTask.request(request, requestMsg,new TaskListener<QaMainPage2DTO>() {
			@Override
			protected void onSuccess(QaMainPage2DTO dto) {
				OpenPageDataTracer.getInstance().endEvent("页面查询");
				// Caches the response in the session, where initComponent and a first
				// executeGetHomeList(false) read questionDTO; the refresh that follows still asks
				// the server for page one, because isRefresh is true.
				SessionManager.getInstance().setQaMainPageDTO(dto);
				executeGetHomeList(true);
				
				qa_dragview_top_home_list.reset();
				// A positive mailNum shows the unread marker in the drawer; zero or missing
				// bubbleData leaves the marker as it is.
				if (dto != null && dto.bubbleData != null&&dto.bubbleData.mailNum>0) {
					img_msg_flag.setVisibility(View.VISIBLE);
					hasNewMag = true;
				}
			}
			@Override
			protected void onError(int code, String message) {
				super.onError(code, message);
				OpenPageDataTracer.getInstance().endEvent("页面查询");
				// On failure the list lock is released and isLast cleared so scrolling can try
				// again, the pull indicator is stopped and an empty append is made.
				HomeStatus.isTaskSafe = true;
				HomeStatus.isLast = false;
				qa_dragview_top_home_list.reset();
				qAHomeAdapter.addList(new ArrayList<>(), true);
			}
		});
	}
	/**
	 * 获取主页消息数据
	 */
	void getUserMsg() {
		
		// Sends the same request as getMainPageData but with no progress text and without caching
		// the result: only the unread count is used, then the user views are redrawn from the
		// session's user.
		boolean isFirst = SharedprefUtil.getBoolean(this, "isFirst", true);
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getQaMainPageInfo2);
		request.addData("firstQueryTag", isFirst);
		OpenPageDataTracer.getInstance().addEvent("页面查询");
		CommonTask.request(request, "",new TaskListener<QaMainPage2DTO>() {
			@Override
			protected void onSuccess(QaMainPage2DTO dto) {
				OpenPageDataTracer.getInstance().endEvent("页面查询");

				if (dto != null && dto.bubbleData != null&&dto.bubbleData.mailNum>0) {
					img_msg_flag.setVisibility(View.VISIBLE);
					hasNewMag = true;
				}
				userInfo2DTO = SessionManager.getInstance().getUserInfo(QAHomeActivity.this);
				loadDataUserInfo(userInfo2DTO);
			}
			@Override
			protected void onError(int code, String message) {
				super.onError(code, message);
				OpenPageDataTracer.getInstance().endEvent("页面查询");
			}
		});
	}
	
	/**
	 * 获取列表数据
	 * @param isRefresh
	 */
	private void executeGetHomeList(final boolean isRefresh) {
		// isTaskSafe lets only one list request run at a time. It is cleared after a refresh has
		// swapped the state object, so the new object holds it too. loadDataToTopRestList or the
		// error callback sets it again on the current object.
		if (HomeStatus.isTaskSafe) {
			// A refresh begins from a new PageStatusManager, so the old startIndex and isLast are
			// dropped.
			if (isRefresh) {
				HomeStatus = new PageStatusManager();
			}
			HomeStatus.isTaskSafe = false;

			OpenPageDataTracer.getInstance().addEvent("页面查询");
			
			QaMainPage2DTO data = SessionManager.getInstance().getQaMainPageDTO();
			// The cached first page is used only for a non-refresh call at startIndex 1 with
			// cached questions; every other case asks the server for 20 questions from startIndex
			// with an empty tagId.
			if (!isRefresh && HomeStatus.startIndex ==1 &&data!=null&&data.questionDTO!=null&&data.questionDTO.list!=null&& data.questionDTO.list.size()>0) {
				//第一次查询并且不是刷新才从缓存中读列表数据；
				loadDataToTopRestList(data.questionDTO,false);
			}else{
				ServiceRequest request = new ServiceRequest(
						ServiceRequest.API.getQaQuestionList2);
				//标签标示
				request.addData("tagId","");
				request.addData("pageSize", 20L);
				request.addData("startIndex", HomeStatus.startIndex);
				CommonTask.request(request, "",
						new TaskListener<QaQuestionList2DTO>() {
							@Override
							protected void onSuccess(QaQuestionList2DTO dto) {
								OpenPageDataTracer.getInstance().endEvent("页面查询");
								loadDataToTopRestList(dto,isRefresh);
								// The pull indicator is reset only after the rows are in the
								// adapter.
								qa_dragview_top_home_list.reset();
							}
							
							@Override
							protected void onError(int code, String message) {
								super.onError(code, message);
								OpenPageDataTracer.getInstance()
										.endEvent("页面查询");
								// List failures unlock the same way as the main-page error path,
								// clear isLast so reaching the bottom can retry, and stop the pull
								// indicator.
								HomeStatus.isTaskSafe = true;
								HomeStatus.isLast = false;
								qa_dragview_top_home_list.reset();
								qAHomeAdapter.addList(new ArrayList<>(), true);
							}
						});
			}
			

		}
	}
	/**
	 * 数据分页
	 * @param dto
	 * @param isRefresh
	 */
	private void loadDataToTopRestList(QaQuestionList2DTO dto, boolean isRefresh) {
		// A page with rows sets isLast from pgInfo.lastTag and moves startIndex to nextStartIndex,
		// then replaces rows on refresh or appends them otherwise. Example: a reply with
		// nextStartIndex 21 makes the next scroll load ask from 21.
		if (dto != null && dto.list != null && dto.list.size() > 0) {
			HomeStatus.isLast = dto.pgInfo.lastTag;
			HomeStatus.startIndex = dto.pgInfo.nextStartIndex;
			if (isRefresh) {
				qAHomeAdapter.setList(dto.list, HomeStatus.isLast);
			} else {
				qAHomeAdapter.addList(dto.list, HomeStatus.isLast);
			}

		} else {

			// An empty or missing page keeps startIndex and isLast as they were and hands the
			// adapter an empty list with true.
			if (isRefresh) {
				qAHomeAdapter.setList(new ArrayList<>(),true);
			} else {
				qAHomeAdapter.addList(new ArrayList<>(), true);
			}
		}
		// Unlocking here, after the adapter is updated, is what lets the next executeGetHomeList
		// call through.
		HomeStatus.isTaskSafe = true;
	}
	
	private void loadDataUserInfo(UserInfoDTO userInfoDTO){
		// The header avatar and drawer entries are filled from the userInfo2DTO field; nothing is
		// drawn while it is null.
		if(userInfo2DTO != null){
			if(qa_myimageView_user_profile != null){
				qa_myimageView_user_profile.setImageByUrl(userInfo2DTO.getPicUrl(), true, 0, ScaleType.FIT_XY);
			}
			if(user_name != null){
				if(!CheckUtil.isEmpty(userInfo2DTO.getNickName())){
					// Nicknames over five characters are cut to the first five plus "...", so a
					// seven-character name shows five characters and the dots.
					if(userInfo2DTO.getNickName().length()>5){
						user_name.setText(userInfo2DTO.getNickName().substring(0, 5)+"...");
					}else{
						user_name.setText(userInfo2DTO.getNickName());
					}
					// The name and the drawer avatar both open the user center web page with the
					// user's uuid as userId; they get these listeners, and the drawer avatar its
					// image, only when a nickname is present.
					user_name.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {
							OpenPageDataTracer.getInstance().addEvent("导航面板-个人中心按钮");
							String[] s = { "showtopbar", "takeovertopbar","hidebottombar", "plusparams"};
							BasicNameValuePair  userId = new BasicNameValuePair("userId", userInfo2DTO.getUuid());
							ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+ "qaUserCenter", "我的资料", s, new NameValuePair[]{userId});
						}
						
					});
					if (user_img != null) {
						user_img.setImageByUrl(userInfo2DTO.getPicUrl(), true,0, ScaleType.FIT_XY);
						user_img.setOnClickListener(new OnClickListener(){
							public void onClick(View arg0) {
								OpenPageDataTracer.getInstance().addEvent("导航面板-个人中心按钮");
								String[] s = { "showtopbar", "takeovertopbar","hidebottombar", "plusparams"};
								BasicNameValuePair  userId = new BasicNameValuePair("userId", userInfo2DTO.getUuid());
								ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+ "qaUserCenter", "我的资料", s, new NameValuePair[]{userId});
							}
						});
					}
				}else{
					//昵称为空则重新获取下登陆状态
					// refreshUI asks getUserMsg again for a logged-in user, which comes back here,
					// so it runs only when the login has ended (it then opens the login screen).
					hasLogined = SessionManager.getInstance().isRealUserLogin(this);
					if (!hasLogined) {
						refreshUI();
					}
				}
			}
		}
	}
}
