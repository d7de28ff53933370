/*
 * Home screen that inflates its own layout and loads home-page data from a service. It fills an
 * auto-rotating ad carousel, three button grids and a recommended restaurant list. onCreate builds
 * the views and checks the network. Each onResume refreshes the city label and calls executeTask:
 * the first call requests with a progress message, and later calls with cached session data use
 * requestMutely and send the cached ad timestamp. Either path stores the result in SessionManager
 * and hands it to refreshUI, which fills adapters and restarts the carousel thread.
 * playCoolingTime, set by touches, pauses the carousel, and onPause interrupts its thread.
 */
package com.fg114.main.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.adapter.AdvertisementImgAdapter;
import com.fg114.main.app.adapter.AutoCompleteAdapter;
import com.fg114.main.app.adapter.ExtFuncBtnIndexAdapter;
import com.fg114.main.app.adapter.MainFuncBtnIndexAdapter;
import com.fg114.main.app.adapter.RecommendRestListAdapter;
import com.fg114.main.app.adapter.SecFuncBtnIndexAdapter;
import com.fg114.main.app.data.CityInfo;
import com.fg114.main.app.view.CircleFlowIndicator;
import com.fg114.main.app.view.MyGridView;
import com.fg114.main.app.view.MyListView;
import com.fg114.main.app.view.ViewFlow;
import com.fg114.main.service.dto.MainPageAdvData;
import com.fg114.main.service.dto.MainPageInfoPack5DTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

import java.util.ArrayList;
import java.util.List;

public class NewHomeActvity extends MainFrameActivity {
	/** 获取城市 */
	private CityInfo cityInfo;

	/** 图片轮转省*/
	private volatile long playCoolingTime;

	/**
	 * Current carousel thread; each tryDisplayAdvertisement interrupts the old one before
	 * replacing it, and onPause interrupts it too.
	 */
	private Thread playAdvertisement;
	private LinearLayout home_lyout;
	private RelativeLayout my_home_adv_layout;
	private TextView tv_home_change_city;

	// 广告轮询
	private ViewFlow advViewFlowimg;
	// 广告轮询的图标显示
	private CircleFlowIndicator advimgCircleIndicator;
	// 功能按钮1
	private MyGridView grid_view_homeindex_mainfuncbtn;
	private MainFuncBtnIndexAdapter mainFuncBtnIndexAdapter;

	// 功能按钮2
	private MyGridView grid_view_homeindex_secfuncbtn;
	private SecFuncBtnIndexAdapter secFuncBtnIndexAdapter;
	// 功能按钮3
	private MyGridView grid_view_homeindex_extfuncbtn;
	private ExtFuncBtnIndexAdapter extFuncBtnIndexAdapter;
	// 搜索按钮
	private LinearLayout button_search_rest;

	// 推荐餐馆的布局
	private LinearLayout lyout_recommend_res;
	// 餐馆列表
	private MyListView listview_recommend_res;
	private RecommendRestListAdapter recommendRestListAdapter;
	/** 广告的集合 */
	public List<MainPageAdvData> advList;

	/** 广告的适配器 */
	private AdvertisementImgAdapter advadapter;

	/** 得到子布局 */
	private View contextView;

	/**
	 * True until executeTask first runs; it selects the request path there and is sent to the
	 * server as firstQueryTag.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OpenPageDataTracer.getInstance().enterPage("首页", "");
		// 得到之前界面传过来的数据
		this.getIntent().getExtras();
		initComponent();

		// 判断网络是否可用
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		// The error page is opened but onCreate does not return early, so onResume still runs
		// executeTask afterwards.
		if (isNetAvailable == false) {
			// 发送一个错误事件到错误页
			Bundle bundle = new Bundle();
			bundle.putString("content",
					getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bundle);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		OpenPageDataTracer.getInstance().enterPage("首页", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		initCityIssues();
		executeTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Interrupting wakes Thread.sleep with an InterruptedException, which the run loop
		// swallows, so the thread ends; the next onResume reloads data and starts a fresh thread
		// through refreshUI.
		if (this.playAdvertisement != null) {
			playAdvertisement.interrupt();
		}
	}

	/**
	 * With ads, it shows the layout, hides the dot indicator for a single ad, stops the old
	 * thread, sets a new adapter and starts a new rotation thread. With none, it stops the thread
	 * and installs an empty adapter.
	 */
	private synchronized void tryDisplayAdvertisement() {
		if (advList != null && advList.size() > 0) {
			my_home_adv_layout.setVisibility(View.VISIBLE);
			//有广告数量为1的时候 轮播的圆点 圆圈不显示
			if(advList.size() == 1){
				advimgCircleIndicator.setVisibility(View.GONE);
			}else{
				advimgCircleIndicator.setVisibility(View.VISIBLE);
			}
			// 先中断上一次轮询
			if (playAdvertisement != null) {
				playAdvertisement.interrupt();
			}
			advViewFlowimg.setAdapter(new AdvertisementImgAdapter(this, advList));
			playAdvertisement = new Thread(new Runnable() {

				public void run() {
					// The only exit from the loop besides count dropping to 1 is an exception,
					// normally the interrupt from onPause or a later call; it is caught and
					// ignored.
					try {
						int i = 0;
						// Read once before the loop, so with a single ad the thread returns at
						// once without sleeping.
						int count = advViewFlowimg.getAdapter().getCount();
						while (count > 1) {
							Thread.sleep(4000);
							// A touch pushes playCoolingTime into the future, so this tick is
							// skipped but the loop keeps sleeping and checking.
							if (playCoolingTime <= System.currentTimeMillis()) {
								i = advViewFlowimg.getSelectedItemPosition();
								// Wraps around: with 3 ads and position 2 selected, the next index
								// is (2 + 1) % 3 = 0.
								i = (i + 1) % count;
								final int tmpI = i;
								// setSelection changes a view, so it is posted to the UI thread;
								// tmpI is a final copy the inner Runnable can capture.
								runOnUiThread(new Runnable() {

									public void run() {
										advViewFlowimg.setSelection(tmpI);
									}
								});
								// Re-read after each advance so a replaced adapter is picked up;
								// if it drops to one item the loop ends.
								count = advViewFlowimg.getAdapter().getCount();
							}
						}
					} catch (Exception e) {
					}
				}
			});
			playAdvertisement.start();
			advViewFlowimg.setOnTouchListener(advTouchListener);
		} else {
			if (playAdvertisement != null) {
				playAdvertisement.interrupt();
			}
			AdvertisementImgAdapter ada = new AdvertisementImgAdapter(this, new ArrayList<MainPageAdvData>());
			advViewFlowimg.setAdapter(ada);
			ada.notifyDataSetChanged();
		}
	}

	View.OnTouchListener advTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting the finger resumes rotation 2 seconds later; any other action, such as
				// down or move, holds it off for 200 seconds while the user is touching.
				playCoolingTime = System.currentTimeMillis() + 2000;
			} else {
				playCoolingTime = System.currentTimeMillis() + 200000;
			}
			// Returning false leaves the event unconsumed so the ViewFlow still handles the swipe
			// itself.
			return false;
		}
	};

	/**
	 * 加载显示需要的技组件
	 */
	private void initComponent() {
		//顶部文字
		getTvTitle().setText("订餐小秘书");
		getBtnGoBack().setVisibility(View.INVISIBLE);
		getBtnOption().setVisibility(View.INVISIBLE);
		// The inherited title bar is hidden entirely; this page shows its own header from
		// new_home_activity.
		getTitleLayout().setVisibility(View.GONE);

		// 子布局的加入
		contextView = View.inflate(this, R.layout.new_home_activity, null);

		advViewFlowimg = (ViewFlow) contextView.findViewById(R.id.viewflow_img);
		my_home_adv_layout = (RelativeLayout) contextView.findViewById(R.id.my_home_adv_layout);
		advimgCircleIndicator = (CircleFlowIndicator) contextView.findViewById(R.id.circle_indicator_img);

		grid_view_homeindex_mainfuncbtn = (MyGridView) contextView
				.findViewById(R.id.grid_view_homeindex_mainfuncbtn);
		grid_view_homeindex_secfuncbtn = (MyGridView) contextView.findViewById(R.id.grid_view_homeindex_secfuncbtn);
		grid_view_homeindex_extfuncbtn = (MyGridView) contextView.findViewById(R.id.grid_view_homeindex_extfuncbtn);

		listview_recommend_res = (MyListView) contextView.findViewById(R.id.listview_recommend_res);

		lyout_recommend_res = (LinearLayout) contextView.findViewById(R.id.lyout_recommend_res);

		button_search_rest = (LinearLayout) contextView.findViewById(R.id.button_search_rest);
		tv_home_change_city = (TextView) contextView.findViewById(R.id.tv_home_change_city);
		home_lyout = (LinearLayout) contextView.findViewById(R.id.home_lyout);

		// Links the indicator to the flow so the dots follow the selected ad.
		advViewFlowimg.setFlowIndicator(advimgCircleIndicator);

		mainFuncBtnIndexAdapter = new MainFuncBtnIndexAdapter(this);
		secFuncBtnIndexAdapter = new SecFuncBtnIndexAdapter(this);
		extFuncBtnIndexAdapter = new ExtFuncBtnIndexAdapter(this);

		recommendRestListAdapter = new RecommendRestListAdapter(this, true);

		grid_view_homeindex_mainfuncbtn.setAdapter(mainFuncBtnIndexAdapter);
		grid_view_homeindex_secfuncbtn.setAdapter(secFuncBtnIndexAdapter);
		grid_view_homeindex_extfuncbtn.setAdapter(extFuncBtnIndexAdapter);

		listview_recommend_res.setAdapter(recommendRestListAdapter);

		button_search_rest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocks repeated clicks on the view for 1000 ms so the search page is not opened
				// twice.
				ViewUtils.preventViewMultipleClick(view, 1000);
				OpenPageDataTracer.getInstance().addEvent("关键词搜索输入框");

				// 推荐餐馆时点击搜索，需将该标志位置为false
				AutoCompleteAdapter.isRecomRest = false;
				ActivityUtil.jump(NewHomeActvity.this, AutoCompleteActivity.class, 0, new Bundle());
				overridePendingTransition(com.qmoney.ui.R.color.gray, com.qmoney.ui.R.color.gray);
			}
		});
		tv_home_change_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("城市按钮");

				Bundle bundle = new Bundle();
				ActivityUtil.jump(NewHomeActvity.this, CityActivity.class, 0, bundle, false, R.anim.frame_anim_from_bottom, 0);
			}
		});

		// 条形布局
		getMainLayout().addView(contextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}



	private void executeTask() {
		OpenPageDataTracer.getInstance().addEvent("页面查询");

		MainPageInfoPack5DTO mainPageInfoDTO = SessionManager.getInstance()
				.getMainPageInfoPackDTO();
		// Only a later call with cached data takes this path. A first call always takes the other
		// path, and so does a later call with no cache: advTimestamp 0 and firstQueryTag false,
		// since isFirst was already cleared.
		if (mainPageInfoDTO != null && !isFirst) {
			// 显示主页面内容
			home_lyout.setVisibility(View.VISIBLE);

			// 将广告数据的时间戳传给服务器，没有时传0
			ServiceRequest request = new ServiceRequest(
					ServiceRequest.API.getMainPageInfoPack5);
			if (mainPageInfoDTO.mainPageMsgListDTO != null) {
				request.addData("advTimestamp",
						mainPageInfoDTO.mainPageMsgListDTO.timestamp);
			} else {
				request.addData("advTimestamp", 0L);
			}
			// 将 是否是第一次请求，传给服务器
			request.addData("firstQueryTag", isFirst);
			CommonTask.requestMutely(request,
					new CommonTask.TaskListener<MainPageInfoPack5DTO>() {
						@Override
						protected void onSuccess(
								MainPageInfoPack5DTO mainPageInfoDTO) {
							OpenPageDataTracer.getInstance().endEvent("页面查询");
							SessionManager.getInstance().setMainPageInfoPackDTO(
									mainPageInfoDTO);
							refreshUI(mainPageInfoDTO);
						}

						@Override
						protected void onError(int code, String errorMsg) {
							OpenPageDataTracer.getInstance().endEvent("页面查询");
							// 有数据显示就好了
							MainPageInfoPack5DTO mainPageInfoPackDTO = SessionManager
									.getInstance().getMainPageInfoPackDTO();
							// On failure the cached DTO is passed through onSuccess, which stores
							// it again and redraws; with no cache the error is silently dropped.
							if (mainPageInfoPackDTO != null) {
								onSuccess(mainPageInfoPackDTO);
							}

						}
					});
		} else {
			ServiceRequest request = new ServiceRequest(
					ServiceRequest.API.getMainPageInfoPack5);
			request.addData("advTimestamp", 0L);
			// 将 是否是第一次请求，传给服务器
			request.addData("firstQueryTag", isFirst);
			// 首页数据只获取一次
			isFirst = false;
			CommonTask.request(request, "正在获取首页数据...",
					new CommonTask.TaskListener<MainPageInfoPack5DTO>() {
						@Override
						protected void onSuccess(
								MainPageInfoPack5DTO mainPageInfoDTO) {
							OpenPageDataTracer.getInstance().endEvent("页面查询");
							// 显示主页面内容
							home_lyout.setVisibility(View.VISIBLE);
							refreshUI(mainPageInfoDTO);

							SessionManager.getInstance().setMainPageInfoPackDTO(
									mainPageInfoDTO);

							// Delays closing the progress dialog by 500 ms after the UI is filled.
							CommonTask.setCloseProgressDialogDelay(500);
						}

						@Override
						protected void onError(int code, String errorMsg) {
							OpenPageDataTracer.getInstance().endEvent("页面查询");
							// 有数据显示就好了
							MainPageInfoPack5DTO mainPageInfoPackDTO = SessionManager
									.getInstance().getMainPageInfoPackDTO();
							// With nothing cached the page has nothing to show, so a blocking
							// alert offers a retry; pressing back on it finishes the activity.
							if (mainPageInfoPackDTO == null) {
								DialogUtil.showAlert( // 网络连接失败
										NewHomeActvity.this, false, true,
										"提示", "获取数据失败！", "重试", "",
										new DialogInterface.OnKeyListener() {
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												if (keyCode == KeyEvent.KEYCODE_BACK
														&& event.getAction() == KeyEvent.ACTION_DOWN) {
													NewHomeActvity.this.finish();
												}
												return false;
											}
										},
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0, int arg1) {
												// Retry runs executeTask again; with isFirst now
												// false and still no cache, it repeats this same
												// dialog-backed request.
												executeTask();
											}
										});
							} else {
								// A cached DTO exists, so it is shown as if the request had
								// succeeded.
								onSuccess(mainPageInfoPackDTO);
							}
						}
					});
		}
	}

	/**
	 * Everything here, including the button grids and restaurant list, is skipped when
	 * mainPageMsgListDTO is null. Each grid or list is shown only when its data is non-empty and
	 * hidden otherwise.
	 */
	private void refreshUI(MainPageInfoPack5DTO data) {
		if (data.mainPageMsgListDTO != null) {

			if (data.mainPageMsgListDTO.advList != null
					&& data.mainPageMsgListDTO.advList.size() > 0) {
				my_home_adv_layout.setVisibility(View.VISIBLE);
				// advList is replaced only by a non-empty list, so an empty ad list in new data
				// leaves the previous ads in place.
				advList = data.mainPageMsgListDTO.advList;
			}
			advadapter = new AdvertisementImgAdapter(this, advList);
			advViewFlowimg.setAdapter(advadapter);
			// Restarts the rotation thread for the current advList; when no ads were ever
			// received, the empty branch there stops any thread.
			tryDisplayAdvertisement();

			if (data.mainFuncBtnList != null
					&& data.mainFuncBtnList.size() != 0) {
				grid_view_homeindex_mainfuncbtn.setVisibility(View.VISIBLE);// 显示功能按钮
				mainFuncBtnIndexAdapter.setList(data.mainFuncBtnList);
			}else{
				grid_view_homeindex_mainfuncbtn.setVisibility(View.GONE);// 隐藏功能按钮
			}
			if (data.secFuncBtnList != null
					&& data.secFuncBtnList.size() != 0) {
				grid_view_homeindex_secfuncbtn.setVisibility(View.VISIBLE);// 显示功能按钮
				secFuncBtnIndexAdapter.setList(data.secFuncBtnList);
			}else{
				grid_view_homeindex_secfuncbtn.setVisibility(View.GONE);// 隐藏功能按钮
			}
			if (data.extFuncBtnList != null
					&& data.extFuncBtnList.size() != 0) {
				grid_view_homeindex_extfuncbtn.setVisibility(View.VISIBLE);// 显示功能按钮
				extFuncBtnIndexAdapter.setList(data.extFuncBtnList);
			}else{
				grid_view_homeindex_extfuncbtn.setVisibility(View.GONE);// 隐藏功能按钮
			}
			if (data.restList != null
					&& data.restList.size() != 0) {
				lyout_recommend_res.setVisibility(View.VISIBLE);// 显示推荐餐馆
				recommendRestListAdapter.setList(data.restList);
			}else{
				// 不显示推荐餐馆列表
				lyout_recommend_res.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 城市数据的获取
	 *
	 */
	@Override
	protected void initCityIssues() {
		// The result is used without a null check, so getCityInfo must return a city here.
		cityInfo = SessionManager.getInstance().getCityInfo(this);
		// Only for the city whose id is the literal "200000" is the city's phone copied into the
		// application-wide static field.
		if ("200000".equals(cityInfo.getId())){
			Fg114Application.super57PhoneNumber = cityInfo.getPhone();
		}
		// tv_home_change_city is only assigned in initComponent, so this guards calls made before
		// it has run.
		if (tv_home_change_city != null) {
			tv_home_change_city.setText(cityInfo.getName());
		}

	}
}
