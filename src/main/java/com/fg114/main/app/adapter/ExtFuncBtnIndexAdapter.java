/*
 * Binds a list of MainPageBtnData to grid cells, each showing an icon, a name, optional background
 * and name colours, a badge and an HTML hint. setList swaps in new data and triggers a redraw, and
 * getView then fills a recycled or new cell for each position. A click on a cell logs the button's
 * uuid to OpenPageDataTracer. It then either dials the button's phone number or hands its action
 * URL to URLExecutor.
 */
package com.fg114.main.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.MainPageBtnData;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.URLExecutor;
import com.valmelor.qa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展功能按钮区列表adapter
 *
 */
public class ExtFuncBtnIndexAdapter extends BaseAdapter {

    /**
     * Starts empty, so getView has nothing to draw until setList supplies data.
     */
    private List<MainPageBtnData> list = new ArrayList<MainPageBtnData>();
    private Context context;

    public ExtFuncBtnIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, for example after setList(null), counts as zero cells.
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
        ViewHolder holder;

        // Only a new cell needs inflating and its subviews looked up; a recycled cell already
        // carries its holder as a tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.gridview_extfuncbtn_indexr_item, null);

            holder.myimage_extfuncbtn       = (MyImageView) convertView.findViewById(R.id.myimage_extfuncbtn);
            holder.tv_extfuncbtn            = (TextView) convertView.findViewById(R.id.tv_extfuncbtn);
            holder.tv_extfuncbtn_bubble     = (TextView) convertView.findViewById(R.id.tv_extfuncbtn_bubble);
            holder.tv_extfuncbtn_bubble_point = (TextView) convertView.findViewById(R.id.tv_extfuncbtn_bubble_point);
            holder.tv_extfuncbtn_hint       = (TextView) convertView.findViewById(R.id.tv_extfuncbtn_hint);
            holder.rl_extfuncbtn            = (RelativeLayout) convertView.findViewById(R.id.rl_extfuncbtn);

        } else {
            // Depends on setTag at the end of an earlier getView call having stored the holder on
            // this view.
            holder  = (ViewHolder)convertView.getTag();
        }

        final MainPageBtnData data  = list.get(position);

        holder.myimage_extfuncbtn.setImageByUrl(data.iconUrl, true, 0, ImageView.ScaleType.FIT_XY);
        holder.tv_extfuncbtn.setText(data.name);

		//按钮背景色
		if (!CheckUtil.isEmpty(data.bgColor)) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
			// bgColor must be a valid colour such as "#FF8800".
			holder.rl_extfuncbtn.setBackgroundColor(Color.parseColor(data.bgColor));
		}
		else{
			// Recycled cells keep the previous item's colour, so the empty case must reset it to
			// transparent explicitly.
			holder.rl_extfuncbtn.setBackgroundColor(context.getResources().getColor(R.color.transparence));
		}

		//按钮名称颜色
		if (!CheckUtil.isEmpty(data.nameColor)) {
			holder.tv_extfuncbtn.setTextColor(Color.parseColor(data.nameColor));
		}
		else{
			holder.tv_extfuncbtn.setTextColor(context.getResources().getColor(R.color.text_color_new_deep_gray));
		}

        // The listener is replaced on every bind, so a recycled cell acts on the data at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenPageDataTracer.getInstance().addEvent("扩展功能按钮", data.uuid);
                // Tag 1 with an empty tel does nothing; every other tag, including 0, opens
                // actionXmsUrl.
                switch (data.actionTypeTag) {
				  	case 1: //拨打电话
				  		if (!CheckUtil.isEmpty(data.tel)) {
				  			ActivityUtil.callSuper57(context, data.tel);
				  		}
				        break;
				  default:
					  URLExecutor.execute(data.actionXmsUrl, context, 0);
				}
            }
        });

		// A count of zero or less hides both badges; otherwise bubbleDotStyleTag picks a plain dot
		// over a numbered bubble.
		if (data.bubbleNum > 0) {
			if (data.bubbleDotStyleTag) {
				//上角红点
				holder.tv_extfuncbtn_bubble_point.setVisibility(View.VISIBLE);
				holder.tv_extfuncbtn_bubble.setVisibility(View.GONE);
			} else {
				//上角气泡
				holder.tv_extfuncbtn_bubble_point.setVisibility(View.GONE);
				holder.tv_extfuncbtn_bubble.setVisibility(View.VISIBLE);
				// For example, bubbleNum 3 with the dot flag false shows "3" in the bubble.
				holder.tv_extfuncbtn_bubble.setText(data.bubbleNum + "");
			}
		} else {
			holder.tv_extfuncbtn_bubble_point.setVisibility(View.GONE);
			holder.tv_extfuncbtn_bubble.setVisibility(View.GONE);
		}

		// The hint is rendered as HTML markup; the else branch clears text left over from a
		// recycled cell.
		if (!CheckUtil.isEmpty(data.hint)) {
			holder.tv_extfuncbtn_hint.setText(Html.fromHtml(data.hint));
		}
		else{
			holder.tv_extfuncbtn_hint.setText("");
		}

        // Stores the holder so the next reuse of this view can skip the lookups.
        convertView.setTag(holder);
        return convertView;
    }

    public List<MainPageBtnData> getList() {
        return list;
    }

    /**
     * The argument must be an ArrayList or null, since it is cast; the cast keeps the caller's
     * list object, not a copy.
     */
    public void setList(List<MainPageBtnData> list) {
        this.list = (ArrayList<MainPageBtnData>) list;
        notifyDataSetChanged();
    }


    /**
     * Caches the cell's subviews so that they are looked up once per inflated view.
     */
    private static class ViewHolder {
        public MyImageView myimage_extfuncbtn;		//按钮图片
        public TextView tv_extfuncbtn;				//按钮名称
        public TextView tv_extfuncbtn_bubble; 		//按钮气泡提示
        public TextView tv_extfuncbtn_bubble_point; //按钮右上角红点提示
        public TextView tv_extfuncbtn_hint; 		//提示文字
        public RelativeLayout rl_extfuncbtn;		//按钮背景
    }

}
