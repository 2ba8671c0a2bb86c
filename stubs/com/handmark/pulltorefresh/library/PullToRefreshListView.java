// Stand-in for the handmark pull-to-refresh library's PullToRefreshListView: a ListView that
// refreshes when pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list takes the layout's attributes, under its own id. */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
