/*
 * Adapts a list of MainPageBtnData for the secondary function button grid, drawing each entry as a
 * cell with an icon, a label, optional colours and a badge. Data enters through setList, which
 * replaces the list and asks the grid to redraw. getView reuses cells when it can and rebinds
 * every visible property each time. Clicks record the entry's uuid in OpenPageDataTracer, then
 * place a call or run the action URL depending on actionTypeTag.
 */
package com.fg114.main.app.adapter;

import android.content.Context;
import android.graphics.Color;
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
 * 次要功能按钮区列表adapter
 *
 */
public class SecFuncBtnIndexAdapter extends BaseAdapter {

    /**
     * Empty by default, giving a grid of zero cells before the first setList.
     */
    private List<MainPageBtnData> list      = new ArrayList<MainPageBtnData>();
    private Context context;

    public SecFuncBtnIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returns 0 when the list has been set to null.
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

        // A null convertView means no cell to recycle, so a new layout is inflated and its
        // subviews are cached in a fresh holder.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.gridview_secfuncbtn_indexr_item, null);

            holder.myimage_secfuncbtn       = (MyImageView) convertView.findViewById(R.id.myimage_secfuncbtn);
            holder.tv_secfuncbtn            = (TextView) convertView.findViewById(R.id.tv_secfuncbtn);
            holder.tv_secfuncbtn_bubble     = (TextView) convertView.findViewById(R.id.tv_secfuncbtn_bubble);
            holder.tv_secfuncbtn_bubble_point = (TextView) convertView.findViewById(R.id.tv_secfuncbtn_bubble_point);
            holder.rl_secfuncbtn            = (RelativeLayout) convertView.findViewById(R.id.rl_secfuncbtn);

        } else {
            // The holder tag was attached by setTag at the end of the call that created this view.
            holder  = (ViewHolder)convertView.getTag();
        }

        // Captured by the click listener, which must act on this position's data.
        final MainPageBtnData data  = list.get(position);

        holder.myimage_secfuncbtn.setImageByUrl(data.iconUrl, true, 0, ImageView.ScaleType.FIT_XY);
        holder.tv_secfuncbtn.setText(data.name);

		//按钮背景色
		if (!CheckUtil.isEmpty(data.bgColor)) {
			// parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on anything it
			// cannot read.
			holder.rl_secfuncbtn.setBackgroundColor(Color.parseColor(data.bgColor));
		}
		else{
			holder.rl_secfuncbtn.setBackgroundColor(context.getResources().getColor(R.color.transparence));
		}

		//按钮名称颜色
		if (!CheckUtil.isEmpty(data.nameColor)) {
			holder.tv_secfuncbtn.setTextColor(Color.parseColor(data.nameColor));
		}
		else{
			// Resets the default text colour, because a recycled label may still carry a custom
			// colour.
			holder.tv_secfuncbtn.setTextColor(context.getResources().getColor(R.color.text_color_new_deep_gray));
		}

		// A fresh listener per bind replaces the one left by the cell's previous position.
		convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenPageDataTracer.getInstance().addEvent("次要功能按钮", data.uuid);
                // actionTypeTag 1 calls the tel number if one is present; all other values execute
                // actionXmsUrl with 0 as the last argument.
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

		// Positive counts show a badge, a dot when bubbleDotStyleTag is set and the number
		// otherwise; e.g. 12 with the flag false shows "12".
		if (data.bubbleNum > 0) {
			if (data.bubbleDotStyleTag) {
				//上角红点
				holder.tv_secfuncbtn_bubble_point.setVisibility(View.VISIBLE);
				holder.tv_secfuncbtn_bubble.setVisibility(View.GONE);
			} else {
				//上角气泡
				holder.tv_secfuncbtn_bubble_point.setVisibility(View.GONE);
				holder.tv_secfuncbtn_bubble.setVisibility(View.VISIBLE);
				holder.tv_secfuncbtn_bubble.setText(data.bubbleNum + "");
			}
		} else {
			// Hides both badge views for zero or negative counts, clearing any left by a reused
			// cell.
			holder.tv_secfuncbtn_bubble_point.setVisibility(View.GONE);
			holder.tv_secfuncbtn_bubble.setVisibility(View.GONE);
		}

        // Attaches the holder so a later reuse of this view can read it back.
        convertView.setTag(holder);
        return convertView;
    }

    public List<MainPageBtnData> getList() {
        return list;
    }

    public void setList(List<MainPageBtnData> list) {
        // The cast requires an ArrayList or null; the passed list is kept by reference, not
        // copied, and notifyDataSetChanged makes the grid rebind.
        this.list = (ArrayList<MainPageBtnData>) list;
        notifyDataSetChanged();
    }


    /**
     * Per-cell cache of subviews, filled once when the layout is inflated.
     */
    private static class ViewHolder {
        public MyImageView myimage_secfuncbtn;		//按钮图片
        public TextView tv_secfuncbtn;				//按钮名称
        public TextView tv_secfuncbtn_bubble; 		//按钮气泡提示
        public TextView tv_secfuncbtn_bubble_point; //按钮右上角红点提示
        public RelativeLayout rl_secfuncbtn;		//按钮背景
    }

}
