/*
 * Shows one answer from a Q&A thread, which is handed over in a static field through setAnswerDTO
 * before the screen starts. onCreate checks that the data is there and builds the header, body and
 * footer views in initComponent; setView then fills them on every resume. The body is either an
 * HTML WebView or a restaurant card with text and a picture list, depending on the first
 * recommendation's onlyShowHtmDetailTag. Footer buttons change like and dislike counts locally and
 * fire silent requests. The adopt, delete and report actions and the share panel call
 * ServiceRequest tasks, and result code 2000 tells the caller that the answer changed or was
 * deleted.
 */
package com.valmelor.qa.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.fg114.main.app.view.MyListView;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaAnswerData2;
import com.fg114.main.service.dto.QaAnswerRecomData2;
import com.fg114.main.service.dto.QaUserActionData;
import com.fg114.main.service.dto.RestListData;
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
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.URLExecutor;
import com.fg114.main.util.UnitUtil;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Builds on MainFrameActivity, which supplies the title bar (getBtnOption, getBtnGoBack,
 * getTvTitle) and getMainLayout, where contextView is added. The share text hooks near the end of
 * the class override methods of that base.
 */
public class QaAnswerDetailActivity extends MainFrameActivity {

	private LinearLayout                 qa_answer_detail_tab_layout;                   // 分享 帮助 评论
	private LinearLayout                 qa_answer_detail_ly;
	private LinearLayout                 qa_answer_detail_thank_layout;                 // 有帮助 按钮
	private LinearLayout                 qa_answer_detail_no_help_layout;               // 没帮助 按钮
	private LinearLayout                 qa_answer_detail_head;                         // 头部
	private LinearLayout                 qa_answer_detail_commentbt;                    // 去评论

	private ImageView                    qa_answer_detail_no_help_iv;                   // 没帮助 按钮 图标
	private ImageView                    qa_answer_detail_thank_iv;                     // 有帮助 按钮 图标
	private TextView                     qa_answer_detail_no_help_tv;                   // 没帮助 按钮 文字
	private TextView                     qa_answer_detail_thank_tv;                     // 有帮助 按钮 文字
	private TextView                     qa_answer_detail_answer_tv;                    // 去评论
	private TextView                     qa_answer_detail_tv;                           // 回答文本

	private TextView                     qa_answer_detail_name_tv;                      // 名字
	private TextView                     qa_answer_detail_time_tv;                      // 时间
	private TextView                     qa_answer_detail_like_num_tv;                  // num
	
	private TextView                     qa_answer_detail_adopt_tv;                     // 已采纳
	
	private View                         qa_answer_detail_item_line;                    // 竖线
	private ImageView                    qa_answer_detail_like_iv;                      // like

	private MyImageView                  qa_answer_detail_user_image;                   // 头像

	private MyListView                   qa_answer_detail_image_lv;                     // 图片

	private LinearLayout                 an__recom_detail_qa_ly;                        // 统计面板
	private TextView                     an__recom_detail_qa_tv;                        // 问题被推荐
	private TextView                     an__recom_detail_an_tv;                        // 答案中出现

	private LinearLayout                 an_detail_content_web_ly;
	private WebView                      an_detail_content_web;                         // web page
	private LinearLayout                 an_detail_content_res_ly;                      // 餐厅
	private TextView                     an_detail_content_res_name;                    // 餐厅
	private FrameLayout                  an_detail_content_res_fl;                      // 餐厅

	private MyImageView                  res_food_list_item_ivResLogo;                  // 图片
	private TextView                     res_food_list_item_tvResName;                  // 名称
	private ImageView                    res_food_list_item_promotion_icon_mibi;        // 米币
	private TextView                     res_food_list_item_promotion_mibi;             //米币 内容
	private TextView                     res_food_list_item_promotion_discount;         // 打折
	private TextView                     res_food_list_item_promotion_coupon;           // 优惠券
	private TextView                     res_food_list_item_heijin;                     // 黑金
	private RatingBar                    res_food_list_item_rbStar;                     // 星星
	private TextView                     res_food_list_item_tvResPerCapital;            // 人均
	private TextView                     res_food_list_item_tvResDishType;              // 类型
	private TextView                     res_food_list_item_tvResDistance;              // 距离

	private RelativeLayout               rl_allheadview;

	/**
	 * Holds the first entry of QaAnswerData.recomList, taken once in onCreate; every body decision
	 * in initComponent and setView reads this entry, so any other recommendations are never shown.
	 */
	private QaAnswerRecomData2           answerRecomData;

	private LayoutInflater               mInflater;
	private View                         contextView;
	private View                         headview;
	private View                         restaurantView;
	/**
	 * Static, so every instance of this screen and every caller of setAnswerDTO share one answer.
	 * Replacing it while a page is open changes what that page's click handlers and later setView
	 * calls read.
	 */
	private static QaAnswerData2         QaAnswerData;
	/**
	 * Read from the "TAG" extra and 0 when absent; the value 5 switches the option button to a
	 * login link and greys out the like and dislike buttons.
	 */
	private int                          tag;
	/**
	 * Set only when the answer has pictures; it is the list given to AnRecomPicAdapter.
	 */
	private List<CommonPicData>          picList;                                       // 图片

	private View                         qa_accept_line;
	private LinearLayout                 qa_accept_ll;
	private TextView                     qa_accept_iv;
	private TextView                     qa_accept_tv;

	// share
	private PopupWindow                  sharePanelDialog;
	private LinearLayout                 share_weixin_layout;
	private LinearLayout                 share_friend_layout;
	private LinearLayout                 share_sina_weibo_layout;
	private LinearLayout                 share_tengxun_weibo_layout;
	private LinearLayout                 share_email_layout;
	private LinearLayout                 share_message_layout;
	private Button                       btn_setbest;
	private Button                       btn_delete;
	private Button                       btn_report;
	private Button                       btn_share_cancel;
	/**
	 * Used with loadDataWithBaseURL for the answer's HTML.
	 */
	private final String                 MIMETYPE = "text/html";
	private final String                 ENCODING = "utf-8";

	/**
	 * Copied from QaAnswerData.shareInfo in setView; the make*Info and get* share hooks return an
	 * empty string while it is still null.
	 */
	private ShareInfoData                shareInfoDto = null;
	/**
	 * Refreshed in onResume, so a login finished on another screen counts when the user comes
	 * back; the share panel's adopt and delete buttons check it.
	 */
	private boolean                      hasLogined;
	/**
	 * Set after a successful adopt or cancel request; the back button and back key then return
	 * result code 2000 so the caller can reload.
	 */
	private boolean                       issetbest=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		// getanswerDTO reads the static field, so the page needs both launch extras and a prior
		// setAnswerDTO call; without either it shows a toast and closes before any view is built.
		if (bundle == null || getanswerDTO() == null) {
			DialogUtil.showToast(ContextUtil.getContext(), "数据请求异常");
			finish();
			return;
		}
		// TAG is optional; with no key, tag stays 0 and the normal share button is used.
		if (bundle.containsKey("TAG")) {
			tag = bundle.getInt("TAG");
		}
		QaAnswerData = getanswerDTO();
		// 统计数据埋点：进入页面
		OpenPageDataTracer.getInstance().enterPage("答案详情", QaAnswerData.uuid);

		// Only the first recommendation is used; an empty recomList makes get(0) throw here,
		// before any view exists.
		answerRecomData = QaAnswerData.recomList.get(0);

		// Views are built before the network check so the layout exists even when the error screen
		// is opened on top of it; the option button is then made unclickable, but this activity
		// stays alive underneath.
		initComponent();
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
			getBtnOption().setClickable(false);
		}
	}

	@Override
	protected void onRestart() {
		// Logs the page entry again when the user comes back from another activity, because
		// onCreate does not run for that return.
		super.onRestart();
		// 统计数据埋点：进入页面
		OpenPageDataTracer.getInstance().enterPage("答案详情", QaAnswerData.uuid);

	}

	/**
	 * Inflates the three layouts, binds every widget once and chooses which body panels are
	 * visible; setView later fills in the data. It must run before onResume, because setView uses
	 * the fields bound here.
	 */
	private void initComponent() {
		getBtnOption().setVisibility(View.VISIBLE);
		// With tag 5 the option button shows the text "登录" and opens login; otherwise it gets the
		// share icon and opens the share panel.
		if (tag == 5) {
			getBtnOption().setText("登录");
		} else {
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.qa_share);
			getBtnOption().setBackgroundDrawable(drawable);
		}

		getBtnOption().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks further clicks on this view for 1000 ms, so a double tap does not open
				// two login screens or two share panels.
				ViewUtils.preventViewMultipleClick(v, 1000);
				if (tag == 5) {
					Bundle b = new Bundle();
					ActivityUtil.jump(QaAnswerDetailActivity.this,
							UserLoginActivity.class, 0, b);
				} else {
					// 统计数据埋点：投诉页面
					OpenPageDataTracer.getInstance().enterPage("答案举报",
							"");
					createSharePanel(QaAnswerDetailActivity.this);
				}
			}
		});
		getBtnGoBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计数据埋点：返回按钮
				OpenPageDataTracer.getInstance().endEvent("返回按钮");
				// Result 2000 with an empty bundle is set only after an adopt or cancel request
				// has succeeded; otherwise the page closes with no result set.
				if(issetbest)
				{
					Intent intent = new Intent();// 创建意图对象
					Bundle bundle = new Bundle();// 创建Bundle对象
					intent.putExtras(bundle);// 把会话信息加入到意图中
					setResult(2000, intent);
				}
				finish();
			}
		});

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All three views are inflated with no parent and attached later: headview into
		// qa_answer_detail_head, restaurantView into the restaurant frame, and contextView into
		// the main layout.
		contextView = mInflater.inflate(R.layout.qa_answer_detail_layout2, null);
		restaurantView = mInflater.inflate(R.layout.list_item_restaurant_and_food, null);
		headview = mInflater.inflate(R.layout.qa_answer_detail_headview_layout, null);

		// 分享 帮助 去评论
		qa_answer_detail_tab_layout = (LinearLayout) contextView
				.findViewById(R.id.qa_answer_detail_tab_layout);
		qa_answer_detail_thank_layout = (LinearLayout) contextView
				.findViewById(R.id.qa_answer_detail_thank_layout);
		qa_answer_detail_thank_iv = (ImageView) contextView
				.findViewById(R.id.qa_answer_detail_thank_iv);
		qa_answer_detail_thank_tv = (TextView) contextView
				.findViewById(R.id.qa_answer_detail_thank_tv);
		qa_answer_detail_no_help_layout = (LinearLayout) contextView
				.findViewById(R.id.qa_answer_detail_no_help_layout);
		qa_answer_detail_no_help_iv = (ImageView) contextView
				.findViewById(R.id.qa_answer_detail_no_help_iv);
		qa_answer_detail_no_help_tv = (TextView) contextView
				.findViewById(R.id.qa_answer_detail_no_help_tv);
		qa_answer_detail_head = (LinearLayout) contextView
				.findViewById(R.id.qa_answer_detail_head);
		qa_answer_detail_commentbt = (LinearLayout) contextView
				.findViewById(R.id.qa_answer_detail_commentbt);
		qa_answer_detail_answer_tv = (TextView) contextView
				.findViewById(R.id.qa_answer_detail_answer_tv);
		// The comment count is appended directly, so a count of 7 reads "去评论7"; onActivityResult
		// later rewrites this label from the comment screen's "total" extra.
		qa_answer_detail_answer_tv.setText("去评论"+QaAnswerData.commentNum);
		// 名字 时间

		qa_answer_detail_user_image = (MyImageView) headview
				.findViewById(R.id.qa_answer_detail_user_image);
		qa_answer_detail_name_tv = (TextView) headview
				.findViewById(R.id.qa_answer_detail_name_tv);
		qa_answer_detail_name_tv.setTextColor(getResources().getColor(R.color.qa_text_color_gray));
		qa_answer_detail_time_tv = (TextView) headview
				.findViewById(R.id.qa_answer_detail_time_tv);
		qa_answer_detail_time_tv.setTextColor(getResources().getColor(R.color.qa_text_color_gray));
		qa_answer_detail_item_line = headview
				.findViewById(R.id.qa_answer_detail_item_line);
		qa_answer_detail_like_iv = (ImageView) headview
				.findViewById(R.id.qa_answer_detail_like_iv);
		qa_answer_detail_like_num_tv = (TextView) headview
				.findViewById(R.id.qa_answer_detail_like_num_tv);
		qa_answer_detail_like_num_tv.setTextColor(getResources().getColor(R.color.qa_text_color_gray));
		
		qa_answer_detail_adopt_tv = (TextView) headview
				.findViewById(R.id.qa_answer_detail_adopt_tv);
		//采纳
		qa_accept_line = headview.findViewById(R.id.qa_accept_line);
		qa_accept_ll = (LinearLayout) headview.findViewById(R.id.qa_accept_ll);
		qa_accept_iv = (TextView) headview.findViewById(R.id.qa_accept_iv);
		qa_accept_tv = (TextView) headview.findViewById(R.id.qa_accept_tv);
		// 网页
		an_detail_content_web_ly = (LinearLayout) contextView
				.findViewById(R.id.an_detail_content_web_ly);
		an_detail_content_web = (WebView) contextView
				.findViewById(R.id.an_detail_content_web);
		// 餐厅
		an_detail_content_res_ly = (LinearLayout) contextView
				.findViewById(R.id.an_detail_content_res_ly);
		an_detail_content_res_name = (TextView) contextView
				.findViewById(R.id.an_detail_content_res_name);
		an_detail_content_res_fl = (FrameLayout) contextView
				.findViewById(R.id.an_detail_content_res_fl);
		// 文本内容
		qa_answer_detail_tv = (TextView) contextView
				.findViewById(R.id.qa_answer_detail_tv);
		// 相片
		qa_answer_detail_image_lv = (MyListView) contextView
				.findViewById(R.id.qa_answer_detail_image_lv);

		// 统计面板
		an__recom_detail_qa_ly = (LinearLayout) contextView
				.findViewById(R.id.an__recom_detail_qa_ly);
		an__recom_detail_qa_tv = (TextView) contextView
				.findViewById(R.id.an__recom_detail_qa_tv);
		an__recom_detail_an_tv = (TextView) contextView
				.findViewById(R.id.an__recom_detail_an_tv);

		// 餐厅 s
		res_food_list_item_ivResLogo = (MyImageView) restaurantView
				.findViewById(R.id.res_food_list_item_ivResLogo);
		res_food_list_item_tvResName = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_tvResName);
		res_food_list_item_promotion_icon_mibi = (ImageView) restaurantView
				.findViewById(R.id.res_food_list_item_promotion_icon_mibi);
		res_food_list_item_promotion_mibi = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_promotion_mibi);
		res_food_list_item_promotion_discount = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_promotion_discount);
		res_food_list_item_promotion_coupon = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_promotion_coupon);
		res_food_list_item_heijin = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_heijin);
		res_food_list_item_rbStar = (RatingBar) restaurantView
				.findViewById(R.id.res_food_list_item_rbStar);
		res_food_list_item_tvResPerCapital = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_tvResPerCapital);
		res_food_list_item_tvResDishType = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_tvResDishType);
		res_food_list_item_tvResDistance = (TextView) restaurantView
				.findViewById(R.id.res_food_list_item_tvResDistance);
		// 餐厅 e

		qa_answer_detail_head.addView(headview);

		// The layout decision is made once here, but the content is filled in setView; in the HTML
		// case the restaurant frame is hidden and restaurantView is never attached.
		if (answerRecomData.onlyShowHtmDetailTag) {
			an_detail_content_web_ly.setVisibility(View.VISIBLE);
			an_detail_content_res_ly.setVisibility(View.GONE);
			an_detail_content_res_fl.setVisibility(View.GONE);
		} else {
			an_detail_content_web_ly.setVisibility(View.GONE);
			an_detail_content_res_ly.setVisibility(View.VISIBLE);
			// Adds the card at index 0 so it comes before any children the frame already has in
			// the layout.
			an_detail_content_res_fl.addView(restaurantView, 0);
		}

		// The statistics panel needs both the server flag and a non-empty restId, the same test
		// setView repeats before it binds the panel's buttons.
		if (QaAnswerData.showStatPanelTag
				&& !CheckUtil.isEmpty(answerRecomData.restId)) {
			an__recom_detail_qa_ly.setVisibility(View.VISIBLE);
		} else {
			an__recom_detail_qa_ly.setVisibility(View.GONE);
		}

		// Only now is the inflated tree put on screen, filling the base class's main layout.
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onResume() {
		// The page timer and the login check run on every resume, and setView rebuilds all text
		// and listeners, so returns from login or comment screens show current data.
		super.onResume();
		MobclickAgent.onPageStart("答案详情");
		hasLogined = SessionManager.getInstance().isRealUserLogin(
				QaAnswerDetailActivity.this);
		setView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("答案详情");
	}

	/**
	 * Fills every widget from QaAnswerData and answerRecomData and installs the click handlers. It
	 * runs on each onResume, so each listener is replaced rather than added twice. It assumes
	 * userActionData is non-null.
	 */
	private void setView() {
		// The static field may have been cleared through setAnswerDTO(null) after onCreate passed
		// its check; the page is then left as it is.
		if (QaAnswerData == null) {
			return;
		}
		headview.setBackgroundColor(getResources().getColor(R.color.background_color_white));
		// Dereferenced without a null check, so the answer must carry userActionData.
		final QaUserActionData userActionData = QaAnswerData.userActionData;
		// 头像
		if (!CheckUtil.isEmpty(userActionData.userPicUrl)) {
			qa_answer_detail_user_image.setImageByUrl(
					userActionData.userPicUrl, true, 0, ScaleType.FIT_XY);
		}
		if (!CheckUtil.isEmpty(userActionData.actionName)) {
			qa_answer_detail_name_tv.setText(Html.fromHtml(userActionData.actionName));
		}
		if (!CheckUtil.isEmpty(userActionData.actionTime)) {
			qa_answer_detail_time_tv.setText(userActionData.actionTime);
		}
		// The divider line and the count are shown or hidden together; a likeNum of 12 is shown as
		// "12".
		if (userActionData.showLikeNumTag) {
			qa_answer_detail_item_line.setVisibility(View.VISIBLE);
			qa_answer_detail_like_num_tv.setVisibility(View.VISIBLE);
			qa_answer_detail_like_num_tv.setText(userActionData.likeNum + "");
		} else {
			qa_answer_detail_item_line.setVisibility(View.GONE);
			qa_answer_detail_like_num_tv.setVisibility(View.GONE);
		}
		qa_answer_detail_user_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				if (!CheckUtil.isEmpty(userActionData.userId)) {
					// 统计数据埋点：头像按钮
					OpenPageDataTracer.getInstance().addEvent("头像按钮",
							userActionData.userId);
					// Flags handed to the in-app web page; the user page gets "plusparams" while
					// the restaurant page below gets "noparams".
					String[] tag = new String[] { "showtopbar",
							"takeovertopbar",
							"hidebottombar",
							"plusparams"
					};
					// The user page URL is the WAP base followed by "qaUserCenter/" and the
					// userId; nothing happens when the userId is empty.
					ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL
							+ "qaUserCenter/" + userActionData.userId, "用户信息",
							tag, new NameValuePair[0]);
				}
			}
		});

		// 餐厅
		if (answerRecomData.onlyShowHtmDetailTag) {
			// 网页
			RestListData restData = answerRecomData.restData;
			// In the HTML case the restaurant name label depends only on restData: it is shown
			// when the name is non-empty and hidden when restData is null or the name is empty.
			if (restData != null && !CheckUtil.isEmpty(restData.restName)) {
				an_detail_content_res_name.setVisibility(View.VISIBLE);
				an_detail_content_res_name.setText(restData.restName);
			} else {
				an_detail_content_res_name.setVisibility(View.GONE);
			}
			if (!CheckUtil.isEmpty(answerRecomData.detailForAd)) {
				// "\r\n" is replaced first so Windows line ends don't leave a stray "\r"; for
				// example "a\r\nb\nc" becomes "a<br>b<br>c". Without the rewrite the WebView would
				// run the lines together.
				String data = answerRecomData.detailForAd.replace("\r\n",
						"<br>").replace("\n", "<br>");
				// The empty base URL and empty history URL load the markup straight from the
				// string; nothing is fetched when detailForAd is empty, and the WebView then stays
				// blank.
				an_detail_content_web.loadDataWithBaseURL("", data, MIMETYPE,
						ENCODING, "");
				WebSettings webSettings = an_detail_content_web.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings
						.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

				an_detail_content_web.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// 统计数据埋点的HTML打开url
						OpenPageDataTracer.getInstance().endEvent(
								"富文本@按钮/ 富文本大图按钮");
						// Every link tapped in the answer HTML goes to URLExecutor; its boolean
						// return decides whether the WebView also loads the URL itself.
						return URLExecutor.execute(url, QaAnswerDetailActivity.this, 0);
					}
					
				});
			}
		} else {
			// The card is filled only when both restData and restId are present; otherwise
			// restaurantView is hidden below.
			if (answerRecomData.restData != null
					&& !CheckUtil.isEmpty(answerRecomData.restId)) {
				RestListData restData = answerRecomData.restData;
				if (!CheckUtil.isEmpty(restData.restName)) {
					an_detail_content_res_name.setVisibility(View.VISIBLE);
					an_detail_content_res_name.setText(restData.restName);
				} else {
					an_detail_content_res_name.setVisibility(View.GONE);
				}
				// 餐厅图片
				if (!CheckUtil.isEmpty(restData.picUrl)) {
					res_food_list_item_ivResLogo.setImageByUrl(restData.picUrl,
							true, 0, ScaleType.FIT_XY);
				}
				if (!CheckUtil.isEmpty(restData.restName)) {
					res_food_list_item_tvResName.setText(restData.restName);
				}
				// iconTag picks at most one promotion badge: 1 is the coupon label, 2 the discount
				// label, 3 and 4 the mibi label with one of two icons, 5 the heijin label, and any
				// other value hides them all. Each branch hides the others explicitly because the
				// views are reused across resumes.
				if (restData.iconTag == 1) {
					res_food_list_item_promotion_icon_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_discount.setVisibility(View.GONE);
					res_food_list_item_heijin.setVisibility(View.GONE);
					res_food_list_item_promotion_coupon.setVisibility(View.VISIBLE);
					res_food_list_item_promotion_coupon.setText(restData.iconTitle);
				} else if (restData.iconTag == 2) {
					res_food_list_item_promotion_icon_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_coupon.setVisibility(View.GONE);
					res_food_list_item_heijin.setVisibility(View.GONE);
					res_food_list_item_promotion_discount.setVisibility(View.VISIBLE);
					res_food_list_item_promotion_discount.setText(restData.iconTitle);
				} else if (restData.iconTag == 3
				// 第一种米币
				) {
					res_food_list_item_promotion_discount.setVisibility(View.GONE);
					res_food_list_item_promotion_coupon.setVisibility(View.GONE);
					res_food_list_item_heijin.setVisibility(View.GONE);
					res_food_list_item_promotion_mibi.setVisibility(View.VISIBLE);
					res_food_list_item_promotion_mibi.setText(restData.iconTitle);
					res_food_list_item_promotion_icon_mibi.setVisibility(View.VISIBLE);
					res_food_list_item_promotion_icon_mibi.setImageResource(R.drawable.icon_mibi_1);
				} else if (restData.iconTag == 4
				// 第二种米币
				) {
					res_food_list_item_promotion_discount.setVisibility(View.GONE);
					res_food_list_item_promotion_coupon.setVisibility(View.GONE);
					res_food_list_item_heijin.setVisibility(View.GONE);
					res_food_list_item_promotion_mibi.setVisibility(View.VISIBLE);
					res_food_list_item_promotion_mibi.setText(restData.iconTitle);
					res_food_list_item_promotion_icon_mibi.setVisibility(View.VISIBLE);
					res_food_list_item_promotion_icon_mibi.setImageResource(R.drawable.icon_mibi_2);
				} else if (restData.iconTag == 5
				// 黑金
				) {
					res_food_list_item_promotion_icon_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_discount.setVisibility(View.GONE);
					res_food_list_item_promotion_coupon.setVisibility(View.GONE);
					res_food_list_item_heijin.setText(restData.iconTitle);
					res_food_list_item_heijin.setVisibility(View.VISIBLE);
				} else {
					res_food_list_item_heijin.setVisibility(View.GONE);
					res_food_list_item_promotion_icon_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_mibi.setVisibility(View.GONE);
					res_food_list_item_promotion_discount.setVisibility(View.GONE);
					res_food_list_item_promotion_coupon.setVisibility(View.GONE);
				}

				// overallNum is cast to float for the rating bar; the minimum height of 1 lets the
				// bar shrink to its layout size.
				res_food_list_item_rbStar.setMinimumHeight(1);
				res_food_list_item_rbStar.setRating((float) restData.overallNum);
				if (!CheckUtil.isEmpty(restData.avgPrice)) {
					res_food_list_item_tvResPerCapital.setText(restData.avgPrice);
				}
				if (!CheckUtil.isEmpty(restData.describe)) {
					res_food_list_item_tvResDishType.setText(restData.describe);
				}

				if (!CheckUtil.isEmpty(restData.distance)) {
					res_food_list_item_tvResDistance.setText(restData.distance);
				}

				restaurantView.setVisibility(View.VISIBLE);
				restaurantView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewUtils.preventViewMultipleClick(v, 1000);
						// 统计数据埋点：餐厅详情页按钮
						OpenPageDataTracer.getInstance().addEvent("餐厅详情页按钮");
						String[] tag = new String[] {
								"showtopbar",
								"takeovertopbar",
								"hidebottombar",
								"noparams"
						};
						// Drops the last "/appwap/qa".length() characters, which is 10, from the
						// WAP base and appends "shop/qadetail/" and restId. For a base ending in
						// "/appwap/qa/", the characters "appwap/qa/" are removed, so the path
						// keeps the slash in front of them.
						String url = Settings.APP_WAP_BASE_URL.substring(0,
								Settings.APP_WAP_BASE_URL.length()
										- "/appwap/qa".length())
								+ "shop/qadetail/" + answerRecomData.restId;
						ActivityUtil.jumpToWeb(url, "餐厅信息", tag, new NameValuePair[0]);
					}
				});
			} else {
				restaurantView.setVisibility(View.GONE);
			}
			// 回答文本
			if (!CheckUtil.isEmpty(answerRecomData.restName)) {
				// Runs after the card block, so a non-empty answerRecomData.restName replaces the
				// name set from restData.restName, and an empty one hides the label even when
				// restData had a name. Newlines become <br> so Html.fromHtml keeps the line
				// breaks.
				an_detail_content_res_name.setVisibility(View.VISIBLE);
				an_detail_content_res_name.setText(Html.fromHtml(answerRecomData.restName.replace("\n","<br>")));
			} else {
				an_detail_content_res_name.setVisibility(View.GONE);
			}
			// Same newline rewrite as above; an empty detail hides the text view.
			if (!CheckUtil.isEmpty(answerRecomData.detail)) {
				qa_answer_detail_tv
						.setText(Html.fromHtml(answerRecomData.detail.replace("\n",
								"<br>")));
			} else {
				qa_answer_detail_tv.setVisibility(View.GONE);
			}
			// 相片
			if (answerRecomData.picList != null
					&& answerRecomData.picList.size() > 0) {
				// The adapter is rebuilt on every setView; a null or empty picList leaves the list
				// without an adapter.
				picList = answerRecomData.picList;
				AnRecomPicAdapter picAdapter = new AnRecomPicAdapter(this);
				picAdapter.setList(picList);
				qa_answer_detail_image_lv.setAdapter(picAdapter);
			}
		}

		// Only the button text and click handler are bound here; initComponent already set the
		// panel's visibility with the same test.
		if (QaAnswerData.showStatPanelTag
				&& !CheckUtil.isEmpty(answerRecomData.restId)) {
			if (!CheckUtil.isEmpty(QaAnswerData.recomInQuestionBtnName)) {
				an__recom_detail_qa_tv.setText(QaAnswerData.recomInQuestionBtnName);
				an__recom_detail_qa_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewUtils.preventViewMultipleClick(v, 1000);
						// 统计数据埋点：问题被推荐按钮
						OpenPageDataTracer.getInstance().addEvent("问题被推荐按钮");
						String[] tag = new String[] {
								"showtopbar",
								"takeovertopbar",
								"hidebottombar",
								"plusparams"
						};
						// The web page is opened with flags only, with no extra name-value
						// parameters, unlike the user page above.
						ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL
								+ "qaRestRecomInQuestion/" + answerRecomData.restId,
								tag);
					}
				});
			}

			if (!CheckUtil.isEmpty(QaAnswerData.recomByUserBtnName)) {
				an__recom_detail_an_tv
						.setText(QaAnswerData.recomByUserBtnName);
				an__recom_detail_an_tv
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ViewUtils.preventViewMultipleClick(v, 1000);
								// 统计数据埋点：答案中出现按钮
								OpenPageDataTracer.getInstance().addEvent(
										"答案中出现按钮");
								String[] tag = new String[] {
										"showtopbar",
										"takeovertopbar",
										"hidebottombar",
										"plusparams"
								};
								ActivityUtil.jumpToWeb(
										Settings.APP_WAP_BASE_URL
												+ "qaRestRecomByUser/"
												+ answerRecomData.restId, tag);
							}
						});
			}
		}
		// The badge takes its text from badgeIconTitle and, when badgeIconColor is set, its
		// background from that string; Color.parseColor throws IllegalArgumentException for a
		// string it can't parse, such as one with no leading '#'.
		if (QaAnswerData.showBadgeIconTag) {
			qa_answer_detail_adopt_tv.setVisibility(View.VISIBLE);
			qa_answer_detail_adopt_tv.setText(QaAnswerData.badgeIconTitle);
			if (!CheckUtil.isEmpty(QaAnswerData.badgeIconColor)) {
				qa_answer_detail_adopt_tv.setBackgroundColor(
						Color.parseColor(QaAnswerData.badgeIconColor));
			}
		} else {
			qa_answer_detail_adopt_tv.setVisibility(View.GONE);
		}
		
		// 采纳
		if (QaAnswerData.bestAnswerBtnVisibleTag) {
			// When the adopt control is shown it replaces the badge, overriding the visibility
			// chosen just above.
			qa_answer_detail_adopt_tv.setVisibility(View.GONE);
			qa_accept_line.setVisibility(View.VISIBLE);
			qa_accept_ll.setVisibility(View.VISIBLE);
			// isSetBestAnswerTag true means the answer can still be adopted, so it shows "采纳答案";
			// false means it is already adopted and shows "已采纳". The request callbacks flip the
			// flag the same way.
			if (!QaAnswerData.isSetBestAnswerTag) {
				qa_accept_iv.setBackgroundResource(R.drawable.qa_accept_click);
				qa_accept_tv.setText("已采纳");
			} else {
				qa_accept_iv.setBackgroundResource(R.drawable.qa_accept_unclick);
				qa_accept_tv.setText("采纳答案");
			}
		} else {
			qa_accept_line.setVisibility(View.GONE);
			qa_accept_ll.setVisibility(View.GONE);
		}
		
		// Registered even when qa_accept_ll is hidden; the flag picks the request, and the
		// callbacks update this control's icon and text when they succeed.
		qa_accept_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 如果是采纳的话
				if (QaAnswerData.isSetBestAnswerTag) {
					// 统计数据埋点：采纳该答案按钮
					OpenPageDataTracer.getInstance().addEvent("采纳该答案按钮");
					// Sends the adopt request; on success executeSetSatisfactionTask sets
					// isSetBestAnswerTag to false, so the next tap cancels.
					executeSetSatisfactionTask(QaAnswerData.uuid);
				} else {
					// 统计数据埋点：取消采纳该答案按钮
					OpenPageDataTracer.getInstance().addEvent("取消采纳该答案按钮");
					executeCancelBestAnswer(QaAnswerData.uuid);
				}
			}
		});

		getTvTitle().setText(QaAnswerData.pageTitle);
		// A count of 0 drops the number, so 0 reads "有帮助" and 4 reads "有帮助4".
		if (QaAnswerData.likeNum > 0) {
			qa_answer_detail_thank_tv.setText("有帮助" + QaAnswerData.likeNum);
		} else {
			qa_answer_detail_thank_tv.setText("有帮助");
		}
		// Only the pressed icon is set here; the unpressed icon comes from the layout or from the
		// dislike handler, which resets it.
		if (QaAnswerData.likedTag) {
			qa_answer_detail_thank_iv.setImageResource(R.drawable.qa_thank_click);
		}
		qa_answer_detail_thank_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The longer 3000 ms lock limits repeated like requests from fast tapping.
						ViewUtils.preventViewMultipleClick(view, 3000);
						// 统计数据埋点：有帮助按钮
						OpenPageDataTracer.getInstance().addEvent("有帮助按钮 ");
						// Nothing happens if the answer is already liked. Otherwise a previous
						// dislike is undone first: for likeNum 3 and dislikeNum 2 with dislikedTag
						// set, a tap makes dislikeNum 1, likeNum 4, and the label "有帮助4".
						if (!QaAnswerData.likedTag) {
							if (QaAnswerData.dislikedTag) {
								QaAnswerData.dislikeNum = QaAnswerData.dislikeNum - 1;
								QaAnswerData.dislikedTag = false;
								qa_answer_detail_no_help_iv.setImageResource(R.drawable.qa_no_help_bg);
								qa_answer_detail_no_help_tv.setText("没帮助");
							}
							QaAnswerData.likeNum = QaAnswerData.likeNum + 1;
							QaAnswerData.likedTag = true;
							qa_answer_detail_thank_tv.setText("有帮助"
									+ QaAnswerData.likeNum);
							qa_answer_detail_thank_iv
									.setImageResource(R.drawable.qa_thank_click);
							// The counts and flags are changed locally before the request; its
							// callbacks are empty, so the screen keeps the new state whatever the
							// server returns.
							executeQaLikeAnswer(QaAnswerData);

						}
					}
				});

		// 没帮助
		if (QaAnswerData.dislikedTag) {
			qa_answer_detail_no_help_iv.setImageResource(R.drawable.qa_no_help_click_bg);
		}
		qa_answer_detail_no_help_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						ViewUtils.preventViewMultipleClick(view, 3000);
						// 统计数据埋点：没有帮助按钮
						OpenPageDataTracer.getInstance().addEvent("没有帮助按钮");
						// Mirrors the like handler: a previous like is removed, with the label
						// dropping the number when the count falls to 0, and then the dislike flag
						// and count are raised.
						if (!QaAnswerData.dislikedTag) {
							// 撤销已点的有帮助
							if (QaAnswerData.likedTag) {
								// For likeNum 1 the count becomes 0 and the label falls back to
								// plain "有帮助".
								QaAnswerData.likeNum = QaAnswerData.likeNum - 1;
								QaAnswerData.likedTag = false;
								qa_answer_detail_thank_iv.setImageResource(R.drawable.qa_thank_bg);
								if (QaAnswerData.likeNum > 0) {
									qa_answer_detail_thank_tv.setText("有帮助"+ QaAnswerData.likeNum);
								} else {
									qa_answer_detail_thank_tv.setText("有帮助");
								}
							}
							QaAnswerData.dislikedTag = true;
							QaAnswerData.dislikeNum = QaAnswerData.dislikeNum + 1;
							qa_answer_detail_no_help_tv.setText("没帮助"
									);
							qa_answer_detail_no_help_iv.setImageResource(R.drawable.qa_no_help_click_bg);
							// Silent request, same as the like path; the local state is not rolled
							// back if it fails.
							executeQaDislikeAnswer(QaAnswerData);
						}
					}
				});

		// 加评论按钮
		qa_answer_detail_commentbt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ViewUtils.preventViewMultipleClick(view, 1000);
						// 统计数据埋点：答案评论按钮
						OpenPageDataTracer.getInstance().addEvent("答案评论按钮");
						Bundle bundle = new Bundle();
						// Passes the answer uuid and the current tag, so the comment list can
						// apply the same tag-5 handling.
						bundle.putString("answerid", QaAnswerData.uuid);
						bundle.putInt("TAG", tag);
						ActivityUtil.jump(QaAnswerDetailActivity.this,
								QaAnswerCommentListActivity.class, 0, bundle);
					}
				});

		// 分享
		shareInfoDto = QaAnswerData.shareInfo;

		// Runs after the click handlers are installed; with tag 5 the like and dislike layouts are
		// made unclickable and both icons and texts are switched to their greyed-out look.
		if (tag == 5) {			
			// 没用按钮需要置灰色
			qa_answer_detail_no_help_layout.setClickable(false);
			qa_answer_detail_thank_layout.setClickable(false);
			qa_answer_detail_no_help_tv.setTextColor(getResources().getColor(R.color.qa_text_color_light_gray_2));
			qa_answer_detail_thank_tv.setTextColor(getResources().getColor(R.color.qa_text_color_light_gray_2));
			qa_answer_detail_no_help_iv.setImageDrawable(QaAnswerDetailActivity.this.getResources()
					.getDrawable(R.drawable.qa_no_help_bg_off));
			qa_answer_detail_thank_iv.setImageDrawable(QaAnswerDetailActivity.this.getResources()
					.getDrawable(R.drawable.qa_thank_bg_off));
		}
	}

	/**
	 * Feeds the answer's pictures to qa_answer_detail_image_lv: each row has an optional caption
	 * and an image scaled to the list width, and a tap opens the gallery at that position.
	 */
	public class AnRecomPicAdapter extends BaseAdapter {
		private static final boolean  DEBUG       = false;
		private static final String   TAG         = "AnRecomPicAdapter";
		private int                   screenWidth;
		/**
		 * Replaced as a whole by the constructor and setList, which store the caller's list
		 * object.
		 */
		public List<CommonPicData>    picList     = new ArrayList<CommonPicData>();
		private int                   itemPicWidth = 0;
		private Context context;
		public AnRecomPicAdapter(Context ctx) {
			this(ctx, null);
		}

		/**
		 * Works out the row image width once from the screen width, so all rows share one width
		 * and only their heights vary.
		 */
		public AnRecomPicAdapter(Context ctx, List<CommonPicData> list) {
			super();
			context=ctx;
			picList = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			screenWidth = UnitUtil.getScreenWidthPixels();
			// The image width is the screen width minus 20 dp; on a 1080-pixel screen where 20 dp
			// is 60 px, images are 1020 px wide.
			itemPicWidth = screenWidth - UnitUtil.dip2px(20.0F);
		}

		@Override
		public int getCount() {
			// A null list reports zero rows, so the list view draws nothing instead of failing.
			return picList != null ? picList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return picList != null ? picList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			// Reuses the recycled row and its ViewHolder when one is given, so findViewById runs
			// only for newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.qa_answer_detail_recom_pic_layout, null);
				holder.pic_detail = (TextView) convertView
						.findViewById(R.id.qa_recom_detail_rest_tv);
				holder.pic = (MyImageView) convertView
						.findViewById(R.id.qa_recom_detail_pic_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommonPicData commonPicData = picList.get(position);
			if ( !CheckUtil.isEmpty(commonPicData.detail)) {
				holder.pic_detail.setVisibility(View.VISIBLE);
				holder.pic_detail.setText(commonPicData.detail);						
			}else {
				holder.pic_detail.setVisibility(View.GONE);
			}
			if (!CheckUtil.isEmpty(commonPicData.bigPicUrl)) {
				// The height keeps the picture's aspect ratio: with itemPicWidth 1020 and a
				// 800×600 picture, zoom is 1.275 and the height is 765.
				double zoom = (1.0 * itemPicWidth / commonPicData.picWidth);
				int itemPicHeight = (int) (commonPicData.picHeight * zoom);
				holder.pic.setLayoutParams(new LayoutParams(itemPicWidth, itemPicHeight));
				holder.pic.setImageByUrl(commonPicData.bigPicUrl, true, 0, ScaleType.FIT_XY);
			} else {
				// With no big picture URL the row keeps its current size and shows the loading
				// drawable.
				holder.pic.setImageResource(R.drawable.loading);
			}
			holder.pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewUtils.preventViewMultipleClick(v, 1000);
					// 统计数据埋点：查看答案大图按钮
					OpenPageDataTracer.getInstance().addEvent("查看答案大图按钮");
					Bundle b = new Bundle();
					// The gallery gets the tapped row's index as "keyId" and the whole converted
					// list, so it can open at that picture and let the user page through the rest.
					b.putInt("keyId", position);
					// The CommonPicData list is copied into RestRecomPicData objects, the element
					// type passed as "content" to the restaurant gallery.
					b.putSerializable("content", (Serializable) getRestRecomList(picList));
					ActivityUtil.jump(context,
							RecommendRestaurantGalleryActivity.class, 0, b);
				}
			});

			return convertView;
		}
		
	    /**
	     * Caches a row's two child views in the row's tag for reuse.
	     */
	    private class ViewHolder {
	        private TextView    pic_detail;
	        private MyImageView pic;
	    }

		public List<CommonPicData> getList() {
			return picList;
		}

		/**
		 * Replaces the list and tells the attached list view to redraw.
		 */
		public void setList(List<CommonPicData> list) {
			this.picList = list;
			notifyDataSetChanged();
		}
		
        /**
         * Copies the small and big URLs, the size and the caption of each picture into a new
         * RestRecomPicData; the result has the same length and order, and a null input throws.
         */
        public List<RestRecomPicData> getRestRecomList(List<CommonPicData> oldlist) {
            List<RestRecomPicData> newlist = new ArrayList<RestRecomPicData>();
    		for(int i=0;i<oldlist.size();i++){
    			RestRecomPicData data = new RestRecomPicData();
    			data.picUrl = oldlist.get(i).picUrl;
    			data.bigPicUrl = oldlist.get(i).bigPicUrl;
    			data.picWidth = oldlist.get(i).picWidth;
    			data.picHeight = oldlist.get(i).picHeight;
    			data.detail= oldlist.get(i).detail;
    			newlist.add(data);
    		}
    		return newlist;
        }

	}

	/**
	 * Sends qaBestAnswer for this answer with a progress message; on success it marks the answer
	 * as adopted and updates the adopt control.
	 */
	private void executeSetSatisfactionTask(String uuid) {
		final ServiceRequest request = new ServiceRequest(API.qaBestAnswer);
		request.addData("answerId", uuid);
		CommonTask.request(request, "正在设定", new TaskListener<Void>() {

			@Override
			protected void onSuccess(Void dto) {
				DialogUtil.showToast(ContextUtil.getContext(), "设置成功");
				// False now means already adopted, so the next tap on the control or the share
				// panel button sends the cancel request.
				QaAnswerData.isSetBestAnswerTag=false;
				// The back paths will now return result 2000.
				issetbest =true;
				qa_accept_iv.setBackgroundResource(R.drawable.qa_accept_click);
				qa_accept_tv.setText("已采纳");
			}

			@Override
			protected void onError(int errorCode, String errorMessage) {
				DialogUtil.showToast(ContextUtil.getContext(), errorMessage);
			}
		});
	}
	
	/**
	 * Sends qaCancelBestAnswer; success restores the adoptable state that the adopt request
	 * cleared.
	 */
	private void executeCancelBestAnswer(String uuid) {
		final ServiceRequest request = new ServiceRequest(API.qaCancelBestAnswer);
		request.addData("answerId", uuid);
		CommonTask.request(request, "正在取消", new TaskListener<Void>() {

			@Override
			protected void onSuccess(Void dto) {
				DialogUtil.showToast(ContextUtil.getContext(), "成功取消");
				QaAnswerData.isSetBestAnswerTag = true;
				// A cancel also sets issetbest, so any change of the adopted state, in either
				// direction, returns result 2000.
				issetbest =true;
				qa_accept_iv.setBackgroundResource(R.drawable.qa_accept_unclick);
				qa_accept_tv.setText("采纳答案");
			}

			@Override
			protected void onError(int errorCode, String errorMessage) {
				DialogUtil.showToast(ContextUtil.getContext(), errorMessage);
			}
		});
	}

    /**
     * Sends qaDelAnswer after the user confirms in the share panel; on success it shows the
     * server's message, sets result 2000 and closes the page. On error it shows the server's
     * message and the page stays.
     */
    private void executeDeleteReplyTask(String uuid) {
        final ServiceRequest request = new ServiceRequest(API.qaDelAnswer);
        request.addData("answerId", uuid);
        CommonTask.request(request, "正在删除", new TaskListener<SimpleData>() {

            @Override
            protected void onSuccess(SimpleData dto) {
                // The toast text comes from the server reply rather than a fixed string.
                DialogUtil.showToast(ContextUtil.getContext(), dto.getMsg());
    			Intent intent = new Intent();// 创建意图对象
    			Bundle bundle = new Bundle();// 创建Bundle对象
    			intent.putExtras(bundle);// 把会话信息加入到意图中
    			setResult(2000, intent);
            	finish();
            }

            @Override
            protected void onError(int errorCode, String errorMessage) {
                DialogUtil.showToast(ContextUtil.getContext(), errorMessage);
            }
        });
    }

	/**
	 * Posts qaLikeAnswer with the answer uuid through requestMutely, which takes no progress text,
	 * unlike the adopt and delete requests; both callbacks do nothing.
	 */
	private void executeQaLikeAnswer(final QaAnswerData2 qaAnswerdata) {
		final ServiceRequest request = new ServiceRequest(API.qaLikeAnswer);
		request.addData("answerId", qaAnswerdata.uuid);
		CommonTask.requestMutely(request, new TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
                
			}

			@Override
			protected void onError(int errorCode, String errorMessage) {

			}
		});
	}

	/**
	 * Same pattern as executeQaLikeAnswer, with the qaDislikeAnswer API.
	 */
	private void executeQaDislikeAnswer(final QaAnswerData2 qaAnswerdata) {

		final ServiceRequest request = new ServiceRequest(API.qaDislikeAnswer);
		request.addData("answerId", qaAnswerdata.uuid);
		CommonTask.requestMutely(request, new TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {

			}

			@Override
			protected void onError(int errorCode, String errorMessage) {

			}
		});
	}

	/**
	 * Opens the share dialog and wires its buttons in onInit: adopt or cancel, delete, report,
	 * five share targets, and cancel. The widgets are looked up again each time the panel opens.
	 */
	private void createSharePanel(Activity activity) {
		DialogUtil.showDialogShare(activity,R.layout.qa_question_detail_share_panel,
				new DialogUtil.DialogEventListenerNew() {
					@Override
					public void onInit(View contentView, com.fg114.main.app.view.PopupWindow dialog) {
						share_weixin_layout = (LinearLayout) contentView.findViewById(R.id.qa_question_detail_share_weixin);
						share_friend_layout = (LinearLayout) contentView.findViewById(R.id.qa_question_detail_share_friend);
						share_sina_weibo_layout = (LinearLayout) contentView.findViewById(R.id.qa_question_detail_share_sina_weibo);
						share_email_layout = (LinearLayout) contentView.findViewById(R.id.qa_question_detail_share_email);
						share_message_layout = (LinearLayout) contentView.findViewById(R.id.qa_question_detail_share_message);
						share_tengxun_weibo_layout = (LinearLayout) contentView.findViewById(R.id.qa_question_detail_share_tengxun_weibo);
						btn_report = (Button) contentView.findViewById(R.id.qa_question_detail_share_btn_start_anonymous);// 主体是投诉
						btn_setbest = (Button) contentView.findViewById(R.id.qa_question_detail_share_end_question);
						btn_delete = (Button) contentView.findViewById(R.id.qa_question_detail_share_btn_report);// 删除回答
						btn_share_cancel = (Button) contentView.findViewById(R.id.qa_question_detail_share_btn_cancel);
						// The layout's buttons get their texts here; the delete button is found
						// under the report id, and the report button under the anonymous id.
						btn_report.setText("举报回答");
						btn_delete.setText("删除回答");
						
						// The label follows isSetBestAnswerTag in the same way as the accept
						// control in setView: true offers "采纳该答案", false offers "取消该采纳". INVISIBLE
						// keeps the button's space in the row.
						if (QaAnswerData.bestAnswerBtnVisibleTag) {
							btn_setbest.setVisibility(View.VISIBLE);
							if (QaAnswerData.isSetBestAnswerTag) {
								btn_setbest.setText("采纳该答案");
							} else {
								btn_setbest.setText("取消该采纳");
							}

						} else {
							btn_setbest.setVisibility(View.INVISIBLE);
						}
						// A disabled button keeps no click handler and gets the greyed background;
						// visibility and enablement come from separate server flags.
						if (QaAnswerData.bestAnswerBtnEnableTag) {
							btn_setbest
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											ViewUtils.preventViewMultipleClick(v, 1000);
											// hasLogined is the value taken at the last onResume;
											// logged-out users get a toast and the login screen
											// instead of the request.
											if (hasLogined) {
												// 如果是采纳的话
												if (QaAnswerData.isSetBestAnswerTag) {
													OpenPageDataTracer.getInstance().addEvent("采纳该答案按钮");
													executeSetSatisfactionTask(QaAnswerData.uuid);
												} else {
													OpenPageDataTracer.getInstance().addEvent("取消采纳该答案按钮");
													executeCancelBestAnswer(QaAnswerData.uuid);												
												}
											} else {
												DialogUtil.showToast(
														ContextUtil.getContext(),
														"还未登录，请先登录！");
												Bundle bundle = new Bundle();
												ActivityUtil.jump(
														QaAnswerDetailActivity.this,
														UserLoginActivity.class, 0,
														bundle);
											}
											// The panel closes after the tap whether a request was
											// started or login was opened.
											dialog.dismiss();
										}
									});
						} else {
							btn_setbest
									.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}
						// INVISIBLE rather than GONE keeps the other buttons in their places.
						if (QaAnswerData.delAnswerBtnVisibleTag) {
							btn_delete.setVisibility(View.VISIBLE);
						} else {
							btn_delete.setVisibility(View.INVISIBLE);
						}
						// Enabling sets the normal background and the click handler; a disabled
						// button gets only the greyed background and does nothing when tapped.
						if (QaAnswerData.delAnswerBtnEnableTag) {
							btn_delete
									.setBackgroundResource(R.drawable.qa_question_detail_btn_bg);
							btn_delete
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
									        OpenPageDataTracer.getInstance().addEvent("删除该答案按钮");
											ViewUtils.preventViewMultipleClick(v, 1000);
											// Deleting needs a login and a confirm dialog; only
											// the confirm button calls executeDeleteReplyTask.
											if (hasLogined) {
												DialogUtil.showAlert(
														QaAnswerDetailActivity.this,
														true,
														"确定删除该回答？",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// 确定
																executeDeleteReplyTask(QaAnswerData.uuid);
																// The alert is cancelled after the request starts;
																// the request's own callbacks finish the page.
																dialog.cancel();
															}
														},
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// 取消
																dialog.cancel();
															}
														});
											} else {
												DialogUtil.showToast(ContextUtil
																.getContext(),
														"还未登录，请先登录！");
												Bundle bundle = new Bundle();
												ActivityUtil
														.jump(QaAnswerDetailActivity.this,
																UserLoginActivity.class, 0,
																bundle);
											}
											dialog.dismiss();

										}
									});
						} else {
							btn_delete
									.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}
						// Reporting needs no login check here; it opens QaReportAnswerActivity
						// with the answer uuid under the key "answerId".
						if (QaAnswerData.reportBtnEnableTag) {
							btn_report
									.setBackgroundResource(R.drawable.qa_question_detail_btn_bg);
							btn_report
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
										ViewUtils.preventViewMultipleClick(v, 1000);
										// 统计数据埋点：答案举报
										OpenPageDataTracer.getInstance().addEvent(
												"答案举报");
										Bundle b = new Bundle();
										b.putString("answerId", QaAnswerData.uuid);
										ActivityUtil.jump(
												QaAnswerDetailActivity.this,
												QaReportAnswerActivity.class, 0, b);
												dialog.dismiss();
											}
										});
						} else {
							btn_report.setBackgroundResource(R.drawable.qa_question_detail_btn_cannot_bg);
						}

						// 分享到微信
						share_weixin_layout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ViewUtils.preventViewMultipleClick(v, 1000);
										// 统计数据埋点：分享-微信
						                OpenPageDataTracer.getInstance()
						                        .addEvent(
						                                "分享-微信",
						                                getWeiboUuid());
										// Settings.shareUuid and Settings.wxTypeTag are static and
										// written just before the jump, so ShareToWeiXinActivity
										// can read them; the friend-circle entry writes 2 instead
										// of 1.
										Settings.shareUuid = getWeiboUuid();
										Settings.wxTypeTag = 1;
										String info = makeWeiXinInfo();
										Bundle bundle = new Bundle();
										bundle.putString(
												"BUNDLE_KEY_SHARE_DETAIL", info);
										bundle.putString("restId",
												QaAnswerData.uuid);
										bundle.putString(
												"restName",
												getWeixinName());
										// The URLs are trimmed only when non-null; the share hooks
										// return "" when shareInfoDto is null, so a null here can
										// only come from shareInfoDto itself.
										bundle.putString(
												"BUNDLE_REST_IMAGE_URL",
												getRestaurantUrl() != null ? getRestaurantUrl()
														.trim() : getRestaurantUrl());
										bundle.putString(
												"BUNDLE_REST_LINK_URL",
												getRestaurantLinkUrl() != null ? getRestaurantLinkUrl()
														.trim() : getRestaurantLinkUrl());
										// Each share entry passes its own BUNDLE_KEY_IS_LOGIN
										// value: 1 here, 2 for the friend circle and 100 for
										// Weibo.
										bundle.putInt("BUNDLE_KEY_IS_LOGIN", 1);
										ActivityUtil
												.jump(QaAnswerDetailActivity.this,
														ShareToWeiXinActivity.class, 0,
														bundle);
										dialog.dismiss();

									}
								});
						// 分享到朋友圈
						share_friend_layout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {											
					                    OpenPageDataTracer.getInstance()
						                        .addEvent(
						                                "分享-朋友圈",
						                                getWeiboUuid());
										// Unlike the other entries, this one logs the event before
										// it locks the view against repeat clicks.
										ViewUtils.preventViewMultipleClick(v, 1000);

												Settings.shareUuid = getWeiboUuid();
												Settings.wxTypeTag = 2;
												String infoP = makeWeiXinInfo();
												Bundle bundle = new Bundle();
												bundle.putString(
														"BUNDLE_KEY_SHARE_DETAIL",
														infoP);
												bundle.putString("restId",
														QaAnswerData.uuid);
												bundle.putString(
														"restName",
														getWeixinName());
												bundle.putString(
														"BUNDLE_REST_IMAGE_URL",
														getRestaurantUrl() != null ? getRestaurantUrl()
																.trim() : getRestaurantUrl());
												bundle.putString(
														"BUNDLE_REST_LINK_URL",
														getRestaurantLinkUrl() != null ? getRestaurantLinkUrl()
																.trim() : getRestaurantLinkUrl());
												bundle.putInt("BUNDLE_KEY_IS_LOGIN", 2);
												ActivityUtil
														.jump(QaAnswerDetailActivity.this,
																ShareToWeiXinActivity.class, 0,
																bundle);
											dialog.dismiss();
									}
								});
						// 分享到sina微博
						share_sina_weibo_layout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ViewUtils.preventViewMultipleClick(v,1000);
										// 统计数据埋点：分享-微博
						                OpenPageDataTracer.getInstance()
						                        .addEvent(
						                                "分享-微博",
						                                getWeiboUuid());
										// The Weibo screen gets the prepared Weibo text and the
										// share uuid as "restId", not the answer uuid the WeChat
										// entries send.
										String weiboInfo = makeWeiboInfo();
										String weiboUuid = getWeiboUuid();
										Bundle bundle = new Bundle();
										bundle.putString("weiboDetail",
												weiboInfo);
										bundle.putString("restId", weiboUuid);
										bundle.putInt("BUNDLE_KEY_IS_LOGIN",
												100);
										ActivityUtil
												.jump(QaAnswerDetailActivity.this,
														ShareToWeiboActivity.class, 0,
														bundle);
										dialog.dismiss();
									}
								});
						// 分享到邮箱
						share_email_layout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 统计数据埋点：分享-邮件
										ViewUtils.preventViewMultipleClick(v,1000);
						                OpenPageDataTracer.getInstance()
						                        .addEvent(
						                                "分享-邮件",
						                                getWeiboUuid());
										// Any exception from building the mail, such as no mail
										// app being able to take the intent, becomes an apology
										// toast; the panel is closed in both cases.
										try {
											String emailInfo = makeEmailInfo();
											ActivityUtil
													.callEmail(
															QaAnswerDetailActivity.this,
															"", "看看这家餐厅怎么样",
															emailInfo);
										} catch (Exception e) {
											DialogUtil.showToast(
													QaAnswerDetailActivity.this, "对不起，暂时无法分享");
										}
										dialog.dismiss();
									}
								});
						// 分享短信
						share_message_layout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ViewUtils.preventViewMultipleClick(v, 1000);
										// 统计数据埋点：分享-短信
						                OpenPageDataTracer.getInstance()
						                        .addEvent(
						                                "分享-短信",
						                                getWeiboUuid());
										// Same guard as the mail entry, with an empty recipient
										// and the server-made SMS text as the message body.
										try {
											String info = makeSMSinfo();
											ActivityUtil.sendSMS(
													QaAnswerDetailActivity.this, "", info);
										} catch (Exception e) {
											DialogUtil.showToast(
													QaAnswerDetailActivity.this, "对不起，暂时无法分享");
										}
										dialog.dismiss();
									}
								});
						btn_share_cancel
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ViewUtils.preventViewMultipleClick(v, 1000);
										dialog.dismiss();
									}
								});
					}
				});
	}

	/**
	 * Like the other share hooks below, this reads one field of shareInfoDto and returns an empty
	 * string before setView has copied it from the answer.
	 */
	@Override
	protected String makeSMSinfo() {
		return shareInfoDto == null ? "" : shareInfoDto.shareSmsDetail;
	}

	@Override
	protected String makeEmailInfo() {
		return shareInfoDto == null ? "" : shareInfoDto.shareEmailDetail;
	}

	@Override
	protected String makeWeiboInfo() {
	    
		return shareInfoDto == null ? "" : shareInfoDto.shareWeiboDetail;
	}

	@Override
	protected String makeWeiXinInfo() {
		return shareInfoDto == null ? "" : shareInfoDto.shareWeixinDetail;
	}

	@Override
	protected String getRestaurantUrl() {
		// Despite the method name, this returns the WeChat share icon URL from the answer's share
		// info.
		return shareInfoDto == null ? "" : shareInfoDto.shareWeixinIconUrl;
	}

	@Override
	protected String getRestaurantLinkUrl() {
		// Returns the link that the WeChat share points to.
		return shareInfoDto == null ? "" : shareInfoDto.shareWeixinDetailUrl;
	}

	@Override
	protected String getWeixinName() {
		return shareInfoDto == null ? "" : shareInfoDto.shareWeixinName;
	}

	@Override
	protected String getWeiboUuid() {
		return shareInfoDto == null ? "" : shareInfoDto.shareWeiboUuid;
	}

	/**
	 * Static, so any class can read the answer held by this screen; onCreate uses it to check that
	 * data was handed over.
	 */
	public static final QaAnswerData2 getanswerDTO() {
		return QaAnswerData;
	}

	/**
	 * Has to be called before the activity starts; onCreate closes the page if this field is still
	 * null.
	 */
	public static final void setAnswerDTO(QaAnswerData2 answerDTO) {
		QaAnswerData = answerDTO;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same path as the title bar's back button: result 2000
		// only after an adopt change, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(issetbest)
			{
				Intent intent = new Intent();// 创建意图对象
				Bundle bundle = new Bundle();// 创建Bundle对象
				intent.putExtras(bundle);// 把会话信息加入到意图中
				setResult(2000, intent);
			}
			finish();
			// Returning true consumes the key so the base class does not handle back a second
			// time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 

		// Only result code 1000 is handled: the label becomes "去评论" plus the "total" extra, so a
		// total of "9" reads "去评论9". The intent must be non-null for this code.
		if(resultCode==1000) {

		       String total = data.getStringExtra("total"); 

		       qa_answer_detail_answer_tv.setText("去评论"+total);
		    }
		}
}
