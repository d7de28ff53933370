/*
 * Renders the recommended-restaurant list. setList swaps in the data and redraws, and getView
 * fills one card per restaurant through a cached ViewHolder. A tap on a card records an event and
 * opens the restaurant's web page through ActivityUtil.jumpToWeb. Which promotion label shows
 * depends on the item's iconTag. The distance line depends both on the constructor flag and on the
 * item having a distance.
 */
package com.fg114.main.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Settings;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.RestListData;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐餐厅列表adapter: one restaurant card (list_item_restaurant_and_food) per row; a tap opens
 * the restaurant's page.
 */
public class RecommendRestListAdapter extends BaseAdapter {

    /**
     * Starts empty and is never null, because setList replaces a null argument with an empty list;
     * getCount and getView read it directly.
     */
    private List<RestListData> list = new ArrayList<RestListData>();
    private Context context;
    // Show each restaurant's distance from the user
    private boolean isShowDistance;

    public RecommendRestListAdapter(Context context, boolean isShowDistance) {
        this.context = context;
        this.isShowDistance = isShowDistance;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row's views are looked up once, when the row is inflated, and stored as its tag;
        // recycled rows reuse those references.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_restaurant_and_food, null);
            holder = new ViewHolder();
            holder.ivResLogo = (MyImageView) convertView.findViewById(R.id.res_food_list_item_ivResLogo);
            holder.tvResName = (TextView) convertView.findViewById(R.id.res_food_list_item_tvResName);
            holder.iconMibi = (ImageView) convertView.findViewById(R.id.res_food_list_item_promotion_icon_mibi);
            holder.tvMibi = (TextView) convertView.findViewById(R.id.res_food_list_item_promotion_mibi);
            holder.tvDiscount = (TextView) convertView.findViewById(R.id.res_food_list_item_promotion_discount);
            holder.tvCoupon = (TextView) convertView.findViewById(R.id.res_food_list_item_promotion_coupon);
            holder.tvHeijin = (TextView) convertView.findViewById(R.id.res_food_list_item_heijin);
            holder.rbStar = (RatingBar) convertView.findViewById(R.id.res_food_list_item_rbStar);
            holder.tvPerCapita = (TextView) convertView.findViewById(R.id.res_food_list_item_tvResPerCapital);
            holder.tvDishType = (TextView) convertView.findViewById(R.id.res_food_list_item_tvResDishType);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.res_food_list_item_tvResDistance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RestListData data = list.get(position);
        holder.ivResLogo.setImageByUrl(data.picUrl, true, position, ImageView.ScaleType.FIT_XY);
        holder.tvResName.setText(data.restName);

        // 优惠图标: 1 coupon, 2 discount, 3 and 4 the two mibi kinds, 5 black-gold; others none
        holder.tvCoupon.setVisibility(data.iconTag == 1 ? View.VISIBLE : View.GONE);
        // Every label's visibility is set on each bind, because a recycled row may still show
        // another restaurant's label. For example, a row going from iconTag 3 to 1 hides the mibi
        // text and icon and shows the coupon label.
        holder.tvDiscount.setVisibility(data.iconTag == 2 ? View.VISIBLE : View.GONE);
        holder.tvMibi.setVisibility(data.iconTag == 3 || data.iconTag == 4 ? View.VISIBLE : View.GONE);
        holder.iconMibi.setVisibility(data.iconTag == 3 || data.iconTag == 4 ? View.VISIBLE : View.GONE);
        holder.tvHeijin.setVisibility(data.iconTag == 5 ? View.VISIBLE : View.GONE);
        // All four labels get the same title. Only the visible one is seen, so the hidden ones may
        // keep any text.
        holder.tvCoupon.setText(data.iconTitle);
        holder.tvDiscount.setText(data.iconTitle);
        holder.tvMibi.setText(data.iconTitle);
        holder.tvHeijin.setText(data.iconTitle);
        // The mibi picture is chosen only for tags 3 and 4: tag 3 gives icon_mibi_1 and tag 4
        // gives icon_mibi_2. For other tags the icon is hidden, so its old picture does not
        // matter.
        if (data.iconTag == 3 || data.iconTag == 4) {
            holder.iconMibi.setImageResource(data.iconTag == 3 ? R.drawable.icon_mibi_1 : R.drawable.icon_mibi_2);
        }

        holder.rbStar.setRating((float) data.overallNum);
        holder.tvPerCapita.setText(data.avgPrice);
        holder.tvDishType.setText(data.describe);
        holder.tvDistance.setText(data.distance);
        // The distance shows only when the adapter was built with isShowDistance and this item's
        // distance is non-empty. An adapter built without the flag never shows distances.
        holder.tvDistance.setVisibility(isShowDistance && !CheckUtil.isEmpty(data.distance) ? View.VISIBLE : View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.preventViewMultipleClick(v, 1000);
                onClickRest(data);
            }
        });
        return convertView;
    }

    /** Opens the restaurant's page. */
    private void onClickRest(RestListData data) {
        // The event is recorded with the restaurant id before the page opens. The URL is built by
        // cutting the length of "/appwap/qa" (10 characters) off the end of APP_WAP_BASE_URL, so
        // that base must end with that suffix. Then "shop/qadetail/" and the id are appended.
        OpenPageDataTracer.getInstance().addEvent("餐厅详情页按钮", data.restId);
        String[] tag = new String[] { "showtopbar", "takeovertopbar", "hidebottombar", "noparams" };
        // The restaurant pages sit beside the QA pages: <server>shop/qadetail/<restId>
        String url = Settings.APP_WAP_BASE_URL.substring(0, Settings.APP_WAP_BASE_URL.length() - "/appwap/qa".length())
                + "shop/qadetail/" + data.restId;
        // The four tags go to jumpToWeb with the URL, the page title and an empty parameter array.
        ActivityUtil.jumpToWeb(url, "餐厅信息", tag, new NameValuePair[0]);
    }

    /**
     * Keeps the caller's list object itself rather than a copy, and redraws at once. Passing null
     * clears the list.
     */
    public void setList(List<RestListData> list) {
        this.list = list != null ? list : new ArrayList<RestListData>();
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views so that getView does not search the layout on every bind.
     */
    private static class ViewHolder {
        MyImageView ivResLogo;      //餐厅图片
        TextView tvResName;         //餐厅名称
        ImageView iconMibi;         //米币图标
        TextView tvMibi;
        TextView tvDiscount;
        TextView tvCoupon;
        TextView tvHeijin;
        RatingBar rbStar;           //星级
        TextView tvPerCapita;       //人均
        TextView tvDishType;        //菜系
        TextView tvDistance;        //距离
    }
}
