/*
 * Shows the answer photos carried in a JSON extra as swipeable full-screen pages and lets the user
 * delete the one on screen after confirming. The photo list, the id list and the page view list
 * are kept index-aligned, and select_pic names the shared index that the page listener, the delete
 * handler and the caption view all read. Each delete removes that index from all three lists,
 * rebuilds the pages and refreshes the caption. Leaving by the title-bar back button or the
 * hardware back key serialises the edited lists into the result intent with code 600.
 */
package com.valmelor.qa.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaPostAnswerData;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.JsonUtils;
import com.valmelor.qa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in the fields below; the inner pager adapter reads the same listViewPage
 * object that addViewPageItem refills.
 */
public class QAPhotoDeleteActivity extends MainFrameActivity {
    private View contentView;
    private TextView pic_hint;//文字提示相关初始化
    /**
     * picLists, picIdList and listViewPage share one index per photo, so every removal must hit
     * all three at the same position.
     */
    public List<CommonPicData> picLists = new ArrayList<CommonPicData>();
    public List<String> picIdList = new ArrayList<String>(); // 图片Id
    public QaPostAnswerData qaPostAnswerData = new QaPostAnswerData(); // 图片或者说明
    private TextView pic_detail;//文字提示相关初始化
    /**
     * Index of the page on screen; taken from the "select_pic" extra, then updated by the page
     * listener.
     */
    private int select_pic = 0;
    private ViewPager viewpage;

    private MyPagerAdapter mPagerAdapter;
    private ArrayList<View> listViewPage = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册该activity
        Fg114Application.getInstance().addActivity(this);

        // 判断网络是否正常连接
        boolean isNetAvailable = ActivityUtil
                .isNetWorkAvailable(getApplicationContext());
        // Without a network connection the error screen is opened, but onCreate still goes on to
        // build this screen.
        if (!isNetAvailable) {
            Bundle bund = new Bundle();
            bund.putString("content",
                    this.getString(R.string.text_info_net_unavailable));
            ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            select_pic = bundle.getInt("select_pic", select_pic);
            // Both lists are replaced only when the extra is present; otherwise the empty defaults
            // stay and no page is built.
            if(bundle.containsKey("qaPostAnswerData")){
                String json = bundle.getString("qaPostAnswerData");
                qaPostAnswerData = JsonUtils.fromJson(json,QaPostAnswerData.class);
                picLists = qaPostAnswerData.list;
                picIdList = qaPostAnswerData.picIdList;
            }

        }
        initComponent();// 初始化控件


    }

    private void initComponent(){

        //标题栏
        this.getTvTitle().setText("图片");
        this.getBtnGoBack().setVisibility(View.VISIBLE);
        this.getBtnOption().setVisibility(View.VISIBLE ) ;
        this.getBtnOption().setText("删除");
        contentView = View.inflate(this, R.layout.qa_photo_delete_activity, null);
        //图片预览
        viewpage = (ViewPager) contentView.findViewById(R.id.viewpage);
        pic_hint=(TextView)contentView.findViewById(R.id.pic_hint);
        pic_detail=(TextView)contentView.findViewById(R.id.pic_detail);


        this.getBtnOption().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog is only offered while at least one photo remains.
                if( picLists.size()>0) {

                    DialogUtil.showAlert(QAPhotoDeleteActivity.this, true, "你是否要删除此张照片？", "取消", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same index is dropped from the photo list, the id list and the
                            // page list.
                            picLists.remove(select_pic);
                            picIdList.remove(select_pic);
                            listViewPage.remove(select_pic);
                            mPagerAdapter.setList(listViewPage);

                            // Pages are detached and rebuilt from picLists; addViewPageItem clears
                            // and refills listViewPage, so the adapter sees the new views.
                            viewpage.removeAllViews();
                            addViewPageItem(picLists);

                            // getItemPosition returns POSITION_NONE, so this call makes the pager
                            // discard and recreate every page.
                            mPagerAdapter.notifyDataSetChanged();
                            // Picks the page to show after a delete. With 3 photos, deleting index
                            // 2 leaves size 2, 2 is not 1 and not 0, so page 1 is shown; deleting
                            // index 1 leaves 1 equal to size-1 and no page is set; deleting index
                            // 0 shows the last page, 1. When the last photo goes, size is 0 and
                            // setCurrentItem(-1) is called before the empty-list dialog.
                            if (select_pic != listViewPage.size() - 1) {
                                if (select_pic == 0) {
                                    viewpage.setCurrentItem(listViewPage.size() - 1);
                                } else {
                                    viewpage.setCurrentItem(select_pic - 1);
                                }
                            }
                            setOtherInfoView(select_pic);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        getBtnGoBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the edited lists back into the data object so the caller receives them as
                // JSON with result code 600.
                Intent intent = new Intent();
                qaPostAnswerData.list =picLists;
                qaPostAnswerData.picIdList =picIdList;
                intent.putExtra("qaPostAnswerData", JsonUtils.toJson(qaPostAnswerData));
                setResult(600, intent);
                finish();
            }
        });



        // Pages must exist before the adapter is built, because the adapter holds this same list.
        addViewPageItem(picLists);
        mPagerAdapter = new MyPagerAdapter(listViewPage);
        viewpage.setAdapter(mPagerAdapter);


        viewpage.setOnPageChangeListener(new MyOnPageChangeListener()); // 监听事件

        viewpage.setCurrentItem(select_pic);
        // setCurrentItem(0) does not change the page, so the listener never fires; the caption has
        // to be set here directly.
        if (select_pic ==0){
            setOtherInfoView(select_pic);//设置图片相关信息
        }
        getMainLayout().addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * Shows the caption of the given index, or, once the list is empty, the hint text and a dialog
     * that returns to the caller.
     */
    private void setOtherInfoView(int select_pic) {

        if (picLists != null) {
            if (picLists.size() == 0) {
                pic_hint.setVisibility(View.VISIBLE);
                pic_detail.setVisibility(View.GONE);
                DialogUtil.showAlert(QAPhotoDeleteActivity.this, false, "没有更多照片，请返回后重新添加照片", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent =new Intent();
                        qaPostAnswerData.list =picLists;
                        intent.putExtra("qaPostAnswerData", JsonUtils.toJson(qaPostAnswerData));
                        setResult(600,intent);
                        finish();
                    }
                });
            } else {
                pic_hint.setVisibility(View.GONE);
                // Throws if the index is past the end of picLists, so callers must pass a valid
                // position.
                if (!CheckUtil.isEmpty(picLists.get(select_pic).detail)) {
                    pic_detail.setVisibility(View.VISIBLE);
                    pic_detail.setText(picLists.get(select_pic).detail);
                } else {
                    pic_detail.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Rebuilds listViewPage in place with one inflated image page per photo, in list order, so
     * page i shows photo i.
     */
    private void addViewPageItem(List<CommonPicData> picLists) {

        if (listViewPage != null && listViewPage.size() > 0) {

            listViewPage.clear();

        }
        for (int i = 0; i < picLists.size(); i++) {

            View view = View.inflate(this, R.layout.photo_editor_viewpage_item,
                    null);
            MyImageView photo_editor_image = (MyImageView) view
                    .findViewById(R.id.photo_editor_image);

            // Passes the list index i along with the large image URL and fit-centre scaling.
            photo_editor_image.setImageByUrl(
                    picLists.get(i).bigPicUrl, true, i ,ImageView.ScaleType.FIT_CENTER);

            listViewPage.add(view);
        }
    }
    /* (non-Javadoc)
  * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
  * 监听返回按钮
  */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back does the same as the title-bar back button: it returns the edited lists
        // with code 600 and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent =new Intent();
            qaPostAnswerData.list =picLists;
            qaPostAnswerData.picIdList =picIdList;
            intent.putExtra("qaPostAnswerData", JsonUtils.toJson(qaPostAnswerData));
            setResult(600,intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Keeps the shared index in step with swipes so a following delete removes the photo
            // on screen.
            select_pic = arg0;
            // 设置当前页的编辑界面
            setOtherInfoView(select_pic);

        }
    }
    public class MyPagerAdapter extends PagerAdapter {
        List<View> list = new ArrayList<View>();
        /**
         * Keeps a reference to the given list, not a copy, so later changes to listViewPage show
         * up through getCount.
         */
        public MyPagerAdapter(ArrayList<View> list) {
            super();
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The view is only detached while more than one page exists and the position is still
            // within the list.
            if (getCount() > 1 && position < list.size()) {

                ViewPager pViewPager = ((ViewPager) container);
                pViewPager.removeView(list.get(position));

            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.addView(list.get(position));

            return list.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        // 刷新
        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged rebuilds all pages rather than
            // reusing stale ones after a delete.
            return POSITION_NONE;
        }
        /**
         * Swaps the backing page list; the delete handler calls it before notifyDataSetChanged.
         */
        public void setList(ArrayList<View> list) {
            this.list = list;
        }
    }
}
