/*
 * Caches a row's child views by id in a SparseArray, so findViewById runs once per id. The typed
 * helpers only cast the cached view.
 */
package com.fg114.main.app.adapter.common;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fg114.main.app.view.MyImageView;

/**
 * The views of one list row, looked up by id once and then kept (given to
 * ListViewAdapter.OnAdapterListener.onRenderItem).
 */
public class ViewHolder {

    private final View row;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View row) {
        this.row = row;
    }

    public View $(int id) {
        View view = views.get(id);
        // A missing id is stored as null, and get cannot tell null from an absent key, so that id
        // is looked up again on every call.
        if (view == null) {
            view = row.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView $tv(int id) {
        return (TextView) $(id);
    }

    public ImageView $iv(int id) {
        return (ImageView) $(id);
    }

    public MyImageView $myIv(int id) {
        return (MyImageView) $(id);
    }
}
