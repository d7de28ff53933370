/*
 * Shows one paged list of Q&A questions; the integer tag from the launching intent picks the list,
 * and each value from 1 to 10 maps to its own service API, tracer page name and analytics page
 * name. onCreate reads the tag, keyId and typeId extras, builds the view tree in initComponent,
 * then calls executeGetShareList. That method creates a ListViewAdapter whose onLoadPage callback
 * sends the request for each page and whose onRenderItem callback fills each row. The tag field is
 * read by the title setup, the lifecycle tracking, the request switch, the empty-state tips and
 * the row clicks, so it must be set before initComponent runs. Pull-to-refresh on the
 * DragLoadingView, and onRestart for tag 3, both rebuild the adapter by calling
 * executeGetShareList again.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.app.adapter.common.ListViewAdapter;
import com.fg114.main.app.adapter.common.ListViewAdapter.OnAdapterListener;
import com.fg114.main.app.adapter.common.ViewHolder;
import com.fg114.main.app.view.DragLoadingView;
import com.fg114.main.app.view.DragLoadingView.DragLoadingListener;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.QaQuestionList2DTO;
import com.fg114.main.service.dto.QaQuestionListData2;
import com.fg114.main.service.dto.QaUserActionData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

import org.apache.http.NameValuePair;

/**
 * 问题的列表页 分享列表 兴趣的问题列表页 我的关注列表页
 */
public class QAShareActivity extends MainFrameActivity {
	/**
	 * Root of the inflated qa_share_activity layout. The view fields below are looked up from it,
	 * and it is added to the frame's main layout at the end of initComponent.
	 */
	private View contextView;

	private Button qa_addlab_button;

	private LinearLayout ll_no_data_tip;

	/**
	 * Analytics page name, recomputed from tag in both onResume and onPause so that onPageStart
	 * and onPageEnd get matching strings. For a tag outside 1 to 10 it keeps its last value, which
	 * is empty at first.
	 */
	private String mPageName = "";
	private LayoutInflater mInflater;

	private ImageView qa_selectlab_image_view;
	private TextView qa_selectlab_text_view;
	private DragLoadingView qa_dragview_share_list;
	private ListView qa_share_list_view;

	/**
	 * Chooses which list is shown; it stays 1 when the intent has no "TAG" extra. The switches in
	 * this class handle the values 1 to 10.
	 */
	private int tag = 1;
	/**
	 * Read from the "keyId" extra and sent as the userId parameter for tags 3, 4, 7, 8, 9 and 10;
	 * it stays null when the extra is absent.
	 */
	private String userId;
	/**
	 * Read from the "typeId" extra and sent as tagId for tag 6. Tapping a tag in a row launches
	 * this activity again with TAG 6 and typeId set to that tag's uuid.
	 */
	private String tagId;
	/**
	 * Passed as "keywords" to the detail screen on row clicks; nothing in this class changes it
	 * from the empty string.
	 */
	private String keywords = "";
	/**
	 * Back-to-top image supplied by the main frame; the scroll listener set in executeGetShareList
	 * shows or hides it.
	 */
	private ImageView toTopimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application-wide activity list.
		Fg114Application.getInstance().addActivity(this);
		// 获取传过来的参数
		Bundle bundle = this.getIntent().getExtras();
		// Extras are optional, and each key is read only when present, so any missing one keeps
		// its field default.
		if (bundle != null) {
			if (bundle.containsKey("TAG")) {
				tag = bundle.getInt("TAG");
			}
			if (bundle.containsKey("keyId")) {
				userId = bundle.getString("keyId");
			}
			if (bundle.containsKey("typeId")) {
				tagId = bundle.getString("typeId");
			}
		}

		// With no network an error screen is launched with the unavailable-network text. The
		// method carries on afterwards, so the views are still built and the first request is
		// still sent.
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content",
					getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(QAShareActivity.this, ShowErrorActivity.class, 0,
					bund);
		}
		// 初始化组件
		initComponent();

		// Must run after initComponent, because the adapter binds to qa_share_list_view and the
		// callbacks use the drag view and the tip views.
		executeGetShareList();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reports the page to the tracer again when the user comes back to this screen. Only tag 3
		// also reloads, building a fresh adapter through executeGetShareList.
		switch (tag) {
		case 1:
			OpenPageDataTracer.getInstance().enterPage("最新的问题  ", "");
			break;
		case 2:
			OpenPageDataTracer.getInstance().enterPage("附近问题列表页", "");
			break;
		case 3:
			OpenPageDataTracer.getInstance().enterPage("感兴趣问题列表页", userId);
			executeGetShareList();
			break;
		case 4:
			OpenPageDataTracer.getInstance().enterPage("我的关注", userId);
			break;
		case 5:
			OpenPageDataTracer.getInstance().enterPage("随便看看列表页", "");
			break;
		case 6:
			OpenPageDataTracer.getInstance().enterPage("标签搜索", tagId);
			break;
		case 7:
			OpenPageDataTracer.getInstance().enterPage("用户关注列表页", userId);
			break;
		case 8:
			OpenPageDataTracer.getInstance().enterPage("用户回答列表页", userId);
			break;
		case 9:
			OpenPageDataTracer.getInstance().enterPage("用户问题列表页", userId);
			break;
		case 10:
			OpenPageDataTracer.getInstance().enterPage("用户动态列表页", userId);
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same tag-to-name mapping as in onPause; the two switches must be edited together or the
		// start and end analytics events will not pair up.
		switch (tag) {
		case 1:
			mPageName = "最新的问题 ";
			break;
		case 2:
			mPageName = "附近问题列表页";
			break;
		case 3:
			mPageName = "感兴趣问题列表页";
			break;
		case 4:
			mPageName = "我的关注";
			break;
		case 5:
			mPageName = "随便看看列表页";
			break;
		case 6:
			mPageName = "标签搜索";
			break;
		case 7:
			mPageName = "用户关注列表页";
			break;
		case 8:
			mPageName = "用户回答列表页";
			break;
		case 9:
			mPageName = "用户问题列表页";
			break;
		case 10:
			mPageName = "用户动态列表页";
			break;

		}
		// For a tag outside 1 to 10 the switch leaves mPageName unchanged.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		switch (tag) {
		case 1:
			mPageName = "最新的问题 ";
			break;
		case 2:
			mPageName = "附近问题列表页";
			break;
		case 3:
			mPageName = "感兴趣问题列表页";
			break;
		case 4:
			mPageName = "我的关注";
			break;
		case 5:
			mPageName = "随便看看列表页";
			break;
		case 6:
			mPageName = "标签搜索";
			break;
		case 7:
			mPageName = "用户关注列表页";
			break;
		case 8:
			mPageName = "用户回答列表页";
			break;
		case 9:
			mPageName = "用户问题列表页";
			break;
		case 10:
			mPageName = "用户动态列表页";
			break;
		}
		MobclickAgent.onPageEnd(mPageName);
	}

	private void initComponent() {
		// 设置title
		setTitle();
		// setTitle runs first, above, so the title bar is configured before the content view is
		// inflated and added.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the layout params are supplied when the view is added to the
		// main layout at the end of this method.
		contextView = mInflater.inflate(R.layout.qa_share_activity, null);

		qa_share_list_view = (ListView) contextView
				.findViewById(R.id.qa_share_list_view);
		toTopimage = getToTopimage();
		toTopimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Jumps straight back to the first row.
				qa_share_list_view.setSelection(0);
			}
		});

		ll_no_data_tip = (LinearLayout) contextView
				.findViewById(R.id.ll_no_data_tip);
		qa_selectlab_image_view = (ImageView) contextView
				.findViewById(R.id.qa_selectlab_image_view);
		qa_selectlab_text_view = (TextView) contextView
				.findViewById(R.id.qa_selectlab_text_view);
		qa_addlab_button = (Button) contextView
				.findViewById(R.id.qa_addlab_button);
		// The action depends on tag: 2 opens question search and 3 opens the web tag-management
		// page, while other tags do nothing. The button is made visible only in the empty-state
		// branches for tags 2 and 3.
		qa_addlab_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 处理多次点击
				ViewUtils.preventViewMultipleClick(v, 1000);
				if (tag == 2) {
					Bundle bundle = new Bundle();
					ActivityUtil.jump(QAShareActivity.this,
							QASearchQuestionActivity.class, 0, bundle);
				} else if (tag == 3) {
					OpenPageDataTracer.getInstance().addEvent("标签为空-标签管理");
					// Same page flags used for every web jump in this class: the tag manager, the
					// 管理 button and the user-center avatar link.
					String[] s = { "showtopbar", "takeovertopbar",
							"hidebottombar", "plusparams" };
					ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL
							+ "qaEditInterestQuestionFlag", "管理标签", s,
							new NameValuePair[0]);
				}
			}
		});
		qa_selectlab_text_view = (TextView) contextView
				.findViewById(R.id.qa_selectlab_text_view);

		qa_dragview_share_list = (DragLoadingView) contextView
				.findViewById(R.id.qa_dragview_share_list);
		// Releasing a drag triggers a full reload, which replaces the adapter.
		qa_dragview_share_list
				.setDragLoadingListener(new DragLoadingListener() {

					@Override
					public void onDragReleased() {
						executeGetShareList();
					}

					@Override
					public boolean isAllowDrag() {
						// Dragging is allowed only when the list has children, its first row is
						// the first visible child, and that child's visible rect starts at 0,
						// meaning its top edge is not clipped. A list with no children never
						// allows it.
						boolean result = false;
						if (qa_share_list_view != null
								&& qa_share_list_view.getChildCount() > 0) {
							View v = qa_share_list_view.getChildAt(0);
							Rect r = new Rect();
							v.getLocalVisibleRect(r);
							if (qa_share_list_view.getFirstVisiblePosition() == 0
									&& r.top == 0) {
								result = true;
							}
						}
						return result;
					}

				});

		// Fills the frame's main layout in both dimensions.
		this.getMainLayout().addView(contextView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void setTitle() {
		// The title is cleared here; the real title comes from dto.pageTitle after each successful
		// load.
		getTvTitle().setText("");
		getBtnGoBack().setVisibility(View.VISIBLE);
		// Only tag 5 gets a login button. Tag 3 hides it in the else branch and then shows it
		// again below, with the text 管理 and its own click handler.
		if (tag == 5) {
			getBtnOption().setVisibility(View.VISIBLE);
			getBtnOption().setText("登录");
			getBtnOption().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// 统计
					OpenPageDataTracer.getInstance().enterPage("随便看看登陆按钮",
							"");

					// 防止连续点击多次
					ViewUtils.preventViewMultipleClick(arg0, 1000);
					ActivityUtil.jump(QAShareActivity.this,
							UserLoginActivity.class, 0, new Bundle());
				}
			});
		} else {
			getBtnOption().setVisibility(View.GONE);
		}
		getTitleLayout().setVisibility(View.VISIBLE);
		// The tracer page names here differ from the ones in onRestart. Tags 7 to 10 report no
		// page here.
		switch (tag) {
		case 1:
			OpenPageDataTracer.getInstance().enterPage("最新问题列表页  ", "");
			break;
		case 2:
			OpenPageDataTracer.getInstance().enterPage("附近的问题", "");
			break;
		case 3:
			OpenPageDataTracer.getInstance().enterPage("感兴趣的问题", userId);
			getBtnOption().setText("管理");
			getBtnOption().setVisibility(View.VISIBLE);
			getBtnOption().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 防止多次多次点击
					ViewUtils.preventViewMultipleClick(v, 1000);
					// 统计页面跳转页面事件
					OpenPageDataTracer.getInstance().addEvent("标签管理");
					String[] s = { "showtopbar", "takeovertopbar",
							"hidebottombar", "plusparams" };
					ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL
							+ "qaEditInterestQuestionFlag", "管理标签", s,
							new NameValuePair[0]);

				}
			});
			break;
		case 4:
			OpenPageDataTracer.getInstance().enterPage("我的关注", userId);
			break;
		case 5:
			OpenPageDataTracer.getInstance().enterPage("随便看看", "");
			break;
		case 6:
			OpenPageDataTracer.getInstance().enterPage("标签问题列表页", tagId);
			break;
		}
	}

	/**
	 * 请求分享列表
	 */
	private void executeGetShareList() {
		// 创建ListView适配器
		final ListViewAdapter<QaQuestionListData2> adapter = new ListViewAdapter<QaQuestionListData2>(
				R.layout.qa_home_list_item,
				new OnAdapterListener<QaQuestionListData2>() {

					@Override
					public void onLoadPage(
							final ListViewAdapter<QaQuestionListData2> adapter,
							int startIndex, int pageSize) {
						// 请求服务端数据
						ServiceRequest request = null;
						// Picks the API from tag; tags 4 and 7 both use getQaUserFavQuestionList2
						// with the userId parameter.
						switch (tag) {
						case 1:
							request = new ServiceRequest(
									ServiceRequest.API.getQaRecentQuestionList);
							break;
						case 2:
							request = new ServiceRequest(
									ServiceRequest.API.getQaNearbyQuestionList);
							break;
						case 3:
							request = new ServiceRequest(
									ServiceRequest.API.getQaUserInterestQuestionList);
							request.addData("userId", userId);
							break;
						case 4:
							request = new ServiceRequest(
									ServiceRequest.API.getQaUserFavQuestionList2);
							request.addData("userId", userId);
							break;
						case 5:
							request = new ServiceRequest(
									ServiceRequest.API.getQaNoLoginQuestionList);
							break;
						case 6:
							request = new ServiceRequest(
									ServiceRequest.API.getQaQuestionList2);
							request.addData("tagId", tagId);
							break;
						case 7:
							request = new ServiceRequest(
									ServiceRequest.API.getQaUserFavQuestionList2);
							request.addData("userId", userId);
							break;
						case 8:
							request = new ServiceRequest(
									ServiceRequest.API.getQaUserAnswerList2);
							request.addData("userId", userId);
							break;
						case 9:
							request = new ServiceRequest(
									ServiceRequest.API.getQaUserQuestionList2);
							request.addData("userId", userId);
							break;
						case 10:
							request = new ServiceRequest(
									ServiceRequest.API.getQaUserActivityList2);
							request.addData("userId", userId);
							break;

						}
						// startIndex and pageSize come from the adapter, so the same code serves
						// the first page and any later page.
						request.addData("startIndex", startIndex);
						request.addData("pageSize", pageSize);
						// 统计页面开始查询数据事件
						OpenPageDataTracer.getInstance().addEvent("页面查询");
						// The result arrives in onSuccess or onError below. Both paths end the
						// 页面查询 tracer event opened just above and call reset on the drag view.
						CommonTask.requestMutely(request,
								new CommonTask.TaskListener<QaQuestionList2DTO>() {

									@Override
									protected void onSuccess(
											final QaQuestionList2DTO dto) {
										// 统计页面结束查询数据事件
										OpenPageDataTracer.getInstance()
												.endEvent("页面查询");
										// 提示没有数据
										if (dto.list == null
												|| dto.list.size() == 0) {
											qa_dragview_share_list
													.setVisibility(View.GONE);
											ll_no_data_tip
													.setVisibility(View.VISIBLE);
											qa_selectlab_image_view
													.setVisibility(View.VISIBLE);
											qa_selectlab_text_view
													.setVisibility(View.VISIBLE);
											// Tags 5, 6 and 7 fall to default, which sets only the
											// image, so the text view keeps whatever the layout or
											// an earlier call put there. Tag 1 sets only the text
											// and leaves the image as it was.
											switch (tag) {
											case 1:
												qa_selectlab_text_view
														.setText("暂无任何数据");
												qa_addlab_button
														.setVisibility(View.GONE);
												break;
											case 2:
												qa_selectlab_image_view
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.qa_no_data_tip_default));
												qa_selectlab_text_view
														.setText("好心塞，周围还没有吃货吭声\n赶紧正当第一人吧");
												qa_addlab_button
														.setText("发布问题");
												qa_addlab_button
														.setVisibility(View.VISIBLE);
												break;
											case 3:
												qa_selectlab_image_view
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.qa_no_data_tip_default));
												qa_selectlab_text_view
														.setText("试着添加一些标签\n说不定会有意外收获哦");
												qa_addlab_button
														.setText("添加标签");
												qa_addlab_button
														.setVisibility(View.VISIBLE);
												break;
											case 4:
												qa_selectlab_image_view
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.qa_no_attentiaon_tip));
												qa_selectlab_text_view
														.setText("你还没有关注任何问题哦");
												qa_addlab_button
														.setVisibility(View.GONE);
												break;
											case 8:
												qa_selectlab_image_view
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.qa_no_answer_tip));
												qa_selectlab_text_view
														.setText("学富五车却如此低调\n赶紧帮帮其他小伙伴吧");
												qa_addlab_button
														.setVisibility(View.GONE);
												break;
											case 9:
												qa_selectlab_image_view
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.qa_no_question_tip));
												qa_selectlab_text_view
														.setText("沉默不是金哦！想吃啥赶紧问吧");
												qa_addlab_button
														.setVisibility(View.GONE);
												break;
											case 10:
												qa_selectlab_image_view
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.qa_no_data_tip_default));
												qa_selectlab_text_view
														.setText("家徒四壁，空空如也\n赶紧回答个问题吧");
												qa_addlab_button
														.setVisibility(View.GONE);
												break;
											default:
												qa_selectlab_image_view
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.qa_no_data_tip_default));
												qa_addlab_button
														.setVisibility(View.GONE);
												break;
											}
										} else {
											// With data present the list is shown and the tip
											// panel, tip text and action button are hidden.
											qa_dragview_share_list
													.setVisibility(View.VISIBLE);
											ll_no_data_tip
													.setVisibility(View.GONE);
											qa_selectlab_text_view
													.setVisibility(View.GONE);
											qa_addlab_button
													.setVisibility(View.GONE);
										}

										// 显示标题
										getTvTitle().setText(dto.pageTitle);

										// 填充数据
										ListViewAdapter.AdapterDto<QaQuestionListData2> adapterDto = new ListViewAdapter.AdapterDto<QaQuestionListData2>();
										// The page is handed to the adapter in both branches, with
										// pgInfo for paging, so an empty first page still
										// completes the adapter's load.
										adapterDto.setList(dto.list);
										adapterDto.setPageInfo(dto.pgInfo);
										adapter.onTaskSucceed(adapterDto);
										qa_dragview_share_list.reset();

									}

									@Override
									protected void onError(int code,
											String message) {
										super.onError(code, message);
										// 统计页面结束查询数据事件
										OpenPageDataTracer.getInstance()
												.endEvent("页面查询");
										qa_dragview_share_list.reset();
									}

								});
					}

					@Override
					public void onRenderItem(
							ListViewAdapter<QaQuestionListData2> adapter,
							ViewHolder holder,
							final QaQuestionListData2 qaQuestionListData) {

						// Views come from a ViewHolder, so a visibility set here can carry over to
						// a later item drawn into the same row unless a branch below sets it
						// again.
						MyImageView user_img = holder.$myIv(R.id.user_img);
						TextView tv_home_time = holder.$tv(R.id.tv_home_time);
						TextView tv_user_name_title = holder
								.$tv(R.id.tv_user_name_title);
						TextView tv_home_detail = holder
								.$tv(R.id.tv_home_detail);

						LinearLayout ly_qa_home_item_answer = (LinearLayout) holder
								.$(R.id.ly_qa_home_item_answer);
						TextView tv_answer_num = holder
								.$tv(R.id.tv_answer_num);
						ImageView iv_qa_home_tag = holder
								.$iv(R.id.iv_qa_home_tag);
						LinearLayout ly_qa_home_tag = (LinearLayout) holder
								.$(R.id.ly_qa_home_tag);
						LinearLayout ly_qa_home_item_fav = (LinearLayout) holder
								.$(R.id.ly_qa_home_item_fav);

						TextView tv_fav_num = holder.$tv(R.id.tv_fav_num);
						LinearLayout ly_home_like_num = (LinearLayout) holder
								.$(R.id.ly_home_like_num);
						TextView tv_home_like_num = holder
								.$tv(R.id.tv_home_like_num);
						LinearLayout lyout_main = (LinearLayout) holder
								.$(R.id.lyout_main);
						final LinearLayout lyout_last_answer = (LinearLayout) holder
								.$(R.id.ly_show_last_answer_layout);
						// 显示赞的个数的标签
						if (qaQuestionListData.userActionData != null
								&& qaQuestionListData.userActionData.showLikeNumTag) {
							ly_home_like_num.setVisibility(View.VISIBLE);
							tv_home_like_num
									.setText(qaQuestionListData.userActionData.likeNum);
						} else {
							ly_home_like_num.setVisibility(View.GONE);
						}
						// Avatar, name and time come from userActionData. Without it the avatar is
						// cleared and its click listener removed, but the name and time text are
						// not reset.
						if (qaQuestionListData != null
								&& qaQuestionListData.userActionData != null) {
							user_img.setImageByUrl(
									qaQuestionListData.userActionData.userPicUrl,
									true, 0, ScaleType.FIT_XY);

							// 点击用户头像到个人主页
							user_img.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// The click acts only for a non-empty userId, opening base URL
									// + "qaUserCenter/" + userId; for userId "42" the path ends in
									// qaUserCenter/42.
									if (!CheckUtil
											.isEmpty(qaQuestionListData.userActionData.userId)) {
										// 统计事件
										OpenPageDataTracer
												.getInstance()
												.addEvent(
														"头像按钮",
														qaQuestionListData.userActionData.userId);
										String[] s = { "showtopbar",
												"takeovertopbar",
												"hidebottombar", "plusparams" };
										ActivityUtil
												.jumpToWeb(
														Settings.APP_WAP_BASE_URL
																+ "qaUserCenter/"
																+ qaQuestionListData.userActionData.userId,
														"用户信息", s,
														new NameValuePair[0]);
									}
								}
							});

							if (!CheckUtil
									.isEmpty(qaQuestionListData.userActionData.actionName)) {
								// actionName is parsed as HTML, so markup in it is rendered rather
								// than shown as text.
								tv_user_name_title
										.setText(Html
												.fromHtml(qaQuestionListData.userActionData.actionName));
							} else {
								tv_user_name_title.setText("");
							}

							tv_home_time
									.setText(qaQuestionListData.userActionData.actionTime);
						} else {
							user_img.setImageByUrl(null, true, 0, ScaleType.FIT_XY);
							user_img.setOnClickListener(null);
						}

						if (!CheckUtil.isEmpty(qaQuestionListData.detail)) {
							// Newlines become <br> before Html.fromHtml, because HTML treats raw
							// newlines as spaces: "a\nb" becomes "a<br>b" and shows on two lines.
							tv_home_detail
									.setText(Html
											.fromHtml(qaQuestionListData.detail
													.replace("\n", "<br>")));
						} else {
							tv_home_detail.setText("");
						}
						// 回答和回复是的个数
						tv_answer_num.setText(qaQuestionListData.answerNum);

						if (qaQuestionListData != null
								&& qaQuestionListData.tagList != null
								&& qaQuestionListData.tagList.size() != 0) {

							// A reused row may still hold the previous item's tag views, so they
							// are removed before this item's tags are inflated and added.
							if (ly_qa_home_tag.getChildCount() > 0) {
								ly_qa_home_tag.removeAllViews();
							}
							for (int i = 0; i < qaQuestionListData.tagList
									.size(); i++) {
								View tagView = View
										.inflate(
												QAShareActivity.this,
												R.layout.qa_question_detail_label_layout,
												null);

								TextView qa_question_detail_label_tv = (TextView) tagView
										.findViewById(R.id.qa_question_detail_label_tv);
								qa_question_detail_label_tv
										.setText(qaQuestionListData.tagList
												.get(i).name);

								// The loop index is copied to a final local so that each click
								// listener captures its own tag position.
								final int n = i;
								qa_question_detail_label_tv
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												// 添加事件
												OpenPageDataTracer
														.getInstance()
														.addEvent(
																"标签按钮",
																qaQuestionListData.tagList
																		.get(n).uuid);

												Bundle bundle = new Bundle();
												// Opens a new instance of this screen as a tag-6
												// list filtered by the tapped tag's uuid.
												bundle.putInt("TAG", 6);
												bundle.putString(
														"typeId",
														qaQuestionListData.tagList
																.get(n).uuid);
												ActivityUtil
														.jump(QAShareActivity.this,
																QAShareActivity.class,
																0, bundle);

											}
										});
								ly_qa_home_tag.addView(tagView);
							}
							ly_qa_home_tag.setVisibility(View.VISIBLE);
							iv_qa_home_tag.setVisibility(View.VISIBLE);
						} else {
							ly_qa_home_tag.setVisibility(View.GONE);
							iv_qa_home_tag.setVisibility(View.GONE);
						}
						// The counts appear only when showAnswerAndFavTag is set. The answer panel
						// hides when answerNum is empty, and the fav panel hides when favNum is
						// empty or "0": favNum "0" hides it, while "3" shows 3.
						if (qaQuestionListData.showAnswerAndFavTag) {
							ly_qa_home_item_fav.setVisibility(View.VISIBLE);
							ly_qa_home_item_answer.setVisibility(View.VISIBLE);
							if (!CheckUtil.isEmpty(qaQuestionListData.answerNum)) {
								tv_answer_num
										.setText(qaQuestionListData.answerNum);
								tv_answer_num.setVisibility(View.VISIBLE);
							} else {
								ly_qa_home_item_answer.setVisibility(View.GONE);
							}
							String favNum = qaQuestionListData.favNum;
							if (!CheckUtil.isEmpty(favNum) && !"0".equals(favNum)) {
								tv_fav_num.setText(qaQuestionListData.favNum);
								tv_fav_num.setVisibility(View.VISIBLE);
							} else {
								ly_qa_home_item_fav.setVisibility(View.GONE);
							}
						} else {
							ly_qa_home_item_answer.setVisibility(View.GONE);
							ly_qa_home_item_fav.setVisibility(View.GONE);
						}

						// Tag 5 hides the fav panel whatever the item says.
						if (tag == 5) {
							ly_qa_home_item_fav.setVisibility(View.GONE);
						}

						// The last-answer panel needs both the flag and non-null
						// lastAnswerUserActionData. A fresh child view is inflated on each render
						// and replaces any child left from the row's previous item.
						if (qaQuestionListData != null
								&& qaQuestionListData.showLastAnswerPanelTag) {// 判断是否显示最后回答的布局和数据
							if (qaQuestionListData.lastAnswerUserActionData != null) {// 是否有最后回答的内容并且显示
								lyout_last_answer.setVisibility(View.VISIBLE);
								final QaUserActionData lastAnswerUserActionData = qaQuestionListData.lastAnswerUserActionData;

								View lastAnswerView = mInflater
										.inflate(
												R.layout.qa_home_list_item_last_answer,
												null);

								MyImageView last_answer_user_img = (MyImageView) lastAnswerView
										.findViewById(R.id.last_answer_user_img);
								TextView tv_last_answer_user_name_title = (TextView) lastAnswerView
										.findViewById(R.id.tv_last_answer_user_name_title);
								TextView tv_last_answer_home_time = (TextView) lastAnswerView
										.findViewById(R.id.tv_last_answer_home_time);
								TextView tv_last_answer_home_like_num = (TextView) lastAnswerView
										.findViewById(R.id.tv_last_answer_home_like_num);
								TextView tv_last_answer_home_detail = (TextView) lastAnswerView
										.findViewById(R.id.tv_last_answer_home_detail);

								// 给控件赋值
								last_answer_user_img.setImageByUrl(
										lastAnswerUserActionData.userPicUrl,
										true, 0, ScaleType.FIT_XY);

								if (!CheckUtil
										.isEmpty(lastAnswerUserActionData.actionName)) {
									tv_last_answer_user_name_title
											.setText(Html
													.fromHtml(lastAnswerUserActionData.actionName));
								}
								if (!CheckUtil
										.isEmpty(lastAnswerUserActionData.actionTime)) {
									tv_last_answer_home_time
											.setText(lastAnswerUserActionData.actionTime);
								}
								// The like-count view is hidden only when showLikeNumTag is true
								// and likeNum is empty; otherwise it keeps its layout state.
								if (lastAnswerUserActionData.showLikeNumTag) {// 是否显示赞的个数
									if (!CheckUtil
											.isEmpty(lastAnswerUserActionData.likeNum)) {
										tv_last_answer_home_like_num
												.setText(lastAnswerUserActionData.likeNum);
									} else {
										tv_last_answer_home_like_num
												.setVisibility(View.GONE);
									}
								}
								if (!CheckUtil
										.isEmpty(qaQuestionListData.lastAnswerDetail)) {
									// Same newline-to-break conversion as the main detail, using
									// "<br/>".
									tv_last_answer_home_detail
											.setText(Html
													.fromHtml(qaQuestionListData.lastAnswerDetail
															.replace("\n",
																	"<br/>")));
								}

								if (lyout_last_answer.getChildCount() > 0) {
									lyout_last_answer.removeAllViews();
								}
								lyout_last_answer.addView(lastAnswerView);

								// 让最新的回答布局支持点击事件：
								lyout_last_answer
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												/* 统计最后答案页面跳转事件 */
												OpenPageDataTracer.getInstance()
														.addEvent("最后答案跳转", "");
												Bundle bundle = new Bundle();
												bundle.putString("questionId",
														qaQuestionListData.questionId);
												bundle.putString("keywords",
														"");
												bundle.putString("answerId",
														qaQuestionListData.lastAnswerId);

												// 进入问题详情页面
												ActivityUtil
														.jump(QAShareActivity.this,
																QaQusetionDetailActivity.class,
																0, bundle);
											}
										});
							} else {
								lyout_last_answer.setVisibility(View.GONE);
							}
						} else {
							// 不显示最新回答
							lyout_last_answer.setVisibility(View.GONE);
						}

						// Tapping the row opens the question detail, passing the current tag,
						// keywords and the item's answerId. The tracer event joins the ids with
						// ";": questionId "12" and answerId "34" give "12;34".
						lyout_main.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// 添加点击列表条目的时候的事件
								OpenPageDataTracer.getInstance().addEvent(
										"选择行",
										qaQuestionListData.questionId + ";"
												+ qaQuestionListData.answerId);
								Bundle bundle = new Bundle();
								bundle.putInt("TAG", tag);
								bundle.putString("questionId",
										qaQuestionListData.questionId);
								bundle.putString("keywords", keywords);
								bundle.putString("answerId",
										qaQuestionListData.answerId);
								ActivityUtil.jump(QAShareActivity.this,
										QaQusetionDetailActivity.class, 0,
										bundle);
							}
						});

					}
				});
		// The adapter is configured and bound to the list view only after its callbacks are
		// defined; the page requests come from onLoadPage above.
		adapter.setExistPage(true);
		adapter.setmCtx(this);
		adapter.setListView(qa_share_list_view);

		// Set again on each reload, replacing the previous listener.
		qa_share_list_view.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// arg1 is the first visible item position, so the back-to-top image appears once
				// position 21 is at the top and hides again at 20 or below.
				if (arg1 > 20) {
					toTopimage.setVisibility(View.VISIBLE);
				} else {
					toTopimage.setVisibility(View.GONE);
				}
			}
		});

	}

}
