/*
 * Backs a chat ListView with consultation message records. Each row inflates one layout holding
 * two message blocks, and getView shows the block that matches the record's who field, fills in
 * its text and avatar, and formats its time. addData hands the list over whole and reset empties
 * it in place; the owner calls notifyDataSetChanged afterwards. Rows are reused through a
 * ViewHolder kept as the view's tag, so a reused row shows whatever the last record bound to it
 * left in place unless getView sets it again.
 */
package com.vellanex.Ucare.Service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.CircularImageView;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.WsObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConsultOnlineAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the record of the row being bound. It is overwritten on each getView call and read
     * only there.
     */
    private  WsObject.WsOnlineConsultationDetail word;
    private List<WsObject.WsOnlineConsultationDetail> mDataList;

    public ConsultOnlineAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }


    /**
     * Empties the list held so far in place, then keeps a reference to the caller's list itself
     * rather than a copy, so later changes to that list appear on the next refresh.
     */
    public void addData(List<WsObject.WsOnlineConsultationDetail> dataList) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList = dataList;
    }

//  重置dataList
    public void reset(){
        // Because addData keeps the caller's list, emptying it here also empties that list for its
        // owner.
        if (mDataList != null) {
            mDataList.clear();
        }
    }



    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null: mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions. A missing list gives 0, in line with getCount returning 0.
        return mDataList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a holder tag is inflated afresh, so the cast in the else branch
        // always gets a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.consult_online_item, null);
            holder = new ViewHolder();
            holder.myView = convertView.findViewById(R.id.talk_me);
            holder.myDate = (TextView)holder.myView.findViewById(R.id.talk_me_date);
            holder.me_date=(TextView)holder.myView.findViewById(R.id.me_date);
            holder.myWords = (TextView)holder.myView.findViewById(R.id.talk_me_word);
            holder.iv_head_portrait = (CircularImageView)holder.myView.findViewById(R.id.iv_head_portrait);
            holder.doctorView = convertView.findViewById(R.id.talk_doctor);
            holder.doctorDate = (TextView)holder.doctorView.findViewById(R.id.talk_doctor_date);
            holder.doctorWords = (TextView)holder.doctorView.findViewById(R.id.talk_doctor_word);
            holder.iv_doctor_head_portrait = (CircularImageView)holder.doctorView.findViewById(R.id.iv_doctor_head_portrait);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        word = mDataList.get(position);
        // A who of 1 shows the talk_me block and a who of 2 shows the talk_doctor block. Any other
        // value changes neither visibility nor text.
        if(word.who==1){
            holder.myView.setVisibility(View.VISIBLE);
            holder.doctorView.setVisibility(View.GONE);
            // The photo string goes to the shared ImageLoader, which fills the visible avatar.
            // When photo is null, neither avatar view is touched.
            if (word.photo!=null){
                holder.iv_head_portrait.setVisibility(View.VISIBLE);
                holder.iv_doctor_head_portrait.setVisibility(View.GONE);
                ImageLoader imageLoader= ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
                imageLoader.displayImage(word.photo,holder.iv_head_portrait);
            }
            holder.myWords.setText(word.content);

        }else if(word.who==2){
            holder.myView.setVisibility(View.GONE);
            holder.doctorView.setVisibility(View.VISIBLE);
            if (word.photo!=null){
                holder.iv_head_portrait.setVisibility(View.GONE);
                holder.iv_doctor_head_portrait.setVisibility(View.VISIBLE);
                ImageLoader imageLoader= ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
                imageLoader.displayImage(word.photo,holder.iv_doctor_head_portrait);
            }
            holder.doctorWords.setText(word.content);
        }
        // Both time labels get the same text. If the short date string equals today's date
        // formatted as yyyy-MM-dd, only the short time is shown. An older message shows the short
        // date, a space, then the short time.
        if(word.addtime!=null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String addDate = HealthDateUtils.getStringDateShort(word.addtime.getTime());

            String today=sdf.format(new Date());
            if (addDate.equals(today)){
                holder.me_date.setText(HealthDateUtils.getStringTimeShort(word.addtime.getTime()));
                holder.doctorDate.setText(HealthDateUtils.getStringTimeShort(word.addtime.getTime()));
            }else {
                holder.me_date.setText(HealthDateUtils.getStringDateShort(word.addtime.getTime()) + " " + HealthDateUtils.getStringTimeShort(word.addtime.getTime()));
                holder.doctorDate.setText(HealthDateUtils.getStringDateShort(word.addtime.getTime()) + " " + HealthDateUtils.getStringTimeShort(word.addtime.getTime()));
            }
        }else holder.doctorDate.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        public View myView;//自己说的话
        public TextView myDate;//我说的话的时间
        public TextView me_date;//我说的话的时间
        public TextView myWords;//我说的话的内容
        public CircularImageView iv_head_portrait;//我的头像
        public View doctorView;//医生说的话
        public TextView doctorDate;//医生说的话的时间
        public TextView doctorWords;//医生说的话的内容
        public CircularImageView iv_doctor_head_portrait;//医生的头像
    }

    /**
     * A plain holder for a chat line's date, speaker name, text and whether the user wrote it.
     * getView binds WsOnlineConsultationDetail records rather than this type.
     */
    public static class Words {
        public String date;
        public String name;
        public String words;
        public boolean isMyWords;
    }
}
