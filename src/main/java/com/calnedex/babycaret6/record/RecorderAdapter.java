/*
 * Binds a list of Recorder entries to rows of item_layout, showing each as a left-side item when
 * its type is "receive" in any letter case and as a right-side item otherwise. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, hides the unused side, then fills the
 * visible side's label either with a rounded duration or with a send time shown as today,
 * yesterday or the full stamp.
 */
package com.calnedex.babycaret6.record;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.utils.TimeUtils;

import java.util.List;

public class RecorderAdapter extends ArrayAdapter<Recorder> {

  private LayoutInflater inflater;
  private int mMinItemWidth;// 设置对话框的最大宽度和最小宽度
  private int mMaxItemWidth;

  public RecorderAdapter(Context context, List<Recorder> datas) {
    // Resource id -1 is passed because getView inflates item_layout itself and never uses the
    // adapter's default view.
    super(context, -1, datas);
    inflater = LayoutInflater.from(context);
    WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    wManager.getDefaultDisplay().getMetrics(outMetrics);
    // Bounds are 70% and 15% of the screen width in pixels, e.g. a 1080 px wide screen gives 756
    // and 162.
    mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
    mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);

  }



  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;

    // A null convertView means there is no row to recycle, so the layout is inflated and its views
    // are found once and stored in the tag; recycled rows just read the tag back.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_layout, parent, false);
      viewHolder = new ViewHolder();

      viewHolder.seconds = (TextView) convertView.findViewById(R.id.recorder_time);
      viewHolder.length = convertView.findViewById(R.id.recorder_length);

      viewHolder.seconds_left = (TextView) convertView.findViewById(R.id.recorder_time_left);
      viewHolder.length_left = convertView.findViewById(R.id.recorder_length_left);
      viewHolder.left_item = convertView.findViewById(R.id.left_item);
      viewHolder.right_item = convertView.findViewById(R.id.right_item);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }


    if ("receive".equalsIgnoreCase(getItem(position).type)) {
      viewHolder.right_item.setVisibility(View.GONE);
      viewHolder.left_item.setVisibility(View.VISIBLE);
      
      // With no dayTime the label shows the duration rounded to whole seconds plus a quote mark,
      // e.g. time 3.6 gives 4".
      if (getItem(position).dayTime == null || getItem(position).dayTime.equals("")) {
        viewHolder.seconds_left.setText(Math.round(getItem(position).time) + "\"");
      } else {
        // dayTime needs at least 11 characters: the first 10 are the date compared below, index 10
        // is skipped as a separator, and the rest is the time of day; a shorter string makes
        // substring throw.
        String sendDay = getItem(position).dayTime.substring(0, 10);
        String sendTime = getItem(position).dayTime.substring(11, getItem(position).dayTime.length());

        // The date part is matched against the strings TimeUtils returns, so they must share the
        // 10-character layout of dayTime.
        if (TimeUtils.getCurrentDate().equals(sendDay)) {
          viewHolder.seconds_left.setText("今天 " + sendTime);
        } else if (TimeUtils.getLastDay().equals(sendDay)) {
          viewHolder.seconds_left.setText("昨天 " + sendTime);
        } else {
          viewHolder.seconds_left.setText(getItem(position).dayTime);
        }
      }
    } else {
      // Mirrors the receive branch but writes to seconds instead of seconds_left.
      viewHolder.right_item.setVisibility(View.VISIBLE);
      viewHolder.left_item.setVisibility(View.GONE);

      if (getItem(position).dayTime == null || getItem(position).dayTime.equals("")) {
        viewHolder.seconds.setText(Math.round(getItem(position).time) + "\"");
      } else {
        String sendDay = getItem(position).dayTime.substring(0, 10);
        String sendTime = getItem(position).dayTime.substring(11, getItem(position).dayTime.length());

        if (TimeUtils.getCurrentDate().equals(sendDay)) {
          viewHolder.seconds.setText("今天 " + sendTime);
        } else if (TimeUtils.getLastDay().equals(sendDay)) {
          viewHolder.seconds.setText("昨天 " + sendTime);

        } else {
          viewHolder.seconds.setText(getItem(position).dayTime);
        }
      }
    }

    return convertView;

  }



  /**
   * Holds the row's views so findViewById runs only when a row is first inflated.
   */
  class ViewHolder {
    View left_item;
    View right_item;
    TextView seconds;
    View length;

    TextView seconds_left;
    View length_left;
  }

}
