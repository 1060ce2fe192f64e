/*
 * Binds a list of health reports to list rows and lets the user give an unrated report a star
 * score. getView fills a cached ViewHolder for each row from the report at that position. A row
 * with no score gets an editable RatingBar whose listener sends the chosen score through
 * postScore. On success, mHandler shows a toast and asks the owning ReportHistoryActivity to
 * Refresh. Row clicks are passed on by position to a listener set from outside, and addData swaps
 * in a whole new list instead of appending to it.
 */
package com.vellanex.Ucare.Report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.reportscore;

import java.util.List;

public class ReportHistoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WsObject.WsNewHealthReport> mDataList;
    /**
     * May stay null; the row click handler checks it on every click, so clicks do nothing until a
     * listener is set here or through the setter.
     */
    public  ReportHistoryOnItemClickListner mReportHistoryOnItemClickListner;
    /**
     * Used as the Context for inflating and toasts, and as the target of Refresh after a saved
     * rating, which is why the constructor takes this concrete activity type.
     */
    private ReportHistoryActivity mcontext;
    /**
     * One handler shared by every row's rating. A new score shows up only through the reload that
     * Refresh triggers, because the rating listener puts the item's old score back right after
     * sending.
     */
    ProtocalScheduler.Handler<reportscore.Response> mHandler = new ProtocalScheduler.Handler<reportscore.Response>() {
        @Override
        protected void onSuccess(reportscore.Response response) {
            Toast.makeText(mcontext, "评分成功", Toast.LENGTH_SHORT).show();
            //通知刷新
            mcontext.Refresh();
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            Toast.makeText(mcontext, "评分失败", Toast.LENGTH_SHORT).show();
        }
    };

    public ReportHistoryAdapter(ReportHistoryActivity context) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
    }


    /**
     * Clears the list it held before, which also empties that same list object for any other code
     * holding it, then keeps the new list by reference without copying it.
     */
    public void addData(List<WsObject.WsNewHealthReport> list) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList = list;
    }

    @Override
    public int getCount() {
        // With no data set yet the list shows zero rows instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a report and change when the list
        // is reloaded.
        return mDataList == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag is treated as new, so the cast to ViewHolder below only
        // happens on views this adapter inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.report_history_item_new, null);
            holder = new ViewHolder();
            holder.roundProgressBar = (RoundProgressBar)convertView.findViewById(R.id.roundProgressBar);
            holder.tv_good_name = (TextView)convertView.findViewById(R.id.tv_good_name);
            holder.tv_org_name =(TextView)convertView.findViewById(R.id.tv_org_name);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
            holder.tv_content =(TextView)convertView.findViewById(R.id.tv_content);
            holder.score = (RatingBar)convertView.findViewById(R.id.score);
            holder.iv_level = (RatingBar)convertView.findViewById(R.id.iv_level);
            holder.tv_grade = (TextView)convertView.findViewById(R.id.tv_grade);
            convertView.setTag(holder);

            // Ring colours are set only when a row view is first inflated, so a recycled view
            // keeps what was chosen for the position it was made for. Example: position 0 gives 2
            // % 3 = 2 (first branch), 1 gives 0 (second), 2 gives 1 (last).
            if ((position+2) % 3== 2) {
                holder.roundProgressBar.setroundProgressColor(mcontext.getResources().getColor(R.color.color_newgreen));
                holder.roundProgressBar.setTextColor(mcontext.getResources().getColor(R.color.color_newgreen));
            } else if ((position+2) % 3 == 0) {
                holder.roundProgressBar.setroundProgressColor(mcontext.getResources().getColor(R.color.color_newgreen));
                holder.roundProgressBar.setTextColor(mcontext.getResources().getColor(R.color.color_newgreen));
            } else {
                holder.roundProgressBar.setroundProgressColor(mcontext.getResources().getColor(R.color.color_newgreen));
                holder.roundProgressBar.setTextColor(mcontext.getResources().getColor(R.color.color_newgreen));
            }


        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        if (mDataList != null) {
            WsObject.WsNewHealthReport report = mDataList.get(position);
            holder.tv_good_name.setText(report.goodname);
            holder.tv_org_name.setText(report.organizationname);
            // A level of zero or below shows as an empty bar.
            if (report.level>0){
                holder.iv_level.setRating((float)report.level);
            }
            else{
                holder.iv_level.setRating(0);
            }

            holder.iv_level.setIsIndicator(true);
            holder.tv_title.setText("【"+report.overview+"】");
            //评分
            if (report.score>0){
                holder.score.setRating((float) report.score);
                holder.score.setIsIndicator(true);
            }
            else{
                holder.score.setIsIndicator(false);
                holder.score.setRating(0);
                holder.score.setOnRatingBarChangeListener(new RatingChangeListener(position));
            }
            // The same percentage drives both this text and the ring progress set below.
            holder.tv_grade.setText(report.percentage+ "%");
            //日期
            String dateValue=report.addtime == null ? "":HealthDateUtils.getStringDateShort(report.addtime.getTime());
            holder.tv_date.setText(dateValue);
            holder.roundProgressBar.setProgress(report.percentage);
            holder.tv_content.setText(report.content);

        }

        //点击列表
        // Rebound on every getView so the click reports the current position. It does nothing
        // until a listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mReportHistoryOnItemClickListner!=null){
                    mReportHistoryOnItemClickListner.OnItenClick(position);
                }
            }
        });

        return convertView;
    }
    /**
     * * 评分监听函数
     *  */
    private class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        /**
         * Row index captured when the bar was bound; the report is looked up in mDataList at this
         * index only when the user rates.
         */
        private int position;

        public RatingChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            // Calls made by setRating in code arrive with fromUser false and are ignored, so only
            // a touch sends a score.
            if (fromUser) {
                // The rating is posted from the item, then taken back off it: only the reload after
                // a saved rating shows it, so a failed one can be given again.
                WsObject.WsNewHealthReport report = mDataList.get(position);
                double old = report.score;
                // Example: a rating of 3.5 is written to the item so postScore can read it, goes
                // out as 3 after the int cast there, and the item gets its previous value back as
                // soon as send returns.
                report.score = rating;
                postScore(report);
                report.score = old;
            }
        }
    }


        /**
         * 提交评分
         */
    private void postScore(WsObject.WsNewHealthReport report) {
        // The cast drops any fractional part of the star rating.
        int score = (int) report.score;
        // Sends archive id, report id, whole-number score and organisation id; the outcome goes to
        // the shared mHandler.
        reportscore.send(
                TokenMaintainer.getArchiveId(),
                report.reportid,
                score,
                report.orgid,
                new reportscore.Request(),
                mHandler);
    }

        /**
         * 外部访问点击
         */
    public interface ReportHistoryOnItemClickListner {
        /**
         * Receives the row position, not the report; the caller looks the report up itself.
         */
        public void OnItenClick(int pos);
    }

    /**
     * Replaces any earlier listener; passing null turns row clicks off.
     */
    public void setReportHistoryOnItemClickListner(ReportHistoryOnItemClickListner ls) {
        mReportHistoryOnItemClickListner = ls;
    }

    /**
     * One holder per inflated row, stored as the view's tag so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        public TextView tv_date;
        public TextView tv_content;
        public RoundProgressBar roundProgressBar;
        public TextView tv_good_name;
        public TextView tv_org_name;
        public TextView tv_title;
        public RatingBar score;
        public TextView tv_grade;
        public RatingBar iv_level;
    }
}
