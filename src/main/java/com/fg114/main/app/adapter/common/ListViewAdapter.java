/*
 * Keeps four pieces of state between requests: the rows gathered so far, nextStartIndex from the
 * last page, lastTag and loading. loadNextPage sets loading and calls the listener. onTaskSucceed
 * clears loading, appends the rows and updates lastTag and nextStartIndex. getFooterView starts
 * the next load when the footer is drawn and no load is running. setmCtx and setExistPage must be
 * called before setListView, because the first request and the first draw already use them.
 */
package com.fg114.main.app.adapter.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fg114.main.service.dto.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that loads its rows page by page. setListView binds it to a list and asks the
 * listener for the first page; the screen hands each page back with onTaskSucceed, which appends
 * it. With paging on, a footer row closes the list: "正在加载..." while more pages exist (showing it
 * asks for the next page) and "没有更多了" after the last one. Rows are drawn by the listener's
 * onRenderItem from the item layout.
 */
public class ListViewAdapter<T> extends BaseAdapter {

    public interface OnAdapterListener<T> {
        /** Request the page starting at startIndex and pass it to adapter.onTaskSucceed. */
        void onLoadPage(ListViewAdapter<T> adapter, int startIndex, int pageSize);

        /** Fill the row's views (holder) with item. */
        void onRenderItem(ListViewAdapter<T> adapter, ViewHolder holder, T item);
    }

    /** One page: its items and the server's page information. */
    public static class AdapterDto<T> {
        /**
         * The enclosing adapter reads these two fields directly. A null list adds no rows.
         */
        private List<T> list;
        private PageInfo pageInfo;

        public void setList(List<T> list) {
            this.list = list;
        }

        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }
    }

    private static final int PAGE_SIZE = 20;
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final int itemLayoutRes;
    private final OnAdapterListener<T> listener;
    private final List<T> list = new ArrayList<T>();
    private Context mCtx;
    /**
     * False by default: unless setExistPage(true) is called, every page counts as the last one and
     * no footer is shown.
     */
    private boolean existPage;
    // Start index of the next page (the first page starts at 1)
    private int nextStartIndex = 1;
    /**
     * True once the last page has arrived; it sets the footer text and stops further loads.
     */
    private boolean lastTag;
    /**
     * True from the moment a page is requested until onTaskSucceed runs. While it is set, the
     * footer requests nothing more. Only onTaskSucceed clears it, so paging stays stopped until a
     * request reports back.
     */
    private boolean loading;

    public ListViewAdapter(int itemLayoutRes, OnAdapterListener<T> listener) {
        this.itemLayoutRes = itemLayoutRes;
        this.listener = listener;
    }

    /** Paging on: after a page that is not the last, the next one is asked for at the list's end. */
    public void setExistPage(boolean existPage) {
        this.existPage = existPage;
    }

    public void setmCtx(Context mCtx) {
        this.mCtx = mCtx;
    }

    /** Shows this adapter's rows in listView and asks for the first page. */
    public void setListView(ListView listView) {
        listView.setAdapter(this);
        loadNextPage();
    }

    /** Appends a page and keeps its page information for the next request. */
    public void onTaskSucceed(AdapterDto<T> dto) {
        loading = false;
        if (dto.list != null) {
            list.addAll(dto.list);
        }
        // Without page information, or with paging off, this page is the last
        lastTag = !existPage || dto.pageInfo == null || dto.pageInfo.lastTag;
        // The next start index comes only from the server's page information; without it the old
        // index stays. For example, a page with pageInfo.nextStartIndex 21 and lastTag false makes
        // the next request start at 21.
        if (dto.pageInfo != null) {
            nextStartIndex = dto.pageInfo.nextStartIndex;
        }
        notifyDataSetChanged();
    }

    private void loadNextPage() {
        loading = true;
        // Redrawing here lets the footer show its loading text before the listener answers.
        notifyDataSetChanged();
        listener.onLoadPage(this, nextStartIndex, PAGE_SIZE);
    }

    // The footer closes a paged list, except a finished empty one
    private boolean hasFooter() {
        // With paging on and a first page that came back empty and last, there is no footer and
        // the count is 0. With 20 rows and more to come, the count is 21 and the last position is
        // the footer.
        return existPage && !(lastTag && list.isEmpty());
    }

    @Override
    public int getCount() {
        return list.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types stop the list from giving a footer TextView to an item row, or an item
        // row to getFooterView, whose cast depends on this.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer cannot be clicked or selected.
        return position < list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= list.size()) {
            return getFooterView(convertView);
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mCtx, itemLayoutRes, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        listener.onRenderItem(this, holder, list.get(position));
        return convertView;
    }

    private View getFooterView(View convertView) {
        TextView footer = (TextView) convertView;
        if (footer == null) {
            footer = new TextView(mCtx);
            int padding = (int) (12 * mCtx.getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(Color.GRAY);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        footer.setText(lastTag ? "没有更多了" : "正在加载...");
        if (!lastTag && !loading) {
            // The list has reached its end: ask for the next page once this layout pass is over
            loading = true;
            // Posting to the main thread runs the load after getView returns, because loadNextPage
            // calls notifyDataSetChanged and that should not happen while a row is being built.
            // loading is set first, so further footer draws in the same pass post nothing.
            UI.post(new Runnable() {
                @Override
                public void run() {
                    loadNextPage();
                }
            });
        }
        return footer;
    }
}
