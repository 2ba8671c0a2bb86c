// Stand-in for the handmark pull-to-refresh library's PullToRefreshScrollView: a ScrollView that
// refreshes when pulled; the layout's child goes inside the ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.calnedex.babycaret6.R;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scroll = new ScrollView(context, attrs);
        scroll.setId(R.id.scrollview);
        return scroll;
    }
}
