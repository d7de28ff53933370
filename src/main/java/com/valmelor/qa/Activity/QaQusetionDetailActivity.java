/*
 * Shows one question from a Q&A service: its tags, HTML description, optional clue text and answer
 * list. It lets the user follow the question, thank an answer or mark it unhelpful, and post an
 * answer. A share panel also offers reporting, closing and anonymity switching. onCreate reads the
 * ids from the launching extras, builds views in initComponent and calls executeGetQusetionDetail;
 * its success stores the response DTO and calls setView to fill the header and bind
 * QaAnswerAdapter. Most actions post a request, then either refetch the whole detail or patch the
 * shared DTO and the affected views in place. Returning with result 1000 or 2000 triggers a
 * refetch in onResume, and leaving reports 888 or 777 to the caller.
 */
package com.valmelor.qa.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.activity.resandfood.RecommendRestaurantGalleryActivity;
import com.fg114.main.app.activity.usercenter.ShareToWeiXinActivity;
import com.fg114.main.app.activity.usercenter.ShareToWeiboActivity;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaAnswerData2;
import com.fg114.main.service.dto.QaAnswerRecomData2;
import com.fg114.main.service.dto.QaQuestionInfo2DTO;
import com.fg114.main.service.dto.QaTagData;
import com.fg114.main.service.dto.QaUserActionData;
import com.fg114.main.service.dto.RestRecomPicData;
import com.fg114.main.service.dto.ShareInfoData;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.http.ServiceRequest.API;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.CommonTask.TaskListener;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.JsonUtils;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.URLExecutor;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Android lifecycle order matters here. onCreate builds views and starts the first fetch,
 * onActivityResult runs before onResume when a child screen returns, and onResume acts on the flag
 * onActivityResult set. Every view field below is assigned in initComponent, so any code that runs
 * before it would find them null.
 */
public class QaQusetionDetailActivity extends MainFrameActivity {

	private Drawable updraw;
	private Drawable downdraw;
	/**
	 * Mode value copied from the "TAG" extra. Only 5 is tested in this class: it turns the option
	 * button into a login button and greys out and disables the answer and follow controls. The
	 * same value is forwarded to QaAnswerDetailActivity when a row is tapped.
	 */
	private int tag;
	private LayoutInflater mInflater;
	private View contextView;
	private View headview;
	private ListView qaAnswerlv;
	private WebView qa_question_detail_questionDetail;
	private TextView qa_question_detail_view_more;
	private ImageView qa_question_detail_xuxian;
	private TextView qa_question_detail_questionThread;
	private LinearLayout qa_no_answer_hint;
	private List<QaAnswerData2> QaAnswerDataList;

	private QaAnswerAdapter adapter;

	private TextView qa_question_detail_questionTitle;
	/**
	 * Each id defaults to an empty string and keeps it when the extra is absent, so the detail
	 * request always sends all three keys.
	 */
	private String questionId = "";
	private String keywords = "";
	private String answerId = "";
	/**
	 * Tracks whether the clue text under the "view more" toggle is currently expanded; starts
	 * collapsed, and each tap flips it.
	 */
	private boolean isopen = false;

	private TextView qa_question_detail_focus_tv;
	private ImageView qa_question_detail_focus_iv;
	private TextView qa_question_detail_recommended_tv;
	private ImageView qa_question_detail_recommended_iv;
	private LinearLayout qa_question_detail_recommended_layout;
	private LinearLayout qa_question_detail_focus_layout;
	/**
	 * Latest detail response, shared by setView, the click listeners, the share panel and the
	 * follow handlers. The follow handlers mutate favTag and favNum on it directly rather than
	 * refetching.
	 */
	private QaQuestionInfo2DTO qaQusetionInfoDto;
	private List<QaTagData> tagList = new ArrayList<QaTagData>();
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout qa_question_detail_label_layout;
	private LinearLayout qa_question_detail_label;
	/**
	 * Share texts and URLs from the latest response; the make* and get* helpers return "" while it
	 * is null, before the first successful fetch.
	 */
	private ShareInfoData shareInfoDto = null;
	private PopupWindow sharePanelDialog;
	private LinearLayout share_weixin_layout;
	private LinearLayout share_friend_layout;
	private LinearLayout share_sina_weibo_layout;
	private LinearLayout share_email_layout;
	private LinearLayout share_message_layout;
	private LinearLayout share_tengxun_weibo_layout;
	private Button btn_start_anonymous; // 启动匿名、停止匿名
	private Button btn_end_question; // 结束问题
	private Button btn_report; // 举报问题
	private Button btn_share_cancel;
	private boolean hasLogined;// 是否登录
	/**
	 * Set true by onActivityResult for result codes 1000 and 2000. It is read in the following
	 * onResume to trigger a refetch, and cleared only when that refetch succeeds.
	 */
	private boolean resultback = false;// 返回本页时是否需要刷新
	/**
	 * Chooses result 888 on leaving. It is recomputed in every onResume: true only when that
	 * resume triggered a refetch.
	 */
	private boolean isfresh = false; // 是否需要返回刷新
	/**
	 * Set once the anonymity button is pressed and never cleared. Because it is checked after
	 * isfresh when leaving, result 777 overrides 888 when both are true.
	 */
	private boolean ischange = false; // 匿名状态是否已改变
	/**
	 * Main-thread handler that draws one follow or unfollow animation frame per message, indexed
	 * by msg.what.
	 */
	private Handler handleranimation;
	private GuanZhunThread gunzhunThread = new GuanZhunThread();
	/**
	 * Picks which frame array the handler draws from: true for the follow frames, false for the
	 * unfollow frames. Read when each message is handled, not when the thread starts.
	 */
	private boolean isguanzhu;
	// 取消关注动画帧数组
	private int[] cancel_guanzhu_animation_img = {
			R.drawable.qa_detail_dislike_00, R.drawable.qa_detail_dislike_01,
			R.drawable.qa_detail_dislike_02, R.drawable.qa_detail_dislike_03,
			R.drawable.qa_detail_dislike_04, R.drawable.qa_detail_dislike_05,
			R.drawable.qa_detail_dislike_06, R.drawable.qa_detail_dislike_07,
			R.drawable.qa_detail_dislike_08, R.drawable.qa_detail_dislike_09,
			R.drawable.qa_detail_dislike_10, R.drawable.qa_detail_dislike_11,
			R.drawable.qa_detail_dislike_12, R.drawable.qa_detail_dislike_13,
			R.drawable.qa_detail_dislike_14, R.drawable.qa_detail_dislike_15,
			R.drawable.qa_detail_dislike_16, R.drawable.qa_detail_dislike_17,
			R.drawable.qa_detail_dislike_18, R.drawable.qa_detail_dislike_19,
			R.drawable.qa_detail_dislike_20, R.drawable.qa_detail_dislike_21,
			R.drawable.qa_detail_dislike_22, R.drawable.qa_detail_dislike_23,
			R.drawable.qa_detail_dislike_24, R.drawable.qa_detail_dislike_25 };

	// 关注动画帧数组
	private int[] guanzhu_animation_img = { R.drawable.qa_detail_like_00,
			R.drawable.qa_detail_like_01, R.drawable.qa_detail_like_02,
			R.drawable.qa_detail_like_03, R.drawable.qa_detail_like_04,
			R.drawable.qa_detail_like_05, R.drawable.qa_detail_like_06,
			R.drawable.qa_detail_like_07, R.drawable.qa_detail_like_08,
			R.drawable.qa_detail_like_09, R.drawable.qa_detail_like_10,
			R.drawable.qa_detail_like_11, R.drawable.qa_detail_like_12,
			R.drawable.qa_detail_like_13, R.drawable.qa_detail_like_14,
			R.drawable.qa_detail_like_15, R.drawable.qa_detail_like_16,
			R.drawable.qa_detail_like_17, R.drawable.qa_detail_like_18,
			R.drawable.qa_detail_like_19, R.drawable.qa_detail_like_20,
			R.drawable.qa_detail_like_21, R.drawable.qa_detail_like_22,
			R.drawable.qa_detail_like_23, R.drawable.qa_detail_like_24,
			R.drawable.qa_detail_like_25 };

	/**
	 * Without extras there is nothing to load, so the page shows a toast and finishes before any
	 * view is built. Otherwise it reads up to four extras, records the page visit keyed
	 * "questionId-answerId", builds views and requests the detail.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			DialogUtil.showToast(ContextUtil.getContext(), "数据请求异常");
			this.finish();
			return;
		}
		// Each key is read only if present, so missing extras leave the field defaults in place
		// rather than overwriting them with null or 0.
		if (bundle.containsKey("TAG")) {
			tag = bundle.getInt("TAG");
		}
		if (bundle.containsKey("questionId")) {
			questionId = bundle.getString("questionId");
		}
		if (bundle.containsKey("keywords")) {
			keywords = bundle.getString("keywords");
		}
		if (bundle.containsKey("answerId")) {
			answerId = bundle.getString("answerId");
		}

		OpenPageDataTracer.getInstance().enterPage("问题详情",
				questionId + "-" + answerId);

		initComponent();
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		// When offline it opens the error screen and disables the option button, but still falls
		// through to the detail request below. That request's error callback then shows its own
		// toast.
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(QaQusetionDetailActivity.this, ShowErrorActivity.class, 0, bund);
			getBtnOption().setClickable(false);
		}
		executeGetQusetionDetail();
		// Created after the first request is issued. It is only used by follow and unfollow
		// successes, which need a user tap after setView has run.
		handleranimation = new Handler() {
			public void handleMessage(Message msg) {
				if (isguanzhu) {
					qa_question_detail_focus_iv
							.setImageResource(guanzhu_animation_img[msg.what]);
				} else {
					qa_question_detail_focus_iv
							.setImageResource(cancel_guanzhu_animation_img[msg.what]);
				}
			}
		};
	}

	/**
	 * Records a new page visit under the same "questionId-answerId" key each time the activity
	 * comes back from the stopped state.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		OpenPageDataTracer.getInstance().enterPage("问题详情",
				questionId + "-" + answerId);
	}

	// 初始化控件
	private void initComponent() {
		// Sets up the title bar buttons, inflates the page and the list header, looks up every
		// header view into the fields, and attaches the page to the frame layout. The header is
		// only attached to the list later, in setView.
		getBtnGoBack().setText(R.string.text_button_back);
		getBtnGoBack().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("返回按钮");
				// Both checks run in sequence, so when isfresh and ischange are both true the
				// second setResult wins and the caller sees 777. onKeyDown repeats this same logic
				// for the hardware back key.
				if (isfresh) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					setResult(888, intent);
				}
				if (ischange) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					setResult(777, intent);
				}
				QaQusetionDetailActivity.this.finish();
			}
		});
		getBtnOption().setVisibility(View.VISIBLE);
		// In mode 5 the option button reads as a login button and opens UserLoginActivity. In
		// every other mode it shows a share icon and opens the share panel.
		if (tag == 5) {
			getBtnOption().setText("登录");
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.qa_share);
			getBtnOption().setBackgroundDrawable(drawable);
		}
		getBtnOption().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				if (tag == 5) {
					ActivityUtil.jump(QaQusetionDetailActivity.this,
							UserLoginActivity.class, 0, new Bundle());
				} else {
					createSharePanel(QaQusetionDetailActivity.this);
				}
			}
		});

		// contextView holds the list and fills the frame's main layout. headview holds the
		// question header and is only attached to the list inside setView.
		mInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		contextView = mInflater.inflate(R.layout.qa_question_detail_layout,
				null);
		headview = mInflater.inflate(R.layout.qa_question_detail_headview, null);
		horizontalScrollView = (HorizontalScrollView) headview
				.findViewById(R.id.qa_question_detail_scroll_label);
		qa_question_detail_label_layout = (LinearLayout) headview
				.findViewById(R.id.qa_question_detail_label_layout);
		qa_question_detail_label = (LinearLayout) headview
				.findViewById(R.id.qa_question_detail_label);
		qa_question_detail_questionTitle = (TextView) headview
				.findViewById(R.id.qa_question_detail_questionTitle);
		qa_question_detail_questionDetail = (WebView) headview
				.findViewById(R.id.qa_question_detail_questionDetail);
		qa_question_detail_view_more = (TextView) headview
				.findViewById(R.id.qa_question_detail_view_more);
		qa_question_detail_xuxian = (ImageView) headview
				.findViewById(R.id.qa_question_detail_xuxian);
		updraw = getResources().getDrawable(R.drawable.new_feature_uparrow);
		downdraw = getResources().getDrawable(R.drawable.new_feature_downarrow);
		qa_question_detail_questionThread = (TextView) headview
				.findViewById(R.id.qa_question_detail_questionThread);
		qa_no_answer_hint = (LinearLayout) headview
				.findViewById(R.id.qa_no_answer_hint);
		qaAnswerlv = (ListView) contextView
				.findViewById(R.id.qa_question_detail_lv);
		qa_question_detail_recommended_layout = (LinearLayout) headview
				.findViewById(R.id.qa_question_detail_recommended_layout);
		qa_question_detail_recommended_iv = (ImageView) headview
				.findViewById(R.id.qa_question_detail_recommended_iv);
		qa_question_detail_recommended_tv = (TextView) headview
				.findViewById(R.id.qa_question_detail_recommended_tv);
		qa_question_detail_focus_layout = (LinearLayout) headview
				.findViewById(R.id.qa_question_detail_focus_layout);
		qa_question_detail_focus_iv = (ImageView) headview
				.findViewById(R.id.qa_question_detail_focus_iv);
		qa_question_detail_focus_tv = (TextView) headview
				.findViewById(R.id.qa_question_detail_focus_tv);
		getMainLayout().addView(contextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Refreshes the login state each time the page is shown, because the share panel's anonymity
	 * and close buttons check hasLogined when tapped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("问题详情");
		hasLogined = SessionManager.getInstance().isRealUserLogin(this);
		// Example: the answer screen finishes with result 2000, onActivityResult sets resultback,
		// and this resume refetches and sets isfresh so leaving later reports 888. Any plain
		// resume resets isfresh to false.
		if (resultback) {
			executeGetQusetionDetail();
			isfresh = true;
		} else {
			isfresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("问题详情");
	}

	/**
	 * Posts questionId, answerId and keywords to the question-info API. On success it replaces the
	 * shared DTO, redraws everything through setView and clears resultback; on failure it only
	 * shows the server message, leaving the current views as they were.
	 */
	private void executeGetQusetionDetail() {
		ServiceRequest request = new ServiceRequest(
				API.getQaQuestionInfo2);
		request.addData("questionId", questionId);
		request.addData("answerId", answerId);
		request.addData("keywords", keywords);
		OpenPageDataTracer.getInstance().addEvent("页面查询");
		CommonTask.request(request, "正在查询",
				new TaskListener<QaQuestionInfo2DTO>() {
					protected void onSuccess(QaQuestionInfo2DTO dto) {
						OpenPageDataTracer.getInstance().endEvent("页面查询");
						qaQusetionInfoDto = dto;
						setView();
						resultback = false;
					}

					protected void onError(int code, String message) {
						OpenPageDataTracer.getInstance().endEvent("页面查询");
						DialogUtil.showToast(ContextUtil.getContext(),
								message);

					}
				});
	}

	// 填充数据
	@SuppressLint("SetJavaScriptEnabled")
	private void setView() {
		// Fills the header from qaQusetionInfoDto and rebuilds the adapter. It runs after every
		// successful fetch, so each block must first clear what an earlier run added, as the tag
		// row does.
		if (qaQusetionInfoDto != null) {

			headview.setBackgroundColor(getResources().getColor(
					R.color.background_color_white));
			// The same headview instance is added, removed and added again on every call to
			// setView.
			qaAnswerlv.addHeaderView(headview, null, true);
			qaAnswerlv.removeHeaderView(headview);
			qaAnswerlv.addHeaderView(headview, null, true);

			// Clears the old tag list before replacing the reference. The tag views are then
			// removed and rebuilt one per QaTagData through addTagData.
			if (tagList != null) {
				tagList.clear();
			}
			tagList = qaQusetionInfoDto.tagList;
			if (qa_question_detail_label_layout.getChildCount() > 0) {
				qa_question_detail_label_layout.removeAllViews();
			}
			// With no tags both the scroll row and its label are hidden. Nothing here sets them
			// visible again, so a later fetch that does return tags fills a hidden row.
			if (tagList != null && tagList.size() > 0) {
				for (int i = 0; i < tagList.size(); i++) {
					addTagData(tagList.get(i));
				}
			} else {
				horizontalScrollView.setVisibility(View.GONE);
				qa_question_detail_label.setVisibility(View.GONE);
			}
			if (!CheckUtil.isEmpty(qaQusetionInfoDto.questionTitle)) {
				qa_question_detail_questionTitle
						.setText(qaQusetionInfoDto.questionTitle);
			}
			// The description is rendered as HTML in a WebView with an empty base URL; an empty
			// description hides the WebView.
			if (!CheckUtil.isEmpty(qaQusetionInfoDto.questionDetail)) {
				String mimeType = "text/html";
				String encoding = "utf-8";
				// Newlines are turned into <br> tags so the server's line breaks survive HTML
				// rendering.
				String html = qaQusetionInfoDto.questionDetail.replace("\n",
						"<br>").replace("\r\n", "<br>");
				qa_question_detail_questionDetail.loadDataWithBaseURL("", html,
						mimeType, encoding, "");

				// WebView支持JavaScript调用
				WebSettings webSettings = qa_question_detail_questionDetail
						.getSettings();
				// JavaScript is enabled and the layout is forced to a single column so the
				// description wraps to the header width.
				webSettings.setJavaScriptEnabled(true);
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// Every link clicked inside the description is handed to URLExecutor with this
				// activity. Its return value tells the WebView whether the link was handled, so
				// handled links do not load inside the header.
				qa_question_detail_questionDetail.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								OpenPageDataTracer.getInstance().endEvent("富文本@按钮/ 富文本大图按钮");
								return URLExecutor.execute(url, QaQusetionDetailActivity.this, 0);
							}
						});
				qa_question_detail_questionDetail
						.setVisibility(View.VISIBLE);
			} else {
				qa_question_detail_questionDetail.setVisibility(View.GONE);
			}
			// Clue text has its CRLF pairs converted to <br> and is rendered with Html.fromHtml.
			// When it is empty, the expand toggle and the dashed divider are hidden instead.
			if (!CheckUtil.isEmpty(qaQusetionInfoDto.questionThread)) {
				String s = qaQusetionInfoDto.questionThread.replace("\r\n",
						"<br>");
				qa_question_detail_questionThread.setText(Html.fromHtml(s));
			} else {
				qa_question_detail_view_more.setVisibility(View.GONE);
				qa_question_detail_xuxian.setVisibility(View.GONE);
			}
			// Only a non-empty pageTitle replaces the title bar text; otherwise the previous title
			// stays.
			if (!CheckUtil.isEmpty(qaQusetionInfoDto.pageTitle)) {
				getTvTitle().setText(qaQusetionInfoDto.pageTitle);
			}
			QaAnswerDataList = qaQusetionInfoDto.answerList;
			// Toggles the clue text. With isopen false, a tap shows the text and swaps in the up
			// arrow; the next tap hides it and shows the down arrow. The 500 ms guard stops a
			// double tap from undoing itself.
			qa_question_detail_view_more
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OpenPageDataTracer.getInstance().addEvent(
									"查看TA提供的线索按钮");
							ViewUtils.preventViewMultipleClick(
									v, 500);
							if (isopen) {
								qa_question_detail_questionThread
										.setVisibility(View.GONE);
								qa_question_detail_view_more
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, downdraw, null);
								isopen = !isopen;
							} else {
								qa_question_detail_questionThread
										.setVisibility(View.VISIBLE);
								qa_question_detail_view_more
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, updraw, null);
								isopen = !isopen;
							}
						}
					});
			// Only when answerBtnEnableTag is set does tapping the answer area open
			// QARecommandRestaurantSubmitActivity2 with questionId, threadAnswer 2 and, when
			// present, the clue text as keywords. Otherwise no listener is attached and the area
			// is drawn in its not-replyable colours.
			if (qaQusetionInfoDto.answerBtnEnableTag) {
				qa_question_detail_recommended_layout
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								OpenPageDataTracer.getInstance().addEvent(
										"我来回答按钮");
								Bundle bundle = new Bundle();
								bundle.putString("questionId", questionId);
								bundle.putInt("threadAnswer", 2);
								if (!CheckUtil
										.isEmpty(qaQusetionInfoDto.questionThread)) {
									bundle.putString("keywords",
											qaQusetionInfoDto.questionThread);
								}

								ActivityUtil
										.jump(QaQusetionDetailActivity.this,
												QARecommandRestaurantSubmitActivity2.class,
												0, bundle);
							}
						});
			} else {
				qa_question_detail_recommended_tv.setTextColor(getResources()
						.getColor(R.color.qa_text_not_reply));
				qa_question_detail_recommended_iv
						.setBackgroundResource(R.drawable.qa_not_reply_bg);
			}
			// A followed question starts on frame 00 of the unfollow sequence, the same frame the
			// unfollow animation begins from. An unfollowed question keeps the layout's default
			// image.
			if (qaQusetionInfoDto.favTag) {
				qa_question_detail_focus_iv
						.setImageResource(R.drawable.qa_detail_dislike_00);
			}
			// The count is appended only when positive. For example, favNum 4 shows the label
			// followed by 4, while 0 or a negative value shows the bare label.
			if (qaQusetionInfoDto.favNum <= 0) {
				qa_question_detail_focus_tv.setText("关注问题 ");
			} else {
				qa_question_detail_focus_tv.setText("关注问题 "
						+ qaQusetionInfoDto.favNum);
			}
			// Chooses follow or unfollow from the DTO's favTag at tap time. The follow handlers
			// flip favTag on success, so the next tap takes the other branch.
			qa_question_detail_focus_layout
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ViewUtils.preventViewMultipleClick(
									v, 1000);
							if (!qaQusetionInfoDto.favTag) {
								OpenPageDataTracer.getInstance().addEvent(
										"关注按钮");
								executeQaFavQuestion();
							} else {
								OpenPageDataTracer.getInstance().addEvent(
										"取消关注按钮");
								executeQaCancelFavQuestion();
							}

						}
					});
		}
		// The empty-answers hint is shown for a null or empty answerList and hidden otherwise.
		if ((qaQusetionInfoDto.answerList != null)
				&& (qaQusetionInfoDto.answerList.size() > 0)) {
			qa_no_answer_hint.setVisibility(View.GONE);
		} else {
			qa_no_answer_hint.setVisibility(View.VISIBLE);
		}
		// A fresh adapter is built on every fetch, so list rows always bind the newest answer
		// objects and stale like states are dropped.
		adapter = new QaAnswerAdapter(this, qaQusetionInfoDto.answerList);
		qaAnswerlv.setAdapter(adapter);
		shareInfoDto = qaQusetionInfoDto.shareInfo;

		// This block must stay after the listeners are attached above. setOnClickListener makes a
		// view clickable again, so disabling clicks any earlier would be undone.
		if (tag == 5) {
			qa_question_detail_recommended_layout.setClickable(false);
			qa_question_detail_focus_layout.setClickable(false);
			qa_question_detail_recommended_iv
					.setImageDrawable(getResources().getDrawable(
							R.drawable.qa_reply_bg_off));
			qa_question_detail_recommended_tv.setTextColor(getResources()
					.getColor(R.color.qa_text_color_light_gray_2));
			qa_question_detail_focus_iv.setImageDrawable(getResources()
					.getDrawable(R.drawable.qa_detail_like_off));
			qa_question_detail_focus_tv.setTextColor(getResources().getColor(
					R.color.qa_text_color_light_gray_2));
		}

	}

	/**
	 * Inflates one tag chip and appends it to the tag row. A tap opens QAShareActivity with TAG 6
	 * and the tag's uuid as typeId.
	 */
	private void addTagData(final QaTagData tagData) {
		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.qa_question_detail_label_layout, null);
		TextView tv_label = (TextView) item
				.findViewById(R.id.qa_question_detail_label_tv);
		tv_label.setText(tagData.name);
		tv_label.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("标签按钮", tagData.uuid);
				Bundle bundle = new Bundle();
				bundle.putInt("TAG", 6);
				bundle.putString("typeId", tagData.uuid);
				ActivityUtil.jump(QaQusetionDetailActivity.this,
						QAShareActivity.class, 0, bundle);

			}
		});
		qa_question_detail_label_layout.addView(item);
	}

	/**
	 * Drives a 26-frame animation. It sends messages with what 0 to 25 to handleranimation,
	 * sleeping 30 ms between them, so a full run takes about 780 ms. Both frame arrays hold 26
	 * entries, so every index it sends is valid.
	 */
	private class GuanZhunThread implements Runnable {
		public void run() {
			for (int i = 0; i < 26; i++) {
				Message message = new Message();
				message.what = i;
				handleranimation.sendMessage(message);
				try {
					Thread.sleep(30);
					if (i == 26)
						Thread.currentThread().interrupt();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Binds QaAnswerData2 items to list rows. It reuses recycled rows through ViewHolder, rebuilds
	 * each row's recommendation block, and routes thank and unhelpful taps to the activity's
	 * request methods.
	 */
	public class QaAnswerAdapter extends BaseAdapter {

		private static final String TAG = "QaAnswerAdapter";
		private static final boolean DEBUG = false;
		public List<QaAnswerData2> answerList = new ArrayList<QaAnswerData2>();
		private Context context;
		private LayoutInflater mInflater = null;

		/**
		 * Leaves answerList null, which getCount reports as zero rows until setList supplies data.
		 */
		public QaAnswerAdapter(Context c) {
			this(c, null);
		}

		public QaAnswerAdapter(Context c, List<QaAnswerData2> list) {
			context = c;
			answerList = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returns 0 for a null list, so the ListView shows no rows instead of failing.
		 */
		public int getCount() {
			return (answerList != null ? answerList.size() : 0);
		}

		/**
		 * Indexes the list directly; it is only valid for positions below getCount.
		 */
		public Object getItem(int position) {
			return answerList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * New rows are inflated and their subviews cached in a ViewHolder. Recycled rows get their
		 * holder back from the view tag, which is set at the end of this method. Every field is
		 * then rebound, because a recycled row still shows the previous answer's state.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder;
			// The holder is created here but attached to the view only at the end of getView. A
			// recycled view must have passed through that final setTag, or getTag returns null.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context,
						R.layout.qa_question_detail_list_view_item_layout, null);
				holder.item_layout = (LinearLayout) view
						.findViewById(R.id.qa_question_detail_item_layout);
				holder.tvActionName = (TextView) view
						.findViewById(R.id.qa_question_detail_name_tv);
				holder.qa_my_question_detail_user_image = (MyImageView) view
						.findViewById(R.id.qa_my_question_detail_user_image);
				holder.tvactionTime = (TextView) view
						.findViewById(R.id.qa_question_detail_time_tv);
				holder.item_line = view
						.findViewById(R.id.qa_question_detail_item_line);
				holder.ivLikebg = (ImageView) view
						.findViewById(R.id.qa_question_detail_like_iv);
				holder.likeNum = (TextView) view
						.findViewById(R.id.qa_question_detail_like_num_tv);
				holder.adopt_tv = (TextView) view
						.findViewById(R.id.qa_question_detail_adopt_tv);
				holder.thank_layout = (LinearLayout) view
						.findViewById(R.id.qa_question_detail_thank_layout);
				holder.thank_iv = (ImageView) view
						.findViewById(R.id.qa_question_detail_thank_iv);
				holder.tvThank = (TextView) view
						.findViewById(R.id.qa_question_detail_thank_tv);
				holder.no_help_layout = (LinearLayout) view
						.findViewById(R.id.qa_question_detail_no_help_layout);
				holder.no_help_iv = (ImageView) view
						.findViewById(R.id.qa_question_detail_no_help_iv);
				holder.tvNohelp = (TextView) view
						.findViewById(R.id.qa_question_detail_no_help_tv);
				holder.tvCollapse = (TextView) view
						.findViewById(R.id.qa_question_detail_collapse_tv);
				holder.collapse_layout = (LinearLayout) view
						.findViewById(R.id.qa_question_detail_collapse_layout);
				holder.rest_layout = (LinearLayout) view
						.findViewById(R.id.qa_question_detail_rest_layout);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Items and their userActionData are dereferenced without a null check, so each answer
			// must carry a userActionData object.
			final QaAnswerData2 qaAnswerdata = answerList.get(position);
			final QaUserActionData userActionData = qaAnswerdata.userActionData;
			// The badge appears only when showBadgeIconTag is set, using the server's title and an
			// optional colour string. Color.parseColor throws IllegalArgumentException for a
			// string it cannot parse. Otherwise the badge is INVISIBLE rather than GONE, so it
			// keeps its space in the row.
			if (qaAnswerdata.showBadgeIconTag) {
				holder.adopt_tv.setVisibility(View.VISIBLE);
				holder.adopt_tv.setText(qaAnswerdata.badgeIconTitle);
				if (!CheckUtil.isEmpty(qaAnswerdata.badgeIconColor)) {
					holder.adopt_tv.setBackgroundColor(Color
							.parseColor(qaAnswerdata.badgeIconColor));
				}
			} else {
				holder.adopt_tv.setVisibility(View.INVISIBLE);
			}

			// Tapping the avatar opens the user's web page only when userId is non-empty. The URL
			// is Settings.APP_WAP_BASE_URL plus "qaUserCenter/" plus the id, and it is shown with
			// four display flags and no extra parameters.
			holder.qa_my_question_detail_user_image.setImageByUrl(
					userActionData.userPicUrl, true, 0, ImageView.ScaleType.FIT_XY);
			holder.qa_my_question_detail_user_image
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ViewUtils.preventViewMultipleClick(
									v, 1000);
							if (!CheckUtil.isEmpty(userActionData.userId)) {
								String[] showtag = {
										"showtopbar",
										"takeovertopbar",
										"hidebottombar",
										"plusparams" };
								ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL
										+ "qaUserCenter/"
										+ userActionData.userId, "用户信息",
										showtag, new NameValuePair[0]);
							}
						}
					});
			if (!CheckUtil.isEmpty(userActionData.actionName)) {
				holder.tvActionName.setText(Html
						.fromHtml(userActionData.actionName));
			}
			if (!CheckUtil.isEmpty(userActionData.actionTime)) {
				holder.tvactionTime.setText(userActionData.actionTime);
			}
			// The separator line and the like count are shown or hidden together, following
			// showLikeNumTag.
			if (userActionData.showLikeNumTag) {
				holder.item_line.setVisibility(View.VISIBLE);
				holder.likeNum.setVisibility(View.VISIBLE);
				holder.likeNum.setText(userActionData.likeNum + "");
			} else {
				holder.item_line.setVisibility(View.GONE);
				holder.likeNum.setVisibility(View.GONE);
			}
			holder.item_layout.setTag(holder);
			holder.tvCollapse.setVisibility(View.GONE);
			holder.collapse_layout.setVisibility(View.VISIBLE);

			// Recycled rows still hold the previous answer's recommendation views, so they are
			// removed before new ones are added.
			List<QaAnswerRecomData2> recomList = qaAnswerdata.recomList;
			if (holder.rest_layout.getChildCount() > 0) {
				holder.rest_layout.removeAllViews();
			}
			// Only the last recommendation hides its bottom separator. With three items the first
			// two keep it and the third hides it; a single item also hides it.
			if ((recomList != null) && (recomList.size() > 0)) {
				for (int i = 0; i < recomList.size(); i++) {
					if (recomList.size() == 1) {
						addRecomView(recomList.get(i), holder.rest_layout, true);
					} else {
						if (i == recomList.size() - 1) {
							addRecomView(recomList.get(i), holder.rest_layout,
									true);
						} else {
							addRecomView(recomList.get(i), holder.rest_layout,
									false);
						}
					}

				}
			}

			// Hands the tapped answer object to QaAnswerDetailActivity through its static setter
			// before jumping there, forwarding the page mode as TAG.
			holder.item_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ViewUtils.preventViewMultipleClick(v,
							1000);
					QaAnswerDetailActivity.setAnswerDTO(qaAnswerdata);
					Bundle bundle = new Bundle();
					bundle.putInt("TAG", tag);
					ActivityUtil.jump(QaQusetionDetailActivity.this,
							QaAnswerDetailActivity.class, 0, bundle);
				}
			});
			// The holder is stored on both action layouts so their listeners can find the row's
			// own views through v.getTag() when tapped.
			holder.thank_layout.setTag(holder);
			holder.no_help_layout.setTag(holder);
			// The thank label shows the count only when likeNum is above zero. The icon shows the
			// pressed state when likedTag is set.
			if (qaAnswerdata.likeNum > 0) {
				holder.tvThank.setText("感谢" + qaAnswerdata.likeNum);
			} else {
				holder.tvThank.setText("感谢");
			}
			if (qaAnswerdata.likedTag) {
				holder.thank_iv.setImageResource(R.drawable.qa_thank_click);
			} else {
				holder.thank_iv.setImageResource(R.drawable.qa_thank_bg);
			}
			holder.thank_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ViewUtils.preventViewMultipleClick(v,
							3000);
					ViewHolder clickedHolder = (ViewHolder) v
							.getTag();
					// An answer already thanked ignores further taps, and a 3-second guard blocks
					// repeat taps. Success updates both the data and the passed views. That
					// includes undoing an earlier unhelpful mark, so the two states never hold
					// together.
					if (clickedHolder != null && !qaAnswerdata.likedTag) {
						executeQaLikeAnswer(qaAnswerdata, clickedHolder.tvThank,
								clickedHolder.thank_iv, clickedHolder.tvNohelp,
								clickedHolder.no_help_iv);
						notifyDataSetChanged();
					}
				}
			});
			// Mirrors the thank label: the count appears only when dislikeNum is above zero, and
			// dislikedTag selects the pressed icon.
			if (qaAnswerdata.dislikeNum > 0) {
				holder.tvNohelp.setText("没有帮助" + qaAnswerdata.dislikeNum);
			} else {
				holder.tvNohelp.setText("没有帮助");
			}
			if (qaAnswerdata.dislikedTag) {
				holder.no_help_iv
						.setImageResource(R.drawable.qa_no_help_click_bg);
			} else {
				holder.no_help_iv.setImageResource(R.drawable.qa_no_help_bg);
			}
			holder.no_help_layout
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ViewUtils.preventViewMultipleClick(
									v, 3000);
							ViewHolder clickedHolder = (ViewHolder) v
									.getTag();
							// Like the thank button, this is ignored when the answer is already
							// marked unhelpful. A successful mark also removes an existing thank
							// from the counts.
							if (clickedHolder != null && !qaAnswerdata.dislikedTag) {
								executeQaDislikeAnswer(qaAnswerdata,
										clickedHolder.tvNohelp,
										clickedHolder.no_help_iv,
										clickedHolder.tvThank,
										clickedHolder.thank_iv);
								notifyDataSetChanged();
							}
						}
					});

			// Stores the holder so the next time this view is recycled, getView can skip inflation
			// and the findViewById lookups.
			view.setTag(holder);
			return view;
		}

		/**
		 * Caches one row's subviews so a recycled row is rebound without repeated lookups.
		 * ivLikebg, tvCollapse and collapse_layout are filled here, but getView binds no answer
		 * data to them.
		 */
		private class ViewHolder {
			LinearLayout item_layout;
			MyImageView qa_my_question_detail_user_image;
			TextView tvActionName;
			TextView tvactionTime;
			View item_line;
			ImageView ivLikebg;
			TextView likeNum;
			TextView adopt_tv;
			LinearLayout thank_layout;
			ImageView thank_iv;
			TextView tvThank;
			LinearLayout no_help_layout;
			ImageView no_help_iv;
			TextView tvNohelp;
			TextView tvCollapse;
			LinearLayout collapse_layout;
			LinearLayout rest_layout;
		}

		/**
		 * Inflates one recommendation block with restaurant name, reason text and a strip of
		 * thumbnails, and appends it to ly. isgone hides the block's bottom separator. An empty
		 * name hides the name view, while an empty reason leaves the layout's default text.
		 */
		private void addRecomView(QaAnswerRecomData2 recomData,
				LinearLayout ly, boolean isgone) {
			View item = mInflater.inflate(
					R.layout.qa_question_detail_recommended_layout, null);
			TextView rest_tv = (TextView) item
					.findViewById(R.id.qa_question_detail_recommended_rest_tv);
			TextView reason_tv = (TextView) item
					.findViewById(R.id.qa_question_detail_recommended_reason_tv);
			LinearLayout imageHorizontalScrollView = (LinearLayout) item
					.findViewById(R.id.qa_question_detail_recommended_imageScrollView);
			View qa_question_detail_line = item
					.findViewById(R.id.qa_question_detail_line);
			if (isgone) {
				qa_question_detail_line.setVisibility(View.GONE);
			} else {
				qa_question_detail_line.setVisibility(View.VISIBLE);
			}
			if (!CheckUtil.isEmpty(recomData.restName)) {
				rest_tv.setText(Html.fromHtml(recomData.restName));
			} else {
				rest_tv.setVisibility(View.GONE);
			}
			// Reason text has its CRLF pairs turned into <br> before Html.fromHtml renders it.
			if (!CheckUtil.isEmpty(recomData.detail)) {
				String s = recomData.detail.replace("\r\n", "<br>");
				reason_tv.setText(Html.fromHtml(s));
			}
			final List<CommonPicData> picDatas = recomData.picList;
			if (imageHorizontalScrollView.getChildCount() != 0) {
				imageHorizontalScrollView.removeAllViews();
			}
			// picList is iterated without a null check, so every recommendation must carry a list,
			// even an empty one.
			for (int m = 0; m < picDatas.size(); m++) {
				View view = mInflater.inflate(R.layout.qa_item_pic_imagevie,
						null);
				MyImageView myImageView = (MyImageView) view
						.findViewById(R.id.myimageview);
				myImageView.setImageByUrl(picDatas.get(m).picUrl, true, 0,
						ImageView.ScaleType.FIT_XY);
				// Each thumbnail keeps its own index. Tapping it opens the gallery at that
				// position, with the whole converted picture list passed as a Serializable under
				// "content".
				final int select_pic = m;
				myImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						OpenPageDataTracer.getInstance().addEvent("查看答案大图按钮");
						Bundle bundle = new Bundle();
						bundle.putInt("keyId", select_pic);
						List<RestRecomPicData> picList = getRestRecomList(picDatas);
						bundle.putSerializable("content",
								(Serializable) picList);
						ActivityUtil.jump(context,
								RecommendRestaurantGalleryActivity.class, 0,
								bundle);
					}
				});
				imageHorizontalScrollView.addView(view);
			}
			ly.addView(item);
		}

		/**
		 * @return the list
		 */
		public List<QaAnswerData2> getList() {
			return answerList;
		}

		/**
		 * @param list
		 *            the list to set
		 */
		public void setList(List<QaAnswerData2> list) {
			answerList = list;
			notifyDataSetChanged();
		}

		/**
		 * Copies each CommonPicData into a new RestRecomPicData, carrying over picUrl, bigPicUrl,
		 * width, height and detail in the original order, because the gallery screen takes
		 * RestRecomPicData. An empty input gives an empty list.
		 */
		public List<RestRecomPicData> getRestRecomList(
				List<CommonPicData> oldlist) {
			List<RestRecomPicData> newlist = new ArrayList<RestRecomPicData>();
			for (int i = 0; i < oldlist.size(); i++) {
				RestRecomPicData data = new RestRecomPicData();
				data.picUrl = oldlist.get(i).picUrl;
				data.bigPicUrl = oldlist.get(i).bigPicUrl;
				data.picWidth = oldlist.get(i).picWidth;
				data.picHeight = oldlist.get(i).picHeight;
				data.detail = oldlist.get(i).detail;
				newlist.add(data);
			}
			return newlist;
		}

	}

	/**
	 * Result codes 1000 and 2000 from any child screen mark the page for refetching. The refetch
	 * itself happens in the onResume that follows; other codes leave the page as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2000) {
			resultback = true;
		}
		if (resultCode == 1000) {
			resultback = true;
		}
	}

	// 分享面板
	private void createSharePanel(final Activity activity) {
		// Builds the share panel each time the option button is tapped. The panel's views are
		// looked up into activity fields, and each action button is configured from flags in
		// qaQusetionInfoDto. Every handler dismisses the panel when it finishes.
		DialogUtil.showDialogShare(activity,
				R.layout.qa_question_detail_share_panel,
				new DialogUtil.DialogEventListenerNew() {
					@Override
					public void onInit(View view, final com.fg114.main.app.view.PopupWindow dialog) {
						share_weixin_layout = (LinearLayout) view
								.findViewById(R.id.qa_question_detail_share_weixin);
						share_friend_layout = (LinearLayout) view
								.findViewById(R.id.qa_question_detail_share_friend);
						share_sina_weibo_layout = (LinearLayout) view
								.findViewById(R.id.qa_question_detail_share_sina_weibo);
						share_email_layout = (LinearLayout) view
								.findViewById(R.id.qa_question_detail_share_email);
						share_message_layout = (LinearLayout) view
								.findViewById(R.id.qa_question_detail_share_message);
						share_tengxun_weibo_layout = (LinearLayout) view
								.findViewById(R.id.qa_question_detail_share_tengxun_weibo);

						btn_start_anonymous = (Button) view
								.findViewById(R.id.qa_question_detail_share_btn_start_anonymous);
						btn_end_question = (Button) view
								.findViewById(R.id.qa_question_detail_share_end_question);
						btn_report = (Button) view
								.findViewById(R.id.qa_question_detail_share_btn_report);
						btn_share_cancel = (Button) view
								.findViewById(R.id.qa_question_detail_share_btn_cancel);

						// Visibility and enablement come from separate flags. The visibility flag
						// only shows the button and picks its label from isUseNickNameTag. Only
						// nickNameEnableTag attaches a click handler, and it also resets the
						// background applied here.
						if (qaQusetionInfoDto.nickNameVisibleTag) {
							btn_start_anonymous.setVisibility(View.VISIBLE);
							if (qaQusetionInfoDto.isUseNickNameTag) {
								btn_start_anonymous.setText("启动匿名");
							} else {
								btn_start_anonymous.setText("停止匿名");
							}
						} else {
							btn_start_anonymous
									.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}
						if (qaQusetionInfoDto.nickNameEnableTag) {
							btn_start_anonymous
									.setBackgroundResource(R.drawable.qa_question_detail_btn_bg);
							btn_start_anonymous
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											ViewUtils
													.preventViewMultipleClick(
															v,
															1000);
											// isUseNickNameTag true means the tap requests
											// enabling anonymity, which needs a login: without one
											// it shows a toast and opens the login screen.
											// Disabling is sent without a login check. Either way
											// ischange is set, so leaving reports 777.
											if (qaQusetionInfoDto.isUseNickNameTag) {
												OpenPageDataTracer
														.getInstance()
														.addEvent("启用匿名按钮");
												if (hasLogined) {
													executeQaUseNickNameInQuestion();
												} else {
													DialogUtil
															.showToast(
																	ContextUtil
																			.getContext(),
																	"还未登录，请先登录！");
													Bundle bundle = new Bundle();
													ActivityUtil
															.jump(QaQusetionDetailActivity.this,
																	UserLoginActivity.class,
																	0, bundle);
												}
											} else {
												OpenPageDataTracer
														.getInstance()
														.addEvent("停用匿名按钮");
												executeQaCancelNickNameInQuestion();
											}
											ischange = true;
											dialog.dismiss();

										}
									});
						} else {
							btn_start_anonymous
									.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}

						// The end-question button follows the same pattern. closeBtnVisibleTag
						// only affects visibility and background, while closeBtnEnableTag decides
						// whether a handler is attached.
						if (qaQusetionInfoDto.closeBtnVisibleTag) {
							btn_end_question.setVisibility(View.VISIBLE);
						} else {
							btn_end_question
									.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}

						if (qaQusetionInfoDto.closeBtnEnableTag) {
							btn_end_question
									.setBackgroundResource(R.drawable.qa_question_detail_btn_bg);
							btn_end_question
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											ViewUtils
													.preventViewMultipleClick(
															v,
															1000);
											OpenPageDataTracer.getInstance()
													.addEvent("结束问题按钮");
											// A logged-in user must confirm before
											// executeQaCloseQuestion runs; cancel just closes the
											// alert. Without a login the page opens the login
											// screen instead. The panel is dismissed in both
											// cases.
											if (hasLogined) {
												DialogUtil
														.showAlert(
																QaQusetionDetailActivity.this,
																true,
																"确定结束该问题？",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialogInterface,
																			int which) {
																		executeQaCloseQuestion();
																		dialogInterface
																				.cancel();
																	}
																},
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialogInterface,
																			int which) {
																		dialogInterface
																				.cancel();
																	}
																});
											} else {
												DialogUtil
														.showToast(
																ContextUtil
																		.getContext(),
																"还未登录，请先登录！");
												Bundle bundle = new Bundle();
												ActivityUtil
														.jump(QaQusetionDetailActivity.this,
																UserLoginActivity.class,
																0, bundle);
											}

											dialog.dismiss();

										}
									});
						} else {
							btn_end_question
									.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}
						// Reporting opens QaReportQuestionActivity with the questionId. It has no
						// visibility flag, only reportBtnEnableTag.
						if (qaQusetionInfoDto.reportBtnEnableTag) {
							btn_report
									.setBackgroundResource(R.drawable.qa_question_detail_btn_bg);
							btn_report
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											ViewUtils
													.preventViewMultipleClick(
															v,
															1000);
											OpenPageDataTracer.getInstance()
													.addEvent("举报问题");
											Bundle bundle = new Bundle();
											bundle.putString("questionId",
													questionId);
											ActivityUtil
													.jump(QaQusetionDetailActivity.this,
															QaReportQuestionActivity.class,
															0, bundle);
											dialog.dismiss();

										}
									});
						} else {
							btn_report
									.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}

						// WeChat chat share. The share uuid and the type tag 1 go into static
						// Settings fields, presumably read by ShareToWeiXinActivity, and the
						// bundle carries detail text, name, icon URL and link URL.
						share_weixin_layout
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ViewUtils
												.preventViewMultipleClick(
														v,
														1000);
										OpenPageDataTracer.getInstance().addEvent(
												"分享-微信", getWeiboUuid());

										Settings.shareUuid = getWeiboUuid();
										Settings.wxTypeTag = 1;
										String shareDetail = QaQusetionDetailActivity.this.makeWeiXinInfo();
										Bundle bundle = new Bundle();
										bundle.putString("BUNDLE_KEY_SHARE_DETAIL", shareDetail);
										bundle.putString("restId", questionId);
										bundle.putString("restName",QaQusetionDetailActivity.this.getWeixinName());
										// Image and link URLs are trimmed when non-null and passed
										// through as null otherwise, which avoids calling trim on
										// null.
										bundle.putString("BUNDLE_REST_IMAGE_URL",(QaQusetionDetailActivity.this.getRestaurantUrl()!= null) ? QaQusetionDetailActivity.this.getRestaurantUrl().trim() : QaQusetionDetailActivity.this.getRestaurantUrl());
										bundle.putString("BUNDLE_REST_LINK_URL",(QaQusetionDetailActivity.this.getRestaurantLinkUrl()!= null) ? QaQusetionDetailActivity.this.getRestaurantLinkUrl().trim() : QaQusetionDetailActivity.this.getRestaurantLinkUrl());
										bundle.putInt("BUNDLE_KEY_IS_LOGIN",1);
										ActivityUtil
												.jump(QaQusetionDetailActivity.this,
														ShareToWeiXinActivity.class,
														0, bundle);
										dialog.dismiss();
									}
								});
						// Same as the chat share, except that type tag 2 and BUNDLE_KEY_IS_LOGIN 2
						// route it to the friends feed.
						share_friend_layout
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										OpenPageDataTracer.getInstance().addEvent(
												"分享-朋友圈", getWeiboUuid());
										ViewUtils
												.preventViewMultipleClick(v,
														1000);
										Settings.shareUuid = getWeiboUuid();
										Settings.wxTypeTag = 2;
										String shareDetail = QaQusetionDetailActivity.this.makeWeiXinInfo();
										Bundle bundle = new Bundle();
										bundle.putString("BUNDLE_KEY_SHARE_DETAIL", shareDetail);
										bundle.putString("restId", questionId);
										bundle.putString("restName",QaQusetionDetailActivity.this.getWeixinName());
										bundle.putString("BUNDLE_REST_IMAGE_URL",(QaQusetionDetailActivity.this.getRestaurantUrl()!= null) ? QaQusetionDetailActivity.this.getRestaurantUrl().trim() : QaQusetionDetailActivity.this.getRestaurantUrl());
										bundle.putString("BUNDLE_REST_LINK_URL",(QaQusetionDetailActivity.this.getRestaurantLinkUrl()!= null) ? QaQusetionDetailActivity.this.getRestaurantLinkUrl().trim() : QaQusetionDetailActivity.this.getRestaurantLinkUrl());
										bundle.putInt("BUNDLE_KEY_IS_LOGIN",2);
										ActivityUtil
												.jump(QaQusetionDetailActivity.this,
														ShareToWeiXinActivity.class,
														0, bundle);
										dialog.dismiss();

									}
								});
						// Weibo share passes the Weibo detail text and uses the share uuid as
						// restId, with BUNDLE_KEY_IS_LOGIN 100.
						share_sina_weibo_layout
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ViewUtils
												.preventViewMultipleClick(
														v,
														1000);
										OpenPageDataTracer.getInstance().addEvent(
												"分享-微博", getWeiboUuid());
										String weiboDetail = makeWeiboInfo();
										String weiboUuid = getWeiboUuid();
										Bundle bundle = new Bundle();
										bundle.putString("weiboDetail", weiboDetail);
										bundle.putString("restId", weiboUuid);
										bundle.putInt("BUNDLE_KEY_IS_LOGIN",100);
										ActivityUtil
												.jump(QaQusetionDetailActivity.this,
														ShareToWeiboActivity.class,
														0, bundle);
										dialog.dismiss();
									}
								});
						share_email_layout
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ViewUtils
												.preventViewMultipleClick(
														v,
														1000);
										OpenPageDataTracer.getInstance().addEvent(
												"分享-邮件", getWeiboUuid());
										// Any exception from building or launching the email is
										// caught and shown as a toast, so a missing mail app does
										// not crash the page. The SMS branch below works the same
										// way.
										try {
											String emailDetail = makeEmailInfo();
											ActivityUtil
													.callEmail(QaQusetionDetailActivity.this,
															"",
															"看看这家餐厅怎么样",
															emailDetail);

										} catch (Exception e) {
											DialogUtil
													.showToast(
															QaQusetionDetailActivity.this,
															"对不起，暂时无法分享");
										}
										dialog.dismiss();

									}
								});
						share_message_layout
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ViewUtils
												.preventViewMultipleClick(
														v,
														1000);
										OpenPageDataTracer.getInstance().addEvent(
												"分享-短信", getWeiboUuid());
										try {
											String smsDetail = makeSMSinfo();
											ActivityUtil.sendSMS(QaQusetionDetailActivity.this, "", smsDetail);
										} catch (Exception e) {
											DialogUtil.showToast(QaQusetionDetailActivity.this,
															"对不起，暂时无法分享");
										}
										dialog.dismiss();
									}
								});
						btn_share_cancel
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ViewUtils
												.preventViewMultipleClick(
														v,
														1000);
										dialog.dismiss();
									}
								});
					}
				});
	}

	/**
	 * Like the other share getters below, it returns "" only while shareInfoDto is null. Otherwise
	 * it returns the server field as-is, which may itself be null.
	 */
	protected String makeSMSinfo() {
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareSmsDetail;
	}

	protected String makeEmailInfo() {
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareEmailDetail;

	}

	protected String makeWeiboInfo() {
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareWeiboDetail;
	}

	protected String makeWeiXinInfo() {
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareWeixinDetail;
	}

	// 微信中的餐厅头像URL
	protected String getRestaurantUrl() {
		// Icon URL for the WeChat share card; the WeChat handlers trim it when it is non-null.
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareWeixinIconUrl;
	}

	// 微信中的餐厅详情itemUrl
	protected String getRestaurantLinkUrl() {
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareWeixinDetailUrl;
	}

	// 微信中的餐厅名字
	protected String getWeixinName() {
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareWeixinName;
	}

	/**
	 * The share uuid is used as a tracer event key for every share channel, as the Settings share
	 * id for WeChat, and as restId for Weibo.
	 */
	protected String getWeiboUuid() {
		if (shareInfoDto == null) {
			return "";
		}
		return shareInfoDto.shareWeiboUuid;
	}

	/**
	 * Marks an answer as the best one, then refetches the whole detail so badges and buttons
	 * reflect the server state. On failure it shows only the server message.
	 */
	private void executeSetSatisfactionTask(String answerId) {
		ServiceRequest request = new ServiceRequest(
				API.qaBestAnswer);
		request.addData("answerId", answerId);
		CommonTask.request(request, "正在设定", new TaskListener<Void>() {

			@Override
			protected void onSuccess(Void dto) {
				DialogUtil.showToast(ContextUtil.getContext(), "设置成功");
				executeGetQusetionDetail();
			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);

			}

		});
	}

	/**
	 * Reverses the best-answer choice the same way: post by answerId, then refetch on success.
	 */
	private void executeCancelBestAnswer(String answerId) {
		ServiceRequest request = new ServiceRequest(
				API.qaCancelBestAnswer);
		request.addData("answerId", answerId);
		CommonTask.request(request, "正在取消", new TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				DialogUtil.showToast(ContextUtil.getContext(), "成功取消");
				executeGetQusetionDetail();
			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}

		});

	}

	// 删除回答
	private void executeDeleteReplyTask(String answerId) {
		// Deletes an answer and, on success, shows the server's message and refetches the detail
		// so the list drops the row.
		ServiceRequest request = new ServiceRequest(API.qaDelAnswer);
		request.addData("answerId", answerId);
		CommonTask.request(request, "正在删除", new TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				DialogUtil.showToast(ContextUtil.getContext(), dto.getMsg());
				executeGetQusetionDetail();
			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);

			}

		});
	}

	/**
	 * Follows the question. On success it patches the DTO and label locally instead of refetching,
	 * so the count shown is the old favNum plus one.
	 */
	private void executeQaFavQuestion() {
		ServiceRequest request = new ServiceRequest(
				API.qaFavQuestion);
		request.addData("questionId", questionId);
		CommonTask.request(request, "", new TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				// Starts the 26-frame animation on a new thread and sets isguanzhu to true. The
				// handler reads that flag for each frame, so the follow frames are drawn.
				new Thread(gunzhunThread).start();
				isguanzhu = true;
				qaQusetionInfoDto.favTag = true;
				// Example: favNum 4 becomes 5 and the label shows 5. The else branch only runs if
				// the old count was negative.
				qaQusetionInfoDto.favNum = qaQusetionInfoDto.favNum + 1;
				if (qaQusetionInfoDto.favNum > 0) {
					qa_question_detail_focus_tv.setText("关注问题 "
							+ qaQusetionInfoDto.favNum);
				} else {
					qa_question_detail_focus_tv.setText("关注问题 ");
				}

			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}
		});

	}

	/**
	 * Thanks an answer. The passed views belong to the row that was tapped, so success can update
	 * that row directly while the adapter's refresh redraws from the mutated answer object.
	 */
	private void executeQaLikeAnswer(final QaAnswerData2 qaAnswerdata,
			final TextView tv_thank, final ImageView iv_thank,
			final TextView tv_no_help, final ImageView iv_no_help) {
		ServiceRequest request = new ServiceRequest(
				API.qaLikeAnswer);
		request.addData("answerId", qaAnswerdata.uuid);
		CommonTask.request(request, "请求中", new TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				// Liking clears a previous unhelpful mark. For example, likeNum 10 and dislikeNum
				// 18 with dislikedTag set become 11 and 17, and both flags are updated.
				if (qaAnswerdata.dislikedTag) {
					qaAnswerdata.dislikeNum = qaAnswerdata.dislikeNum - 1;
					qaAnswerdata.dislikedTag = false;
					iv_no_help.setImageResource(R.drawable.qa_no_help_bg);
					if (qaAnswerdata.dislikeNum > 0) {
						tv_no_help.setText("没有帮助" + qaAnswerdata.dislikeNum);
					} else {
						tv_no_help.setText("没有帮助");
					}

				}
				// The thank label always shows the count after a like, since it is at least 1
				// here.
				qaAnswerdata.likeNum = qaAnswerdata.likeNum + 1;
				qaAnswerdata.likedTag = true;
				tv_thank.setText("感谢" + qaAnswerdata.likeNum);
				iv_thank.setImageResource(R.drawable.qa_thank_click);

			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}
		});

	}

	// 没有帮助
	private void executeQaDislikeAnswer(final QaAnswerData2 qaAnswerdata,
			final TextView tv_no_help, final ImageView iv_no_help,
			final TextView tv_thank, final ImageView thank_iv) {
		// Marks an answer unhelpful, mirroring executeQaLikeAnswer with the two states swapped.
		ServiceRequest request = new ServiceRequest(
				API.qaDislikeAnswer);
		request.addData("answerId", qaAnswerdata.uuid);
		CommonTask.request(request, "请求中", new TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				// An existing thank is removed first. For example, likeNum 1 drops to 0 and the
				// label loses its number.
				if (qaAnswerdata.likedTag) {
					qaAnswerdata.likeNum = qaAnswerdata.likeNum - 1;
					qaAnswerdata.likedTag = false;
					thank_iv.setImageResource(R.drawable.qa_thank_bg);

					if (qaAnswerdata.likeNum > 0) {
						tv_thank.setText("感谢" + qaAnswerdata.likeNum);
					} else {
						tv_thank.setText("感谢");
					}

				}

				// After the mark, dislikeNum is at least 1, so the label always includes the
				// count.
				qaAnswerdata.dislikedTag = true;
				qaAnswerdata.dislikeNum = qaAnswerdata.dislikeNum + 1;
				tv_no_help.setText("没有帮助" + qaAnswerdata.dislikeNum);
				iv_no_help.setImageResource(R.drawable.qa_no_help_click_bg);

			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}
		});

	}

	// 取消关注
	private void executeQaCancelFavQuestion() {
		// Unfollows the question, using the same shared animation runnable with isguanzhu false to
		// play the unfollow frames.
		ServiceRequest request = new ServiceRequest(
				API.qaCancelFavQuestion);
		request.addData("questionId", questionId);
		CommonTask.request(request, "", new TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				new Thread(gunzhunThread).start();
				isguanzhu = false;
				qaQusetionInfoDto.favTag = false;
				// Example: favNum 1 becomes 0 and the label drops its number. A count already at 0
				// would go negative but still shows the bare label.
				qaQusetionInfoDto.favNum = qaQusetionInfoDto.favNum - 1;
				if (qaQusetionInfoDto.favNum <= 0) {
					qa_question_detail_focus_tv.setText("关注问题 ");
				} else {
					qa_question_detail_focus_tv.setText("关注问题 "
							+ qaQusetionInfoDto.favNum);
				}
			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}

		});

	}

	// 停用匿名
	private void executeQaCancelNickNameInQuestion() {
		// Turns anonymity off for this question. On success it shows the server message and
		// refetches, so the share panel picks up the new isUseNickNameTag next time it opens.
		ServiceRequest request = new ServiceRequest(
				API.qaCancelNickNameInQuestion);
		request.addData("questionId", questionId);
		CommonTask.request(request, "", new TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				DialogUtil.showToast(ContextUtil.getContext(), dto.getMsg());
				executeGetQusetionDetail();
			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}
		});

	}

	// 启用匿名
	private void executeQaUseNickNameInQuestion() {
		// Turns anonymity on, then refetches on success like the method above.
		ServiceRequest request = new ServiceRequest(
				API.qaUseNickNameInQuestion);
		request.addData("questionId", questionId);
		CommonTask.request(request, "", new TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				DialogUtil.showToast(ContextUtil.getContext(), dto.getMsg());
				executeGetQusetionDetail();
			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}
		});
	}

	// 结束问题
	private void executeQaCloseQuestion() {
		// Closes the question; the refetch afterwards updates the flags that drive the answer and
		// close buttons.
		ServiceRequest request = new ServiceRequest(
				API.qaCloseQuestion);
		request.addData("questionId", questionId);
		CommonTask.request(request, "", new TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				DialogUtil.showToast(ContextUtil.getContext(), dto.getMsg());
				executeGetQusetionDetail();
			}

			@Override
			protected void onError(int code, String message) {
				DialogUtil.showToast(ContextUtil.getContext(), message);
			}
		});
	}

	/**
	 * Builds a QaQuestionInfo2DTO by parsing a fixed JSON literal with JsonUtils.fromJson. The
	 * result depends only on that literal and the DTO's field mapping.
	 */
	private QaQuestionInfo2DTO getTest() {
		String json = "{\"tagList\":[{\"uuid\":\"a001\",\"userPicUrl\":\"http://pics.example/shop/sample/pic/\",\"name\":\"奇怪的餐厅\"},{\"uuid\":\"a002\",\"name\":\"上海\"},{\"uuid\":\"a003\",\"name\":\"高大上闷骚你不懂\"},{\"uuid\":\"a004\",\"name\":\"包房有床\"}],\"questionId\":\"qa001\",\"questionTitle\":\"上海哪家餐厅的包房有床？\",\"questionDetail\":\"我有一个特殊的聚会，需要包房里面有床，环境优雅，包房要大，地处市中心，越贵越好，希望大家给我推荐一个。\",\"questionThread\":\"人均：300-500元\",\"answerList\":[{\"uuid\":\"a001\",\"userActionData\":{\"userId\":\"u001\",\"userPicUrl\":\"http://pics.example/shop/sample/pic/\",\"actionName\":\"我爱吃肉回答\",\"actionTime\":\"21分钟前\",\"showLikeNumTag\":\"true\",\"likeNum\":\"8\"},\"collapseTag\":\"false\",\"detailForCollapse\":\"推荐餐厅  作为“肉食动物”，我对红烧肉情有独钟，而好味轩的老吃客红烧肉真的是肥而不腻，鲜香幼嫩，真的恨不得把盘子吃了。\",\"bestAnswerBtnEnableTag\":\"true\",\"isSetBestAnswerTag\":\"true\",\"delAnswerBtnEnableTag\":\"true\",\"recomList\":[{\"restId\":\"a001\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a001\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a002\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a003\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a004\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]},{\"restId\":\"a0021\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a0022\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a0023\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]},{\"restId\":\"a001\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a001\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a002\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a003\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a004\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]}],\"likedTag\":\"true\",\"likeNum\":\"10\",\"dislikedTag\":\"true\",\"dislikeNum\":\"18\"},{\"uuid\":\"a001\",\"userActionData\":{\"userId\":\"u001\",\"userPicUrl\":\"http://pics.example/shop/sample/pic/\",\"actionName\":\"我爱吃肉回答\",\"actionTime\":\"21分钟前\",\"showLikeNumTag\":\"true\",\"likeNum\":\"8\"},\"collapseTag\":\"true\",\"detailForCollapse\":\"推荐餐厅  作为“肉食动物”，我对红烧肉情有独钟，而好味轩的老吃客红烧肉真的是肥而不腻，鲜香幼嫩，真的恨不得把盘子吃了。\",\"bestAnswerBtnEnableTag\":\"true\",\"isSetBestAnswerTag\":\"true\",\"delAnswerBtnEnableTag\":\"true\",\"recomList\":[{\"restId\":\"a001\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a001\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a002\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a003\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a004\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]},{\"restId\":\"a0021\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a0022\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a0023\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]},{\"restId\":\"a001\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a001\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a002\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a003\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a004\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]}],\"likedTag\":\"false\",\"likeNum\":\"10\",\"dislikedTag\":\"false\",\"dislikeNum\":\"18\"},{\"uuid\":\"a001\",\"userActionData\":{\"userId\":\"u001\",\"userPicUrl\":\"http://pics.example/shop/sample/pic/\",\"actionName\":\"我爱吃肉回答\",\"actionTime\":\"21分钟前\",\"showLikeNumTag\":\"true\",\"likeNum\":\"8\"},\"collapseTag\":\"false\",\"detailForCollapse\":\"推荐餐厅  作为“肉食动物”，我对红烧肉情有独钟，而好味轩的老吃客红烧肉真的是肥而不腻，鲜香幼嫩，真的恨不得把盘子吃了。\",\"bestAnswerBtnEnableTag\":\"true\",\"isSetBestAnswerTag\":\"true\",\"delAnswerBtnEnableTag\":\"true\",\"recomList\":[{\"restId\":\"a001\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a001\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a002\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a003\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a004\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]},{\"restId\":\"a0021\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a0022\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a0023\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]},{\"restId\":\"a001\",\"restName\":\"阿福逗比餐厅\",\"detail\":\"奇怪的餐厅\",\"picList\":[{\"picId\":\"a001\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"true\"},{\"picId\":\"a002\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a003\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"},{\"picId\":\"a004\",\"picUrl\":\"http://pics.example/shop/sample/pic/\",\"bigPicUrl\":\"http://pics.example/shop/sample/pic/\",\"picWidth\":\"70\",\"picHeight\":\"70\",\"detail\":\"奇怪的餐厅\",\"isSelect\":\"false\"}]}],\"likedTag\":\"false\",\"likeNum\":\"10\",\"dislikedTag\":\"true\",\"dislikeNum\":\"18\"}],\"answerBtnEnableTag\":\"true\",\"favTag\":\"true\",\"favNum\":\"4\",\"shareInfo\":{\"shareSmsDetail\":\"阿福逗货餐厅,不要问我为什么就是逗,就是欢乐\",\"shareEmailDetail\":\"阿福逗货餐厅,不要问我为什么就是逗,就是欢乐\",\"shareWeiboDetail\":\"阿福逗货餐厅,不要问我为什么就是逗,就是欢乐\",\"shareWeixinIconUrl\":\"阿福逗货餐厅,不要问我为什么就是逗,就是欢乐\",\"shareWeixinDetailUrl\":\"阿福逗货餐厅,不要问我为什么就是逗,就是欢乐\",\"shareWeixinDetail\":\"阿福逗货餐厅,不要问我为什么，就是逗,就是欢乐\",\"shareWeixinName\":\"阿福\",\"shareWeiboUuid\":\"s001\"},\"nickNameEnableTag\":\"true\",\"isUseNickNameTag\":\"true\",\"closeBtnEnableTag\":\"true\",\"reportBtnEnableTag\":\"true\"}";
		QaQuestionInfo2DTO qaQusetionInfoData = JsonUtils.fromJson(json,
				QaQuestionInfo2DTO.class);
		return qaQusetionInfoData;
	}

	/**
	 * The hardware back key reports the same result codes as the title bar back button before
	 * finishing, with 777 overriding 888. The key event is consumed; other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isfresh) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(888, intent);
			}
			if (ischange) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(777, intent);
			}
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
