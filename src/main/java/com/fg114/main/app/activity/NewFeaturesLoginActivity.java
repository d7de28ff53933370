/*
 * Shows a five-page swipeable introduction before login, with a row of position dots, a login
 * button and, on the last page, a link into the question-and-answer share screen. onCreate clears
 * a stored flag, binds the views and builds every page up front in createpageView. It then hands
 * that list to an inner adapter that only adds and removes the prebuilt views. Each page change
 * redraws the dots through setCursorPosition and replays the icon animation from the last page.
 * Back asks for confirmation before exiting the whole app, and lifecycle callbacks report page
 * entry and analytics sessions.
 */
package com.fg114.main.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.app.view.DialogRemindFloatWindow;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.AnimationUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.SharedprefUtil;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.Activity.QAShareActivity;
import com.valmelor.qa.R;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturesLoginActivity extends Activity {
    /**
     * Static handle to the most recently created instance; it is assigned in onCreate and never
     * cleared in this class.
     */
    public static Activity instance;
    /**
     * Prebuilt page views in display order. The adapter serves them by index, and indexes 0 to 4
     * are what setCursorPosition maps to dots 1 to 5, so adding or reordering pages means updating
     * both.
     */
    private List<View> pageView = new ArrayList<View>();
    private ViewPager viewpager;
    private NewFeaturePageAdapter adapter;
    private Button btn_login;
    private Bundle mBundle;
    private LinearLayout ll_cursour_body;
    private ImageView iv_cursour_1 , iv_cursour_2 , iv_cursour_3 , iv_cursour_4 , iv_cursour_5;
    /**
     * Assigned only while building the fifth page, so it stays null until createpageView has run.
     */
    private ImageView eaticon;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fg114Application.getInstance().addActivity(this);
        OpenPageDataTracer.getInstance().enterPage("登录引导页", "");
        instance = this;
        setContentView(R.layout.new_features_login);
        //进入登录界面就将状态设为false
        SharedprefUtil.saveBoolean(this, "isShowNewFeature5", false);
        // May be null when the intent carries no extras; it is passed on unchanged when the login
        // button is tapped.
        mBundle = getIntent().getExtras();
        viewpager = (ViewPager) findViewById(R.id.vp_new_features);
        btn_login = (Button) findViewById(R.id.btn_go_login);
        ll_cursour_body = (LinearLayout) findViewById(R.id.ll_cursour_body);
         iv_cursour_1 = (ImageView) findViewById(R.id.iv_cursour_1);
         iv_cursour_2 = (ImageView) findViewById(R.id.iv_cursour_2);
         iv_cursour_3 = (ImageView) findViewById(R.id.iv_cursour_3);
         iv_cursour_4 = (ImageView) findViewById(R.id.iv_cursour_4);
         iv_cursour_5 = (ImageView) findViewById(R.id.iv_cursour_5);
        
        btn_login.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ViewUtils.preventViewMultipleClick(v, 1000);
                OpenPageDataTracer.getInstance().enterPage("登录", "");
                // Forwards this activity's own extras to the login screen with request code 0.
                ActivityUtil.jump(NewFeaturesLoginActivity.this, UserLoginActivity.class, 0, mBundle);
                
            }
        });
        
        // Pages must exist before the adapter is attached, since getCount reads pageView's size.
        // createpageView also fills eaticon, which the page listener below uses.
        createpageView();
        adapter = new NewFeaturePageAdapter();
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Dots are redrawn only here, so until the first swipe the dot row shows whatever
                // the layout defines. The icon animation below runs on every page change, not just
                // when the fifth page is selected.
                setCursorPosition(position);
                //吃货图标动画（图标在第五页）
                AnimationUtil.setIconAnimation(eaticon , 500 );
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }

    /**
     * 功能描述:创建ViewPager视图
     */
    private void createpageView() {
        

        {
            View new_feature_view_first = View.inflate(this, R.layout.new_feature_view_first, null);
            final ImageView veiw_first_1 = (ImageView) new_feature_view_first.findViewById(R.id.veiw_first_1);
            ImageView veiw_first_2 = (ImageView) new_feature_view_first.findViewById(R.id.veiw_first_2);
            ImageView veiw_first_3 = (ImageView) new_feature_view_first.findViewById(R.id.veiw_first_3);
            ImageView veiw_first_4= (ImageView) new_feature_view_first.findViewById(R.id.veiw_first_4);
            ImageView veiw_first_5 = (ImageView) new_feature_view_first.findViewById(R.id.veiw_first_5);
            ImageView veiw_first_6 = (ImageView) new_feature_view_first.findViewById(R.id.veiw_first_6);
            ImageView veiw_first_7= (ImageView) new_feature_view_first.findViewById(R.id.veiw_first_7);
            // Staggered delays from 200 to 1400 ms in 200 ms steps, so the seven images start one
            // after another. They are set once here when the page is built, not when the page is
            // shown.
            AnimationUtil.setJumpingAnimation(veiw_first_1, 200); //跳跃动画
            AnimationUtil.setJumpingAnimation(veiw_first_2, 400);
            AnimationUtil.setJumpingAnimation(veiw_first_3, 600);
            AnimationUtil.setJumpingAnimation(veiw_first_4, 800);
            AnimationUtil.setJumpingAnimation(veiw_first_5, 1000);
            AnimationUtil.setJumpingAnimation(veiw_first_6, 1200);
            AnimationUtil.setJumpingAnimation(veiw_first_7, 1400);
            pageView.add(new_feature_view_first);
        }
        { 
            View new_feature_view_second = View.inflate(this, R.layout.new_feature_view_second, null);
            final ImageView view_second_1 = (ImageView) new_feature_view_second.findViewById(R.id.view_second_1);
            ImageView view_second_2 = (ImageView) new_feature_view_second.findViewById(R.id.view_second_2);
            ImageView view_second_3 = (ImageView) new_feature_view_second.findViewById(R.id.view_second_3);
            //随机决定前两张图片的显示先后（0或1），第三张图片最后显示
            int firstSlot = (int) (Math.random()*2);
            int secondSlot = (int) (Math.random()*2);
            // Two independent draws match half the time. This branch then moves secondSlot to the
            // other value, so the pair always ends up as 0 and 1 in some order; for example
            // first=1, second=1 becomes second=0.
            if(firstSlot == secondSlot){
                if(firstSlot == 0){
                    secondSlot++;
                }else{
                    secondSlot--;
                }
            }
            // With the first two slots being 0 and 1, this is always 2. Traced: first=1, second=0
            // gives third=2, so the delays below become 1200, 200 and 2200 ms for images one, two
            // and three.
            int thirdSlot = 3-firstSlot-secondSlot;
            AnimationUtil.setshowAnimation(view_second_1, firstSlot * 1000 + 200);
            AnimationUtil.setshowAnimation(view_second_2, secondSlot * 1000  + 200);
            AnimationUtil.setshowAnimation(view_second_3, thirdSlot * 1000  + 200);
            pageView.add(new_feature_view_second);
        }
        {
            View new_feature_view_third = View.inflate(this, R.layout.new_feature_view_third, null);
            final ImageView view_third_1 = (ImageView) new_feature_view_third.findViewById(R.id.view_third_1);
            ImageView view_third_2 = (ImageView) new_feature_view_third.findViewById(R.id.view_third_2);
            ImageView view_third_3 = (ImageView) new_feature_view_third.findViewById(R.id.view_third_3);
            
            // Delays of 200, 1400 and 2600 ms space the three slides 1200 ms apart.
            AnimationUtil.setRightToLeftAnimation(view_third_1, 200);
            AnimationUtil.setRightToLeftAnimation(view_third_2, 1400);
            AnimationUtil.setRightToLeftAnimation(view_third_3, 2600);
            pageView.add(new_feature_view_third);
        }
        { 
            View new_feature_view_fourth = View.inflate(this, R.layout.new_feature_view_fourth, null);
            final ImageView view_fourth_1 = (ImageView) new_feature_view_fourth.findViewById(R.id.view_fourth_1);
            ImageView view_fourth_2 = (ImageView) new_feature_view_fourth.findViewById(R.id.view_fourth_2);
            ImageView view_fourth_3 = (ImageView) new_feature_view_fourth.findViewById(R.id.view_fourth_3);
            // Same pattern as the third page with 600 ms spacing: 200, 800 and 1400 ms.
            AnimationUtil.setDownToUpAnimation(view_fourth_1, 200);
            AnimationUtil.setDownToUpAnimation(view_fourth_2, 800);
            AnimationUtil.setDownToUpAnimation(view_fourth_3, 1400);
            
            pageView.add(new_feature_view_fourth);
        }
        
        { 
            View new_feature_view_fifth = View.inflate(this, R.layout.new_feature_view_fifth, null);
            final LinearLayout ly_look_around = (LinearLayout) new_feature_view_fifth.findViewById(R.id.ly_look_around);
            ly_look_around.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // This link skips login and opens the share screen instead, sending only the
                    // TAG marker, not mBundle.
                    OpenPageDataTracer.getInstance().addEvent("随便看看按钮");
                    Bundle bundle = new Bundle();
                    bundle.putInt("TAG", 5);//标记来自引导页
                    ActivityUtil.jump(NewFeaturesLoginActivity.this, QAShareActivity.class, 0, bundle);
                    
                }
            });
            eaticon = (ImageView) new_feature_view_fifth.findViewById(R.id.eaticon);
            pageView.add(new_feature_view_fifth);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request or result code, the session's user info is replaced with a fresh
        // empty DTO.
        SessionManager.getInstance().setUserInfo(this,new UserInfoDTO());
    }
    @Override
    public void onRestart() {
        super.onRestart();
        // Reports the guide page again when returning from another screen, matching the call in
        // onCreate.
        OpenPageDataTracer.getInstance().enterPage("登录引导页", "");
    }
    /**
     * Serves the views already held in pageView instead of inflating one per position. The same
     * view object is both the page key and the page view, which is why isViewFromObject compares
     * by identity.
     */
    private class NewFeaturePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        /**
         * Removes the view from the pager but keeps it in pageView, so instantiateItem can add the
         * same instance back when the user swipes back to it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageView.get(position));
        }
        /**
         * Adds the prebuilt view at child index 0 and returns the view itself as the key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pageView.get(position), 0);
            return pageView.get(position);
        }
    }
    /**
     * 功能描述: 根据页数设定游标位置
     * 
     */
    private void setCursorPosition( int position) {
        // Resets the row to visible and every dot to gray first, so only the dot for the current
        // page ends up black.
        ll_cursour_body.setVisibility(View.VISIBLE);
        iv_cursour_1.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_gray));
        iv_cursour_2.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_gray));
        iv_cursour_3.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_gray));
        iv_cursour_4.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_gray));
        iv_cursour_5.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_gray));
        // Position is zero-based, so page 0 hits case 1. Positions outside 0 to 4 match no case
        // and leave every dot gray.
        switch (position + 1) {
            case 1:
                iv_cursour_1.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_black));
                break;
            case 2:
                iv_cursour_2.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_black));
                break;
            case 3:
                iv_cursour_3.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_black));
                break;
            case 4:
                iv_cursour_4.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_black));
                break;
            case 5:
                // On the last page the whole dot row is hidden. INVISIBLE keeps its layout space,
                // and selecting an earlier page shows the row again through the reset above.
                ll_cursour_body.setVisibility(View.INVISIBLE);
                iv_cursour_5.setImageDrawable(getResources().getDrawable(R.drawable.new_feature_login_cursor_black));
                break;
           
        }
       
    }
    @Override
    public void onBackPressed() {
        OpenPageDataTracer.getInstance().addEvent("返回按钮");
        // The first listener runs the exit path; the second only closes the dialog and leaves this
        // screen open.
        DialogUtil.showAlert(this, true, getString(R.string.text_info_shutdown), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Clears the shared current-page marker, hides the floating reminder window if one
                // exists, then asks the application to exit.
                Settings.CURRENT_PAGE = "";
                if (DialogRemindFloatWindow.getInstance() != null) {
                    DialogRemindFloatWindow.getInstance().hide();
                }
                
                Fg114Application.getInstance().exit();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the Umeng analytics agent can record this screen's session.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
}
