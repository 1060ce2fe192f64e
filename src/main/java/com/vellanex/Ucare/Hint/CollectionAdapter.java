/*
 * List adapter that draws favorited health tips for CollectionActivity. The activity passes each
 * new result through addData, which drops the old list. getCount, getItem and getItemId treat a
 * null list as empty. getView fills a recycled row with the date, title and a label that depends
 * on type, and opens InfoActivity for the tip on tap. The unlike handler shows a toast and calls
 * CollectionActivity.Refresh to reload the list.
 */
package com.vellanex.Ucare.Hint;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.tip.unlike;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself rather than a copy. It is null until addData is first called,
     * and null again after addData(null).
     */
    private List<WsObject.WsHealthTip> mDataList;

    /**
     * Typed as CollectionActivity rather than a plain Context so that the unlike handler can call
     * Refresh.
     */
    private CollectionActivity mcontext;

    public CollectionAdapter(CollectionActivity context) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
    }

    public void reset() {
        mDataList.clear();
    }


    /**
     * Clears the old list before swapping in the new one, so a list handed in earlier is emptied
     * for its owner too; passing null leaves the adapter empty.
     */
    public void addData(List<WsObject.WsHealthTip> healthTip) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList = healthTip;
    }

    /**
     * 获取数据列表
     *
     * @return 数据列表
     */
    public List<WsObject.WsHealthTip> getDataList() {
        return mDataList;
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
        // Uses the tip's server id as the row id, or 0 when there is no data.
        return mDataList == null ? 0 : mDataList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WsObject.WsHealthTip tip;

        ViewHolder holder;
        // Reuses a row only when it carries a ViewHolder tag; any other view is replaced by a
        // freshly inflated hint_item.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.hint_item, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tv_collection = (TextView) convertView.findViewById(R.id.tv_collection);
            convertView.setTag(holder);
        }
        // Needs mDataList to be non-null, which holds whenever getCount has reported rows.
        tip = mDataList.get(position);

        String date = "";
        // A missing addtime shows as an empty date instead of failing on getTime().
        if (tip.addtime == null) {
            date = "";
        } else {
            date = HealthDateUtils.getStringDateShort(tip.addtime.getTime());
        }

        holder.date.setText(date);
        holder.title.setText(tip.title);
        // Type 1 and type 0 get their own label text and colour, blue and gray; any other type
        // keeps whatever the recycled row last showed.
        if (tip.type == 1) {
            holder.tv_collection.setText(R.string.btn_is_hint);
            holder.tv_collection.setTextColor(mcontext.getResources().getColor(R.color.blue));
        } else if (tip.type == 0) {
            holder.tv_collection.setText(R.string.btn_favorite_hint2);
            holder.tv_collection.setTextColor(mcontext.getResources().getColor(R.color.color_gray));
        }
        // 点击条目打开详情页
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InfoActivity receives the tip's id and type as the extras "id" and "type".
                Intent intent = new Intent(mcontext, InfoActivity.class);
                 intent.putExtra("id", tip.id);
                intent.putExtra("type", tip.type);
                mcontext.startActivity(intent);
                Toast.makeText(mcontext, "收藏成功了！", Toast.LENGTH_SHORT).show();

            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView date;
        TextView title;
        TextView tv_collection;
    }

    ProtocalScheduler.Handler<unlike.Response> handler = new ProtocalScheduler.Handler<unlike.Response>() {

        @Override
        protected void onSuccess(unlike.Response response) {
            // Code 1 means the unfavorite went through and the activity's list is reloaded; code 0
            // shows a busy message; any other code does nothing.
            if (response.Result.code == 1) {
                Toast.makeText(mcontext, "取消收藏", Toast.LENGTH_SHORT).show();
                mcontext.Refresh();
            } else if (response.Result.code == 0) {
                Toast.makeText(mcontext, "网络繁忙请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            Toast.makeText(mcontext, response.msg, Toast.LENGTH_SHORT).show();
        }
    };
}
