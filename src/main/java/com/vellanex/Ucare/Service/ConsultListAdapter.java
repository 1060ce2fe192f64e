/*
 * Shows the user's consultation threads in a list, each row with an unread dot, title, start date
 * and star score. getView fills a cached ViewHolder for each row. An unscored thread gets an
 * editable bar whose listener writes the chosen score into the item and sends it through
 * postScore, with mHandler reporting the outcome as a toast. Tapping a row clears its unread look
 * and opens ServiceOnlineActivity for that thread. The constructor casts its Context to
 * ServiceActivity, so the adapter can only be built with that activity.
 */
package com.vellanex.Ucare.Service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.score;

import java.util.List;

public class ConsultListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WsObject.WsHealthConsultation> mDataList;
    private ServiceActivity mContext;
    public ConsultListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Throws ClassCastException if the Context is not a ServiceActivity.
        mContext = (ServiceActivity) context;
    }

    /**
     * Empties the held list in place; because addData keeps the caller's list by reference, that
     * list is emptied too.
     */
    public void reset() {
        if (mDataList != null) {
            mDataList.clear();
        }
    }

    /**
     * Clears the previous list object, then keeps the new one by reference without copying.
     */
    public void addData(List<WsObject.WsHealthConsultation> list) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList = list;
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
        return mDataList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag is inflated afresh, so the cast below only happens on
        // views tagged here.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.consult_item, null);
            holder.iv_red_dian = (ImageView) convertView.findViewById(R.id.iv_red_dian);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.score = (RatingBar) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No null check is needed here: getCount returns 0 while mDataList is null, so the list
        // asks for no rows then.
        WsObject.WsHealthConsultation theme = mDataList.get(position);
        // The dot is set both ways because a recycled row may still show the previous thread's
        // state.
        if(!theme.redpoint){
            holder.iv_red_dian.setVisibility(View.GONE);
        }
        else{
            holder.iv_red_dian.setVisibility(View.VISIBLE);
        }

        holder.tv_title.setText(theme.title);

        //日期
        String dateValue=theme.startdate == null ? "":HealthDateUtils.getStringDateShort(theme.startdate.getTime());
        holder.date.setText(dateValue);
        //评分
        if (theme.score>0){
            holder.score.setRating((float)theme.score);
            holder.score.setIsIndicator(true);
        }
        else{
            holder.score.setIsIndicator(false);
            holder.score.setRating(0);
            holder.score.setOnRatingBarChangeListener(new RatingChangeListener(position));
        }
        // A new listener per bind carries this thread's id and title and this row's holder.
        convertView.setOnClickListener(new ClickListener(theme.themeid, theme.title, holder));
        return convertView;
    }

    private class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        private int position;

        public RatingChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                boolean fromUser) {
            if (fromUser) {
                //这里做提交
                WsObject.WsHealthConsultation theme = mDataList.get(position);
                // The score stays on the item, so the next bind shows it read-only, even if the
                // server rejects it.
                theme.score = rating;
                postScore(theme);
            }
        }

    }
    /**
     * 提交评分
     */
    private void postScore(WsObject.WsHealthConsultation theme) {
        // Sends the score cut to a whole number (4.5 becomes 4), then the archive id and the
        // thread id.
        score.send(
                (int) theme.score,
                TokenMaintainer.getArchiveId(),
                theme.themeid,
                new score.Request(), 
                mHandler);
    }
    ProtocalScheduler.Handler<score.Response> mHandler = new ProtocalScheduler.Handler<score.Response>() {
        @Override
        protected void onSuccess(score.Response response) {
            Toast.makeText(mContext, "评分成功", Toast.LENGTH_SHORT).show();
            // Logs the message the server put in Result.
            Log.i("devlog", "response = " + response.Result.msg);
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            Toast.makeText(mContext, "评分失败", Toast.LENGTH_SHORT).show();
        }
    };
    private class ClickListener implements View.OnClickListener {
        private int themeId;
        private String title;
        private ViewHolder holder;
        public ClickListener(int themeId, String title, ViewHolder holder) {
            this.themeId = themeId;
            this.title = title;
            this.holder = holder;
        }
        @Override
        public void onClick(View v) {
            // Only the row's views change; theme.redpoint is not touched, so binding this row
            // again shows the dot from the data.
            holder.iv_red_dian.setVisibility(View.GONE);
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.msgtextcolor3));
            holder.tv_title.getPaint().setFakeBoldText(false);
            Intent intent = new Intent(mContext, ServiceOnlineActivity.class);
            // The opened screen gets the thread under the keys "title" and "themeId".
            intent.putExtra("title", title);
            intent.putExtra("themeId", themeId);
            mContext.startActivity(intent);
        }

    }

    private class ViewHolder {
        ImageView iv_red_dian;
        TextView date;
        TextView tv_title;
        RatingBar score;
        
    }
}
