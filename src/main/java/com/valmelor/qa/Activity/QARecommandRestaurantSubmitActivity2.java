/*
 * Lets the user write rich text: either an answer to a question, which this page posts itself when
 * threadAnswer is 2, or a question description, which goes back to the calling page as a result.
 * Picked restaurants go into the input as coloured "@name" spans, and uploaded pictures go in as
 * "[#picN#]" tags carrying thumbnail image spans. resList and picPathList remember what each of
 * these stands for, and N indexes picPathList. On submit, createDetail turns the plain text into
 * HTML and fills the submit lists with whatever is still in the text. A finished description
 * returns those lists and the raw text, and a copy of the EditText is kept on the application so
 * that doAddedDetail can restore the spans when the page reopens with detailStr.
 */
package com.valmelor.qa.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.activity.resandfood.RestaurantSearchActivity;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.app.adapter.AutoCompleteAdapter;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaUploadPicResultListDTO;
import com.fg114.main.service.dto.ResInfo2Data;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;
import com.valmelor.qa.Util.InputMethodUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 富文本提交页面
 * 
 */
public class QARecommandRestaurantSubmitActivity2 extends MainFrameActivity {

    /**
     * Page body inflated from recommand_restaurant_submit2; it is added to the frame's main layout
     * at the very end of initComponent.
     */
    private View               contextView;
    private LayoutInflater     mInflater;

    // 上传图片后返回服务器返回的图片对象
    private CommonPicData      commonPicData;

    private EditText           qa_recommand_res_input_et;
    private ImageView          qa_recommand_res_at_iv;
    private ImageView          qa_recommand_res_add_pic_iv;

    private CheckBox           qa_recommand_res_anonymous_checkbox;

    /**
     * Request code for the restaurant search page; onActivityResult acts on it only together with
     * result code 12345.
     */
    private final int          REQ_AT_CODE      = 101;

    /**
     * Number the next picture tag gets. The upload path and a draft restore both keep it equal to
     * picPathList's size, so tag [#picN#] names picPathList.get(N).
     */
    private int                picCount         = 0;
    /**
     * Size of the picture being scaled; BitmapWorkerTask writes these fields in the background and
     * reads them again in onPostExecute to size the thumbnail.
     */
    private int                picwith;
    private int                picheight;
    /**
     * Screen width in pixels, read once in onCreate; upload thumbnails are drawn from x 10 to
     * displayWidth - 30.
     */
    private int                displayWidth;

    /**
     * Whether the question-text drop-down under the title is open; it flips together with the
     * arrow drawable.
     */
    private boolean            isSelect         = false;
    /**
     * Mirrors the input's focus through its focus listener, so the toggle icon knows whether to
     * hide or show the keyboard.
     */
    private boolean            isgetfocus       = false;

    private LinearLayout       all_layout;
    private ImageView          qa_recommand_res_textviewfocus;
    private TextView           qa_recommand_res_tochange;
    private View               onfocus;
    private RelativeLayout     titleLayout;
    private TextView           tvTitle;
    private ScrollView         tvscrollView;
    private Drawable           downdraw;
    private Drawable           updraw;
    private TextView           tvbackground;
    private TextView           tvthread;

    // 接受页面数据
    public static String       questionId;
    /**
     * Question text shown in the title drop-down; CRLF line ends become <br> before it is rendered
     * as HTML.
     */
    private String             threadStr;
    /**
     * 2 means answering a question, which is posted from this page; any other value means editing
     * a question description that is handed back to the caller.
     */
    private int                threadAnswer;
    /**
     * HTML built by createDetail from the input text; this is what gets posted or returned.
     */
    private String             detail;
    private String             detailStr;																			 // 添加@
                                                                                                                     // 和图片之后的字符串
    private boolean            anonymousTag;

    /**
     * Static so that another page can flag a finished picture upload; this class only ever clears
     * it (in onCreate, onResume and the add-picture click), and onResume consumes a true value.
     */
    public  static boolean            isUploadSuccess;

    /**
     * Restaurants still named in the text at the last createDetail, each one copied with only its
     * uuid and name.
     */
    private ArrayList<ResInfo2Data>   resSubmitList    = new ArrayList<ResInfo2Data>();

    /**
     * Every restaurant picked with @ on this page, one per name; entries whose text was deleted
     * stay here and are filtered out by createDetail.
     */
    private ArrayList<ResInfo2Data>   resList          = new ArrayList<ResInfo2Data>();

    /**
     * Pictures whose tags were still in the text at the last createDetail, in tag-number order;
     * picTagList holds the matching tags at the same indexes.
     */
    private ArrayList<CommonPicData>  picSubmitList    = new ArrayList<CommonPicData>();

    /**
     * Indexed by tag number; a restored draft can leave null gaps here.
     */
    private ArrayList<CommonPicData>  picPathList      = new ArrayList<CommonPicData>();

    private ArrayList<String>         picTagList       = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fg114Application.getInstance().addActivity(this);
        OpenPageDataTracer.getInstance().enterPage("富文本回答页/编辑问题内容页","");
        // Starts each page with the flag cleared, so an upload result left over from an earlier
        // page is not taken as this page's.
        isUploadSuccess = false;
        // Every key is optional; a missing key leaves the field default, such as the empty lists
        // above.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle.containsKey("questionId")) {
            questionId = bundle.getString("questionId");
        }
        if (bundle.containsKey("keywords")) {
            threadStr = bundle.getString("keywords");
        }
        if (bundle.containsKey("threadAnswer")) {
            threadAnswer = bundle.getInt("threadAnswer");
        }
        if (bundle.containsKey("detail")) {
            detail = bundle.getString("detail");
        }
        if (bundle.containsKey("detailStr")) {
            detailStr = bundle.getString("detailStr");
        }
        if (bundle.containsKey("picTagList")) {
            // These lists come from a previous draft together with detailStr; doAddedDetail reads
            // picTagList and picSubmitList index by index, so they must be the same length.
            picTagList = bundle.getStringArrayList("picTagList");
        }
        if (bundle.containsKey("picSubmitList")) {
            picSubmitList = (ArrayList<CommonPicData>) bundle.getSerializable("picSubmitList");
        }
        if (bundle.containsKey("resSubmitList")) {
            resSubmitList = (ArrayList<ResInfo2Data>) bundle.getSerializable("resSubmitList");
        }

        // Without a network the error page opens on top, but this page still builds its views
        // underneath.
        boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(getApplicationContext());
        if (!isNetAvailable) {
            // 跳转到错误提示
            Bundle bund = new Bundle();
            bund.putString("content", getString(R.string.text_info_net_unavailable));
            ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
        }
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        initComponent();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Counts a return to this page as a new page visit for the tracer.
        OpenPageDataTracer.getInstance().enterPage("富文本回答页/编辑问题内容页","");
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("富文本回答页/编辑问题内容页");

        // 处理图片上传返回结果
        if (isUploadSuccess) {
            // Only the first item of the stored upload result is used. Its local file is decoded
            // in the background, while the picture is added to picPathList right away, so the tag
            // number that onPostExecute later takes from picCount equals its index there.
            isUploadSuccess = false;
            QaUploadPicResultListDTO qaUploadPicResultListDTO = SessionManager.getInstance().getQaUploadPicResultListDTO();
            @SuppressWarnings("unchecked")
            ArrayList<CommonPicData> list = (ArrayList<CommonPicData>) qaUploadPicResultListDTO.list;
            commonPicData = list.get(0);
            if (commonPicData != null) {
                new BitmapWorkerTask().execute(commonPicData.loaclPath);
                picPathList.add(commonPicData);
            }

        }
    }

    private void initComponent() {
        updraw = getResources().getDrawable(
                R.drawable.qa_new_upsanjiao);
        downdraw = getResources().getDrawable(R.drawable.qa_new_downsanjiao);
        tvTitle = this.getTvTitle();
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                downdraw);
        tvbackground = this.getTvbackground();
        tvscrollView = this.getTvscrollView();
        tvthread = this.getTvthread();
        // Clears the arrow set just above; it comes back only when there is question text to show.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The drop-down and its listeners exist only when question text was passed in; otherwise
        // the dimmed background stays hidden.
        if (!CheckUtil.isEmpty(threadStr)) {
            tvthread.setText(Html.fromHtml(threadStr.replace("\r\n", "<br>")));
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    downdraw);
            this.getTvTitleLayout().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Each tap flips between open (up arrow, background and text visible) and
                    // closed (down arrow, both hidden).
                    if (isSelect) {
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, null, downdraw);
                        isSelect = !isSelect;
                        tvbackground.setVisibility(View.GONE);
                        tvscrollView.setVisibility(View.GONE);
                    } else {
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, null, updraw);
                        isSelect = !isSelect;
                        tvbackground.setVisibility(View.VISIBLE);
                        tvscrollView.setVisibility(View.VISIBLE);
                    }
                }

            });

            // Tapping the dimmed background always closes the drop-down, just as a second tap on
            // the title does.
            this.getTvbackground().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, downdraw);
                    isSelect = false;
                    tvbackground.setVisibility(View.GONE);
                    tvscrollView.setVisibility(View.GONE);
                }
            });
        } else {
            tvbackground.setVisibility(View.GONE);
        }
        if (threadAnswer == 2) {
            tvTitle.setText("我来回答");
        } else {
            tvTitle.setText("添加描述");
        }
        if (threadAnswer == 2) {
            getBtnOption().setText("提交");
        } else {
            getBtnOption().setText("完成");
        }

        this.getBtnGoBack().setText("返回");
        this.getBtnOption().setVisibility(View.VISIBLE);
        titleLayout =this.getTitleLayout();
        // Goes through onBackPressed so that unsent text still asks for confirmation.
        this.getBtnGoBack().setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                OpenPageDataTracer.getInstance().addEvent("返回按钮");
                onBackPressed();
            }
        });

        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contextView = mInflater.inflate(R.layout.recommand_restaurant_submit2, null);

        qa_recommand_res_input_et = (EditText) contextView.findViewById(R.id.qa_recommand_res_input_et);
        qa_recommand_res_at_iv = (ImageView) contextView.findViewById(R.id.qa_recommand_res_at_iv);
        qa_recommand_res_textviewfocus = (ImageView) contextView.findViewById(R.id.qa_recommand_res_textviewfocus);
        qa_recommand_res_tochange = (TextView) contextView.findViewById(R.id.qa_recommand_res_tochange);
        qa_recommand_res_add_pic_iv = (ImageView) contextView.findViewById(R.id.qa_recommand_res_add_pic_iv);
        onfocus = contextView.findViewById(R.id.focusview);
        qa_recommand_res_anonymous_checkbox = (CheckBox) contextView.findViewById(R.id.qa_recommand_res_anonymous_checkbox);

        all_layout = (LinearLayout) contextView.findViewById(R.id.all_layout);
        qa_recommand_res_tochange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the recommend-mode page with request code 2010; when that page returns
                // result 10000, onActivityResult closes this page too with result 1000.
                OpenPageDataTracer.getInstance().endEvent("切换到推荐模式按钮");
                Bundle bundle = new Bundle();
                bundle.putString("questionId", questionId);
                bundle.putString("keywords", threadStr);
                ActivityUtil.jump(QARecommandRestaurantSubmitActivity2.this, QARecommandRestaurantSubmitActivity.class,2010, bundle);
            }
        });

        // 键盘弹起自适应
        all_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Treats the height the layout lost, after the title bar, as the keyboard.
                // Example: root 1920, layout 1000 and title 120 leave 800, which is above 200, so
                // the input takes focus and the icon points down.
                int heightDiff = all_layout.getRootView().getHeight() - all_layout.getHeight()
                        - titleLayout.getHeight();
                if (heightDiff > 200) { // if more than 200 pixels, its probably
                                        // a keyboard...
                    qa_recommand_res_textviewfocus.setImageResource(R.drawable.qa_title_tip_down);
                    qa_recommand_res_input_et.requestFocus();

                } else {
                    // With the keyboard gone, focus moves to the spare focus view, and the input's
                    // focus listener then hides the @ and picture buttons.
                    qa_recommand_res_textviewfocus.setImageResource(R.drawable.qa_title_tip_up);
                    qa_recommand_res_input_et.clearFocus();
                    onfocus.requestFocus();
                }
            }
        });
        // In answer mode the anonymous box is shown and the input starts without focus, so the @
        // and picture buttons stay hidden until the input gets focus.
        if (threadAnswer == 2) {
            qa_recommand_res_anonymous_checkbox.setVisibility(View.VISIBLE);
            onfocus.requestFocus();
            qa_recommand_res_at_iv.setVisibility(View.GONE);
            qa_recommand_res_add_pic_iv.setVisibility(View.GONE);
            qa_recommand_res_tochange.setVisibility(View.VISIBLE);
            
            
        } else {
            qa_recommand_res_anonymous_checkbox.setVisibility(View.GONE);

        }

        qa_recommand_res_textviewfocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The icon works as a switch: with focus it drops focus and toggles the keyboard
                // away, and without focus it focuses the input and toggles the keyboard up.
                if (isgetfocus) {
                    qa_recommand_res_textviewfocus.setImageResource(R.drawable.qa_title_tip_up);
                    qa_recommand_res_input_et.clearFocus();
                    onfocus.requestFocus();
                    InputMethodUtils.toggle(QARecommandRestaurantSubmitActivity2.this);
                } else {
                    qa_recommand_res_textviewfocus.setImageResource(R.drawable.qa_title_tip_down);
                    qa_recommand_res_input_et.requestFocus();
                    InputMethodUtils.toggle(QARecommandRestaurantSubmitActivity2.this);

                }
            }
        });
        /**
         * 键盘状态改变更换提示图标
         */
        qa_recommand_res_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // On focus the @ and picture buttons show and the mode switch hides; losing focus
                // reverses all three and the icon.
                if (arg1) {
                    qa_recommand_res_at_iv.setVisibility(View.VISIBLE);
                    qa_recommand_res_add_pic_iv.setVisibility(View.VISIBLE);
                    qa_recommand_res_tochange.setVisibility(View.GONE);
                    qa_recommand_res_textviewfocus.setImageResource(R.drawable.qa_title_tip_down);
                    isgetfocus = true;
                } else {
                    qa_recommand_res_at_iv.setVisibility(View.GONE);
                    qa_recommand_res_add_pic_iv.setVisibility(View.GONE);
                    qa_recommand_res_tochange.setVisibility(View.VISIBLE);
                    qa_recommand_res_textviewfocus.setImageResource(R.drawable.qa_title_tip_up);
                    isgetfocus = false;
                }
            }
        });

        qa_recommand_res_at_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提示防止连点
                ViewUtils.preventViewMultipleClick(v, 1000);
                OpenPageDataTracer.getInstance().addEvent("@按钮");
                // Sets a static flag on the adapter before opening the search; the chosen
                // restaurant comes back through onActivityResult with REQ_AT_CODE.
                AutoCompleteAdapter.isRecomRest = true;
                ActivityUtil.jump(QARecommandRestaurantSubmitActivity2.this, RestaurantSearchActivity.class, REQ_AT_CODE, new Bundle());
            }
        });

        qa_recommand_res_add_pic_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提示防止连点
                ViewUtils.preventViewMultipleClick(v, 1000);
                OpenPageDataTracer.getInstance().addEvent("添加描述图片");
                // Hides the keyboard first, but only once the window's decor view exists.
                View decorView = getWindow().peekDecorView();
                if (decorView != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                }
                // Cleared here so that onResume picks up only an upload that finishes after this
                // click.
                isUploadSuccess = false;
                // The superclass takes and uploads the picture; threadAnswer and questionId go
                // along with the request.
                qAtakeHtmlWapPic(new MainFrameActivity.OnShowUploadImageListener() {
                    @Override
                    public void onGetPic(Bundle bundle) {
                        qaOnFinishTakePic("", "");
                    }

                    @Override
                    public void onGetBatchPic(ArrayList<String[]> picture_data_selected) {

                    }
                }, threadAnswer, questionId);

            }

        });

        this.getBtnOption().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提示防止连点
                ViewUtils.preventViewMultipleClick(v, 1000);

                OpenPageDataTracer.getInstance().addEvent("提交按钮");
                // The checks run in order: login first, then at least two characters, and only
                // then is the text converted and sent or returned.
                String content = qa_recommand_res_input_et.getText().toString();
                if (!SessionManager.getInstance().isRealUserLogin(QARecommandRestaurantSubmitActivity2.this)) {
                    ActivityUtil.jump(QARecommandRestaurantSubmitActivity2.this, UserLoginActivity.class, 0, new Bundle());
                } else if (CheckUtil.isEmpty(content) || content.length() < 2) {
                    DialogUtil.showToast(QARecommandRestaurantSubmitActivity2.this, "字数太少，请多写几个字吧~");
                } else {
                    // 获取图片标签
                    createDetail();
                    // 上传评论

                    if (threadAnswer == 2) {
                        executeUpload();
                    } else {
                        executefinish();
                    }

                }
            }
        });

        qa_recommand_res_input_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 添加已有的信息
        doAddedDetail();

        // The body is attached only after every listener is set and any draft is restored.
        this.getMainLayout().addView(contextView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    }

    /**
     * 展示已选择信息
     */
    private void doAddedDetail() {
        // Runs only when the caller passed a previous draft. The text is read back from the
        // EditText kept by the application, so image and colour spans return with it. Numbering
        // continues after the highest restored tag.
        if (detailStr != null) {
            // 富文本编辑框，图片标签以[#pic0#]，[#pic1#]来进行标识
            // 恢复已@的餐厅信息
            resList.clear();
            resList.addAll(resSubmitList);

            // 恢复已添加的图片信息
            // Each picture goes back to the number of its tag, which the restored text still holds.
            // The numbers of tags deleted before stay empty.
            picPathList.clear();
            for (int i = 0; i < picSubmitList.size(); i++) {
                // Removing the non-digits leaves the number, so "[#pic3#]" gives 3.
                int tag = Integer.parseInt(picTagList.get(i).replaceAll("\\D", ""));
                while (picPathList.size() <= tag) {
                    picPathList.add(null);
                }
                // Example: tags [#pic0#] and [#pic2#] give a list of three entries, with index 1
                // left null.
                picPathList.set(tag, picSubmitList.get(i));
            }
            picCount = picPathList.size();

            // Takes the text, spans included, from the EditText that executefinish stored, then
            // moves the cursor to the end.
            qa_recommand_res_input_et.setText(Fg114Application.getInstance().getEt().getText());
            Selection.setSelection(qa_recommand_res_input_et.getEditableText(), qa_recommand_res_input_et.getEditableText().toString().length());
        }
    }

    private void createDetail() {

        // All three submit lists are rebuilt from scratch, so repeated submits do not pile up
        // entries.
        picTagList.clear();
        resSubmitList.clear();
        picSubmitList.clear();
        String tempStr = qa_recommand_res_input_et.getText().toString();
        // The raw text is captured before any HTML goes in; it goes back to the caller as
        // detailStr.
        detailStr = tempStr;
        // @餐厅,把餐厅id和名称组成对象加入到集合中
        for (ResInfo2Data info : resList) {
            // A restaurant counts only if its name still appears somewhere in the text; deleting
            // the @name drops it from the submission.
            if (tempStr.contains(info.getName())) {
                ResInfo2Data atResInfo = new ResInfo2Data();
                atResInfo.setUuid(info.getUuid());
                atResInfo.setName(info.getName());
                resSubmitList.add(atResInfo);
            }
        }

        // 把@餐厅替换成html标签
        for (ResInfo2Data info : resSubmitList) {
            // A restaurant without a uuid gets coloured text only. One with a uuid becomes a link
            // carrying restId. Example: name "Foo", uuid "42" turns "@Foo" into "<a restId='42'
            // href='#'>@Foo</a>&nbsp". replace changes every occurrence.
            if (CheckUtil.isEmpty(info.getUuid())) {
                // #F67C42 is rgb(246, 124, 66), the same orange as the span that onActivityResult
                // inserts.
                String atStr = "<font color='#F67C42'>@" + info.getName() + "</font>";
                tempStr = tempStr.replace("@" + info.getName(), atStr);
            } else {

                String atStr = "<a restId='" + info.getUuid() + "' href='#'>@" + info.getName() + "</a>&nbsp";
                tempStr = tempStr.replace("@" + info.getName(), atStr);
            }
        }
        // 遍历输入框是否含有图片的标签，如果有就把图片信息对象添加到提交集合中
        int[] indexs = new int[picCount];
        int j = 0;
        for (int i = 0; i < picCount; i++) {
            // 截取标签
            String replaceStr = "[#pic" + i + "#]";

            if (tempStr.contains(replaceStr)) {
                // 获取到url信息
                picSubmitList.add(picPathList.get(i));
                picTagList.add(replaceStr);
                indexs[j++] = i;
            }
        }

        // Each tag becomes an img element with the picture's id and URL; the closing "#]" keeps
        // [#pic1#] from matching inside [#pic10#].
        for (int j2 = 0; j2 < picSubmitList.size(); j2++) {
            CommonPicData commonPicData = picSubmitList.get(j2);
            String replaceStr = "[#pic" + indexs[j2] + "#]";
            String picStr = " <img picId='" + commonPicData.picId + "' class='uploaded_pic' src='" + commonPicData.picUrl + "'>";
            tempStr = tempStr.replace(replaceStr, picStr);
        }
        detail = tempStr;

    }

    /**
     * 提交回答
     */
    private void executeUpload() {
        OpenPageDataTracer.getInstance().addEvent("回答问题提交按钮 ");
        // The checkbox is read only at submit time, and only answer mode shows it.
        if (qa_recommand_res_anonymous_checkbox.isChecked()) {
            anonymousTag = true;
        } else {
            anonymousTag = false;
        }

        // Posts the question id, the HTML detail and the anonymous flag to the answer endpoint.
        ServiceRequest request = new ServiceRequest(ServiceRequest.API.qaPostHtmlAnswer);

        request.setCanUsePost(true);
        request.addData("questionId", questionId);
        request.addData("detail", detail);
        request.addData("anonymousTag", anonymousTag);
        CommonTask.request(request, "正在提交...", new CommonTask.TaskListener<SimpleData>() {

            @Override
            protected void onSuccess(SimpleData dto) {
                OpenPageDataTracer.getInstance().endEvent("提交按钮 ");
                DialogUtil.showToast(QARecommandRestaurantSubmitActivity2.this, "提交成功!");
                Intent intent = new Intent(QARecommandRestaurantSubmitActivity2.this, QaQusetionDetailActivity.class);
                // Result 1000 tells the caller the answer was posted; the intent carries no
                // extras.
                setResult(1000, intent);
                QARecommandRestaurantSubmitActivity2.super.finish();
            }

            @Override
            protected void onError(int code, String message) {
                super.onError(code, message);
                OpenPageDataTracer.getInstance().endEvent("提交按钮 ");
                // The server's message is shown, and the page stays open with its text intact so
                // the user can retry.
                DialogUtil.showToast(QARecommandRestaurantSubmitActivity2.this, message);
            }
        });
    }

    /**
     * 完成动作
     */
    private void executefinish() {
        OpenPageDataTracer.getInstance().addEvent("完成按钮 ");
        // A copy of the EditText on the application context is stored, so its spans survive into
        // the next edit without holding on to this finished page. doAddedDetail reads it back.
        EditText draft = new EditText(getApplicationContext());
        // The draft is copied onto the application context so its spans outlive this page.
        draft.setText(qa_recommand_res_input_et.getText());
        Fg114Application.getInstance().setEt(draft);
        // Result 302 returns the HTML, the raw text, and the kept tags, restaurants and pictures
        // under the same keys that onCreate reads back.
        Intent intent = new Intent(QARecommandRestaurantSubmitActivity2.this, QaQusetionAddActivity.class);
        intent.putExtra("detailStr", detailStr);
        intent.putExtra("detail", detail);
        intent.putStringArrayListExtra("picTagList", picTagList);
        intent.putExtra("resSubmitList", resSubmitList);
        intent.putExtra("picSubmitList", picSubmitList);
        setResult(302, intent);
        finish();
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("富文本回答页/编辑问题内容页");
    }

    /**
     * Any non-empty text counts as a change, even if it matches the restored draft.
     */
    boolean isChanged() {
        return !CheckUtil.isEmpty(qa_recommand_res_input_et.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // Only non-empty text asks for confirmation; leaving always sets result 202, and "cancel"
        // runs an empty action and stays on the page.
        if (isChanged()) {
            // 添加有数据的弹出框
            DialogUtil.showComfire(this, "提示", "您还没有提交，是否要退出页面？", new String[] { "退出", "取消" }, new Runnable() {

                @Override
                public void run() {
                    // 设置返回数据
                    OpenPageDataTracer.getInstance().addEvent("返回按钮");
                    setResult(202);
                    finish();
                }
            }, new Runnable() {

                @Override
                public void run() {

                }
            });
        } else {
            OpenPageDataTracer.getInstance().addEvent("返回按钮");
            setResult(202);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The recommend-mode page finished the job, so this page passes on result 1000 and closes
        // too.
        if (resultCode == 10000 && requestCode == 2010) {
            Intent intent = new Intent();
            setResult(1000, intent);
            super.finish();

        }

        /*
         * 获取@餐厅返回结果,插入富文本编辑框
         */
        if (requestCode == REQ_AT_CODE && resultCode == 12345 && data != null) {
            // 显示@餐厅信息，并将餐厅ID拼接到富文本界面
            String restId = data.getStringExtra("restId");
            String restName = data.getStringExtra("restName");

            // A name already in resList is not added twice, but its @ text is still inserted;
            // createDetail later replaces every occurrence of that name.
            boolean isAdd = false;
            for (ResInfo2Data atResInfo : resList) {
                if (atResInfo.getName().equals(restName)) {
                    isAdd = true;
                    break;
                }
            }

            // Names of one character or fewer are ignored completely.
            if (restName.length() > 1) {
                ResInfo2Data atResInfo = new ResInfo2Data();
                atResInfo.setUuid(restId);
                atResInfo.setName(restName.trim());
                if (!isAdd) {
                    resList.add(atResInfo);
                }
                int cursorPosition = qa_recommand_res_input_et.getSelectionStart();
                // The span only colours the text; what the restaurant stands for is resolved later
                // through resList in createDetail.
                SpannableString ss = new SpannableString("@" + restName);
                ss.setSpan(new ForegroundColorSpan(Color.rgb(246, 124, 66)), 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                qa_recommand_res_input_et.getEditableText().insert(cursorPosition, ss);
            }
        }

    }

    /**
     * Divides the shorter side by its requested size and rounds, and stays at 1 when the picture
     * already fits. Example: a 3000x4000 portrait asked for 200x266 gives round(3000 / 200) = 15.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * The first decode reads only the bounds, which choose the sample size; the second decode
     * loads the scaled bitmap.
     */
    private Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        // Decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * 图片降比例处理
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Path of the local file being scaled.
         */
        private String data = null;

        @Override
        protected Bitmap doInBackground(String... params) {

            data = params[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(data, options);
            picwith = options.outWidth;
            picheight = options.outHeight;
            Bitmap mBitmap;
            // A portrait picture asks for width 200 and the height that keeps its ratio. Example:
            // 3000x4000 gives 4000 * 200 / 3000 = 266.
            if (picwith < picheight) {
                int newHeight = (int) ((float) (picheight * 200) / picwith);
                mBitmap = decodeSampledBitmapFromFile(data, 200, newHeight);
            } else {
                // The height at width 200, too. Example: 4000x3000 gives 150, so sample size 20.
                mBitmap = decodeSampledBitmapFromFile(data, 200, (int) ((float) (picheight * 200) / picwith));
            }
            return mBitmap;
        }

        // 把缩略图作为图片标签插入输入框
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A file that fails to decode inserts nothing, but its number is used up all the same,
            // so later tags still match their pictures' places in picPathList.
            if (bitmap != null) {
                // Takes its number from picCount, matching the index onResume gave this picture in
                // picPathList.
                String replaceStr = "[#pic" + picCount + "#]";
                SpannableString spannable = new SpannableString(replaceStr);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                if (picwith < picheight) {
                    // The thumbnail is stretched to span displayWidth - 30 while keeping its
                    // ratio. Example: displayWidth 1080 and a 3000x4000 picture put the bottom
                    // edge at 1050 * 4000 / 3000 = 1400.
                    int newHeight = (int) ((float) ((displayWidth - 30) * picheight) / picwith);
                    bd.setBounds(10, 20, displayWidth - 30, newHeight);
                } else {
                    bd.setBounds(10, 20, displayWidth - 30, (int) ((float) ((displayWidth - 30) * picheight) / picwith));
                }

                ImageSpan span = new ImageSpan(bd, ImageSpan.ALIGN_BASELINE);
                // The image span covers the whole tag, so the user sees the thumbnail while the
                // text still holds [#picN#] for createDetail.
                spannable.setSpan(span, 0, replaceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Each insert goes at the current cursor: two spaces, a line break, then the
                // tagged image.
                qa_recommand_res_input_et.getEditableText().insert(qa_recommand_res_input_et.getSelectionStart(), "  ");
                qa_recommand_res_input_et.getEditableText().insert(qa_recommand_res_input_et.getSelectionStart(), "\n");
                qa_recommand_res_input_et.getEditableText().insert(qa_recommand_res_input_et.getSelectionStart(), spannable);
            }
            picCount++;
        }
    }

    // 下载图片并插入输入框
    class DownLoadPicTask extends AsyncTask<String, Void, Void> {
        /**
         * Shared between doInBackground and onPostExecute: the decoded bitmap, the outcome flag
         * and the progress dialog.
         */
        File cacheDir;
        boolean downloadSuccess = true;
        Bitmap bitmap;
        ProgressDialog proDialog;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (downloadSuccess) { // 插入图片

                String replaceStr = "[#pic" + picCount + "#]";
                SpannableString spannable = new SpannableString(replaceStr);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                // The bounds are fixed from the screen width (displayWidth - 50 wide and
                // displayWidth tall), whatever the picture's own size.
                bd.setBounds(5, 20, displayWidth - 50, displayWidth);
                ImageSpan span = new ImageSpan(bd, ImageSpan.ALIGN_BASELINE);
                spannable.setSpan(span, 0, replaceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                qa_recommand_res_input_et.getEditableText().insert(qa_recommand_res_input_et.getSelectionStart(), " ");
                qa_recommand_res_input_et.getEditableText().insert(qa_recommand_res_input_et.getSelectionStart(), "\n");

                qa_recommand_res_input_et.getEditableText().insert(qa_recommand_res_input_et.getSelectionStart(), spannable);
                // picCount advances only on success here; a failed download uses no tag number.
                picCount++;
                proDialog.dismiss();
            } else {
                // 图片下载失败提示
                DialogUtil.showToastShort(QARecommandRestaurantSubmitActivity2.this, "当前网络较差，图片处理失败，请稍后重试！");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancellable spinner covers the page until the task ends.
            proDialog = new ProgressDialog(QARecommandRestaurantSubmitActivity2.this);
            proDialog.setTitle("");// 设置标题
            proDialog.setMessage("正在处理请稍等");
            proDialog.setIndeterminate(true);
            proDialog.setCancelable(false);
            proDialog.show();

        }

        @Override
        protected Void doInBackground(String... url) {

            // Uses a folder on external storage when it is mounted, and the app's cache directory
            // otherwise; the folder is created if missing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = new File(Environment.getExternalStorageDirectory(), "DiningSecretaryV3");
            } else {
                cacheDir = getCacheDir();
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            try {

                URL imgUrl = new URL(url[0]);

                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                // Limits of 10 seconds for connecting and for each read.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

            } catch (MalformedURLException e) {
                // On either failure the dialog closes here, and onPostExecute shows a toast
                // instead of inserting anything.
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                e.printStackTrace();
                downloadSuccess = false;
            } catch (IOException e) {
                e.printStackTrace();
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                downloadSuccess = false;
            }
            return null;
        }

    }

}
