/*
 * Shows a restaurant's photo albums fetched from the server, lets the user pick pictures across
 * albums in numbered order, and hands the picks back through SessionManager. onCreate builds the
 * views and requests the album list. On success the response replaces qaRestPicListPack, and
 * addRadioButton builds one radio button per album and clicks the first, which sets cursor and
 * refreshes PictureAdapter. The adapter always shows the album at cursor, and taps toggle isSelect
 * and index on the shared CommonPicData objects. selectPicNum counts picks over all albums and
 * supplies the next index, and the 提交 button gathers every selected picture and finishes.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaRestPicListPack;
import com.fg114.main.service.dto.QaUploadPicResultListDTO;
import com.fg114.main.service.dto.RestRecomPicData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.ErrorLogTask;
import com.fg114.main.service.task.GetNewResPicTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.UnitUtil;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

import java.util.ArrayList;

/**
 * 餐厅图库
 */
public class QaRestaurantPicActivity extends MainFrameActivity {
    private static final String TAG           = "RestaurantPicActivity";

    public static int           THREE_COLUMN  = 3;
    public static int           TWO_COLUMN    = 2;

    private View                contextView;
    private ViewGroup           loadingInfo;
    private RadioGroup          rgGroup;
    private LayoutInflater      mInflater;
    private GridView            gv_qa_res_pic;
    /**
     * Holds the albums in list, each with its own picture list. It is replaced whole by the server
     * response and read by both the adapter and the submit button, so the selection state lives in
     * these objects and not in any view.
     */
    private QaRestPicListPack   qaRestPicListPack; // 数据源
    private boolean             isTaskSafe        = true;
    private Display             display;
    private int                 ScreenWidth;
    /**
     * Read from the "content" extra, which defaults to 1.
     */
    private int                 picViewTag        = 1;
    private String              restaurantId;
    private boolean             isFirst           = true;
    private boolean             isLast            = true;
    private boolean             isRefreshFoot     = false;
    private int                 pageNo            = 1;
    public ArrayList<String[]>  picture_data_selected = new ArrayList<String[]>(256);
    // 第几个相册
    private int cursor = 0;
    /**
     * Reads qaRestPicListPack and cursor directly each time it draws, so both must be set before
     * notifyDataSetChanged is called.
     */
    private PictureAdapter adapter;
    /**
     * 统计图片的张数
     */
    public int selectPicNum = 0;

    private GetNewResPicTask getNewResPicTask;
    private int mFlag = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fg114Application.getInstance().addActivity(this);
        OpenPageDataTracer.getInstance().enterPage("选择餐厅图库", "");
        // Extras must be present. keyId gives the restaurant that executeGetResPicList sends as
        // restId, and content sets picViewTag.
        Bundle bundle = getIntent().getExtras();
        restaurantId = bundle.getString("keyId");
        picViewTag = bundle.getInt("content", 1);
        display = getWindowManager().getDefaultDisplay();
        ScreenWidth = display.getWidth();
        initComponent();
        // Without a network, ShowErrorActivity is opened with the unavailable-network text as its
        // content extra.
        boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(getApplicationContext());
        if (!isNetAvailable) {
            Bundle bund = new Bundle();
            bund.putString("content", getString(R.string.text_info_net_unavailable));
            ActivityUtil.jump(QaRestaurantPicActivity.this, ShowErrorActivity.class, 0, bund);
        }
        // The grid stays empty until this request's onSuccess delivers albums.
        executeGetResPicList();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        OpenPageDataTracer.getInstance().enterPage("选择餐厅图库", "");
    }

    private void initComponent() {

        getTvTitle().setText(R.string.text_title_restaurant_image);
        getBtnGoBack().setText(R.string.text_button_back);
        getBtnOption().setVisibility(View.VISIBLE);
        getBtnOption().setText("提交");
        setFunctionLayoutGone();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // qa_res_pic_flow holds the album radio group, the loading area and the picture grid, and
        // it is added to the main frame layout at the end of this method.
        contextView = mInflater.inflate(R.layout.qa_res_pic_flow, null);
        rgGroup = (RadioGroup) contextView.findViewById(R.id.new_image_list_group);
        loadingInfo = (ViewGroup) contextView.findViewById(R.id.res_pic_loading);
        gv_qa_res_pic = (GridView) contextView.findViewById(R.id.gv_qa_res_pic);

        // 提交所有相册中选中的图片
        getBtnOption().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OpenPageDataTracer.getInstance().endEvent("返回按钮");

                ArrayList<CommonPicData> list = new ArrayList<CommonPicData>();
                // Walks albums in list order and then pictures in position order, so the result
                // follows the album layout rather than the selection numbers kept in index.
                for (int k = 0; k < qaRestPicListPack.list.size(); k++) {
                    for (int i = 0; i < qaRestPicListPack.list.get(k).list.size(); i++) {
                        if (qaRestPicListPack.list.get(k).list.get(i).isSelect) {
                            list.add(qaRestPicListPack.list.get(k).list.get(i));
                        }
                    }
                }
                QaUploadPicResultListDTO qaUploadPicResultListDTO = new QaUploadPicResultListDTO();
                qaUploadPicResultListDTO.list = list;
                // The picks leave this screen only through SessionManager and the two static flags
                // set next, since finish() carries no result intent.
                SessionManager.getInstance().setQaUploadPicResultListDTO(qaUploadPicResultListDTO);
                Settings.isSaveQaUploadPicResultListDTO = true;
                QARecommandRestaurantSubmitActivity.isUploadSuccess = true;
                finish();
            }
        });
        // getCount returns 0 while this pack has no albums, which keeps the grid blank until the
        // server pack arrives.
        qaRestPicListPack = new QaRestPicListPack();

        adapter = new PictureAdapter();
        gv_qa_res_pic.setAdapter(adapter);
        getMainLayout().addView(contextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }


    /**
     * Any exception from closing is caught and sent as its message plus stack trace through
     * ErrorLogTask, so it does not reach the caller.
     */
    @Override
    public void finish() {
        try {
            super.finish();
        } catch (Exception ex) {
            ErrorLogTask t = new ErrorLogTask(null, getBaseContext(), ex.getMessage(),
                    Log.getStackTraceString(ex));

            t.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /***********************************************
     * 向服务器查询餐厅图片列表
     ************************************************/
    private void executeGetResPicList() {
        ServiceRequest request = new ServiceRequest(ServiceRequest.API.getQaRestPicList);
        request.addData("restId", restaurantId);
        OpenPageDataTracer.getInstance().addEvent("页面查询");
        CommonTask.request(request, "正在获取数据...", new CommonTask.TaskListener<QaRestPicListPack>() {
            @Override
            protected void onSuccess(QaRestPicListPack dto) {
                OpenPageDataTracer.getInstance().endEvent("页面查询");
                gv_qa_res_pic.setAdapter(adapter);
                qaRestPicListPack = dto;
                addRadioButton(dto);
            }

            @Override
            protected void onError(int code, String message) {
                OpenPageDataTracer.getInstance().endEvent("页面查询");
                // Only ends the tracer event and leaves the rest to the default CommonTask
                // handling, so the previous pack stays in place.
                super.onError(code, message);
            }
        });

    }

    /**
     * 添加单选按钮
     */
    private void addRadioButton(QaRestPicListPack dto) {

        // Rebuilds the album tabs from scratch so that a later response leaves no stale buttons. A
        // null pack leaves the current tabs and grid untouched.
        if (dto != null) {
            if (rgGroup.getChildCount() > 0) {
                rgGroup.removeAllViews();
            }
            for (int i = 0; i < dto.list.size(); i++) {
                View v = View.inflate(this, R.layout.qa_radiogroup_list_item_rt, null);
                final RadioButton qa_radioGroup_list_item_rt = (RadioButton) v
                        .findViewById(R.id.qa_radioGroup_list_item_rt);
                if (qa_radioGroup_list_item_rt != null) {
                    qa_radioGroup_list_item_rt.setText(dto.list.get(i).name);
                    // j captures the album index for this button's listener, since i keeps
                    // changing as the loop runs.
                    final int j = i;
                    qa_radioGroup_list_item_rt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (rgGroup != null) {
                                // Every tab is greyed and only the tapped one is turned orange, so
                                // the single highlighted album always matches cursor.
                                for (int m = 0; m < rgGroup.getChildCount(); m++) {
                                    RadioButton r = (RadioButton) rgGroup.getChildAt(m);
                                    r.setTextColor(getResources().getColor(R.color.qa_text_color_gray));
                                }
                            }
                            qa_radioGroup_list_item_rt
                                    .setTextColor(getResources().getColor(R.color.qa_text_color_orange));
                            // Changing cursor changes which album getCount and getView read, and
                            // notifyDataSetChanged redraws the grid for it.
                            cursor = j;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    rgGroup.addView(qa_radioGroup_list_item_rt);
                }

            }
            if (rgGroup != null && rgGroup.getChildCount() > 0) {
                // Clicking the first tab opens album 0 and highlights it the same way a user tap
                // would. With no albums, nothing is selected.
                rgGroup.getChildAt(0).performClick();
            }
        }
    }

    /**
     * Grid adapter over the pictures of album cursor. Selection state is kept on the CommonPicData
     * items rather than in the views, so it survives album switches and view recycling.
     */
    class PictureAdapter extends BaseAdapter {

        /**
         * Fits three square cells and four 5 dp gaps into the screen width. For example, if 5 dp
         * maps to 15 px, a 1080 px screen gives (1080 - 60) / 3 = 340 px per side.
         */
        int itemSide = (UnitUtil.getScreenWidthPixels()
                - UnitUtil.dip2px(5.0F) * 4) / 3;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New cells get a square itemSide container. Recycled cells reuse the holder that was
            // stored as their tag at the end of this method.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QaRestaurantPicActivity.this, R.layout.qa_gridview_list_item_select_picture,
                        null);
                holder.picture_container = (LinearLayout) convertView.findViewById(R.id.picture_container);
                holder.picture = (MyImageView) convertView.findViewById(R.id.picture);
                holder.picture.isThumbnail = true;
                holder.check_picture = (Button) convertView.findViewById(R.id.check_picture);
                holder.qa_picture_selected_mark = (TextView) convertView.findViewById(R.id.qa_picture_selected_mark);
                holder.picture_container.setLayoutParams(new RelativeLayout.LayoutParams(itemSide, itemSide));

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position indexes the current album, and the item's isSelect and index decide the
            // check icon and the visible selection number.
            CommonPicData commonPicData = qaRestPicListPack.list.get(cursor).list.get(position);
            if (qaRestPicListPack.list.get(cursor).list.get(position).isSelect) {
                holder.qa_picture_selected_mark.setVisibility(View.VISIBLE);
                holder.check_picture.setBackgroundResource(R.drawable.qa_gou);
                holder.qa_picture_selected_mark.setText(qaRestPicListPack.list.get(cursor).list.get(position).index + "");
            } else {
                holder.check_picture.setBackgroundResource(R.drawable.qa_no_gou);
                holder.qa_picture_selected_mark.setVisibility(View.INVISIBLE);
            }
            // 显示图片
            holder.picture.setImageByUrl(commonPicData.picUrl, true, position, ImageView.ScaleType.FIT_XY);
            holder.picture_container.setTag(holder);
            // Each bind installs a fresh listener tied to this position, while cursor is read only
            // when the cell is tapped.
            holder.picture_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.preventViewMultipleClick(v, 200);
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder != null) {
                        // When deselecting, the code clears the flag, lowers the count and then
                        // closes the gap in the numbering across all albums.
                        if (qaRestPicListPack.list.get(cursor).list.get(position).isSelect) {
                            holder.check_picture.setBackgroundResource(R.drawable.qa_no_gou);
                            qaRestPicListPack.list.get(cursor).list.get(position).isSelect = false;
                            holder.qa_picture_selected_mark.setVisibility(View.INVISIBLE);
                            if (selectPicNum > 0) {
                                selectPicNum--;
                            }
                            /**
                             * 取消选择后，所有相册中序号不小于被取消序号的已选图片序号减一
                             */
                            int cancelNumIndex = qaRestPicListPack.list.get(cursor).list.get(position).index;
                            // Zeroing the cancelled item, whose isSelect is already false, keeps
                            // it out of the renumbering loop. Example: with A=1, B=2 and C=3
                            // selected, cancelling B makes selectPicNum 2, B's index 0 and C's
                            // index 2, leaving A=1 and C=2.
                            qaRestPicListPack.list.get(cursor).list.get(position).index = 0;
                            for (int m = 0; m < qaRestPicListPack.list.size(); m++) {
                                for (int n = 0; n < qaRestPicListPack.list.get(m).list.size(); n++) {
                                    if (qaRestPicListPack.list.get(m).list.get(n).isSelect
                                            && qaRestPicListPack.list.get(m).list.get(n).index >= cancelNumIndex) {
                                        qaRestPicListPack.list.get(m).list.get(n).index = qaRestPicListPack.list.get(m).list
                                               .get(n).index - 1;
                                    }
                                }
                            }
                        } else {
                            // When selecting, the count grows first so the new picture takes the
                            // next number; with two pictures already picked, it gets index 3.
                            selectPicNum++;
                            holder.check_picture.setBackgroundResource(R.drawable.qa_gou);
                            qaRestPicListPack.list.get(cursor).list.get(position).isSelect = true;
                            holder.qa_picture_selected_mark.setVisibility(View.VISIBLE);
                            /**
                             *  设置过index的标志位。
                             */
                            qaRestPicListPack.list.get(cursor).list.get(position).index = selectPicNum;
                        }
                        // Redraws so that changed numbers in other visible cells, including
                        // renumbered ones, appear.
                        notifyDataSetChanged();
                    }
                }
            });
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position outside the current album or when that album has no
            // picture list.
            return qaRestPicListPack.list.get(cursor).list == null || position < 0 || position >= qaRestPicListPack.list.get(cursor).list.size() ? null : qaRestPicListPack.list.get(cursor).list.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 while there are no albums; otherwise it returns the size of album cursor's
            // picture list.
            return qaRestPicListPack == null || qaRestPicListPack.list == null || qaRestPicListPack.list.size() <= 0 ? 0 : qaRestPicListPack.list.get(cursor).list.size();
        }

        // 获取当前相册的图片数据
        public ArrayList<RestRecomPicData> getRestRecomPicDataList() {
            // Copies the display fields of each picture in album cursor into new RestRecomPicData
            // objects, without carrying over isSelect or index.
            ArrayList<RestRecomPicData> list = new ArrayList<RestRecomPicData>();
            for (int i = 0; i < qaRestPicListPack.list.get(cursor).list.size(); i++) {
                RestRecomPicData restRecomPicDat = new RestRecomPicData();
                restRecomPicDat.bigPicUrl = qaRestPicListPack.list.get(cursor).list.get(i).bigPicUrl;
                restRecomPicDat.picUrl = qaRestPicListPack.list.get(cursor).list.get(i).picUrl;
                restRecomPicDat.picWidth = qaRestPicListPack.list.get(cursor).list.get(i).picWidth;
                restRecomPicDat.picHeight = qaRestPicListPack.list.get(cursor).list.get(i).picHeight;
                restRecomPicDat.detail = qaRestPicListPack.list.get(cursor).list.get(i).detail;
                list.add(restRecomPicDat);
            }
            return list;
        }

        /**
         * Views of one grid cell, kept as the tag of both the cell and its picture_container so
         * that the click listener can reach them.
         */
        class ViewHolder {
            public String[] data;
            public MyImageView picture;
            public LinearLayout picture_container;
            public Button check_picture;
            // 第几个被选中
            TextView qa_picture_selected_mark;
        }
    }

}
