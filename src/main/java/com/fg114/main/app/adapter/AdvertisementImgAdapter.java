/*
 * Feeds the home-page advert carousel. Each position becomes a MyImageView loaded from the
 * advert's picture URL. Tapping it records an open-page event with the advert's uuid, then opens
 * the advert's action URL through URLExecutor.
 */
package com.fg114.main.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.MainPageAdvData;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.URLExecutor;

import java.util.List;

/**
 * 首页广告adapter for the ViewFlow carousel: one picture per advert; a tap opens the advert's link.
 */
public class AdvertisementImgAdapter extends BaseAdapter {

    private List<MainPageAdvData> list;
    private Context context;

    public AdvertisementImgAdapter(Context context, List<MainPageAdvData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the carousel asks for no rows.
        return list != null ? list.size() : 0;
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
        // Recycled views are cast straight to MyImageView, which holds because this adapter
        // creates no other kind of view.
        MyImageView imageView = convertView != null ? (MyImageView) convertView : new MyImageView(context);
        final MainPageAdvData data = list.get(position);
        imageView.setImageByUrl(data.picUrl, true, position, ImageView.ScaleType.FIT_XY);
        // The listener is replaced on every bind, so a reused view opens the advert now at its
        // position. When the action URL is empty, the tap is only logged.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenPageDataTracer.getInstance().addEvent("广告按钮", data.uuid);
                if (!CheckUtil.isEmpty(data.actionXmsUrl)) {
                    URLExecutor.execute(data.actionXmsUrl, context, 0);
                }
            }
        });
        return imageView;
    }
}
