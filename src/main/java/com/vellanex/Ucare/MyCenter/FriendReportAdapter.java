/*
 * Binds a friend's health reports to the rows of a list. addData swaps in the list from each
 * successful response, and the count and item methods read that list. getView inflates or recycles
 * a row through ViewHolder and tints its round progress bar by position in a cycle of three
 * colours. It then fills the texts, two read-only rating bars, the date and the percentage from
 * the report at that position. Until a list is set, the adapter reports zero rows.
 */
package com.vellanex.Ucare.MyCenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Report.RoundProgressBar;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class FriendReportAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WsObject.WsNewHealthReport> mDataList;
    /**
     * Kept for looking up colour resources during binding.
     */
    private FriendReportActivity mcontext;

    public FriendReportAdapter(FriendReportActivity context) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
    }

    public void addData(List<WsObject.WsNewHealthReport> listdate) {
        // Clears the old list before holding the new one by reference, so the adapter shows
        // exactly the latest response's reports.
        if (mDataList != null)
            mDataList.clear();
        mDataList = listdate;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow a report when the list changes.
        return mDataList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is handled like a missing view and inflated again.
        if (null == convertView || null == convertView.getTag()) {
            convertView = mInflater.inflate(R.layout.report_history_item_new, null);
            holder = new ViewHolder();
            holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.tv_org_name = (TextView) convertView.findViewById(R.id.tv_org_name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.score = (RatingBar) convertView.findViewById(R.id.score);
            holder.iv_level = (RatingBar) convertView.findViewById(R.id.iv_level);

            // The tag lets the next recycle of this view skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Coloured on every bind, so a recycled row takes its new position's colour. For example,
        // position 0 gives (0+2)%3 = 2, which is blue. Position 1 gives 0, which is orange.
        // Position 2 gives 1, which is green.
        if ((position + 2) % 3 == 2) {
            holder.roundProgressBar.setroundProgressColor(mcontext.getResources().getColor(R.color.color_newblue));
            holder.roundProgressBar.setTextColor(mcontext.getResources().getColor(R.color.color_newblue));

        } else if ((position + 2) % 3 == 0) {
            holder.roundProgressBar.setroundProgressColor(mcontext.getResources().getColor(R.color.color_newOrange));
            holder.roundProgressBar.setTextColor(mcontext.getResources().getColor(R.color.color_newOrange));
        } else {
            holder.roundProgressBar.setroundProgressColor(mcontext.getResources().getColor(R.color.color_newgreen));
            holder.roundProgressBar.setTextColor(mcontext.getResources().getColor(R.color.color_newgreen));
        }
        if (mDataList != null) {
            WsObject.WsNewHealthReport report = mDataList.get(position);
            holder.tv_good_name.setText(report.goodname);
            holder.tv_org_name.setText(report.organizationname);
            // Both bars are made indicators so that touching a row cannot change its rating.
            holder.iv_level.setRating((float) report.level);
            holder.iv_level.setIsIndicator(true);
            holder.tv_title.setText(report.overview);
            holder.score.setRating((float) report.score);
            holder.score.setIsIndicator(true);

            // A missing addtime shows an empty date; otherwise its getTime() value is formatted by
            // HealthDateUtils.
            String date = report.addtime == null ? "" : HealthDateUtils.getStringDateShort(report.addtime.getTime());
            holder.tv_date.setText(date);
            holder.roundProgressBar.setProgress(report.percentage);
            holder.tv_content.setText(report.content);

        }
        return convertView;
    }

    /**
     * Holds a row's child views so that binding does not search the layout again.
     */
    private class ViewHolder {
        public RoundProgressBar roundProgressBar;
        public TextView tv_good_name;
        public TextView tv_org_name;
        public TextView tv_title;
        public TextView tv_date;
        public TextView tv_content;
        public RatingBar iv_level;
        public RatingBar score;

    }

}
