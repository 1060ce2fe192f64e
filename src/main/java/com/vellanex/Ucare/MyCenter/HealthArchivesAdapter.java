/*
 * Lists archive sections by name and, on a tap, starts the second archive screen for the tapped
 * section. addData must be called before the list is shown. Both of its lists must be in the same
 * order, because a row position indexes mlist and alllist alike. Until addData runs, getCount
 * reports an empty list. Each row's listener captures the position it was bound with, so a
 * recycled row opens the section it currently shows.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject.WsRegistrationHealthArchivesOne;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per archive section. Tapping a row opens HealthArchivestwo with that section and the
 * checked ids of all sections, the tapped section's own entry emptied (its answers are sent from
 * the screen itself).
 */
public class HealthArchivesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<WsRegistrationHealthArchivesOne> mlist;
	/**
	 * These are the checked ids for each section, index-aligned with mlist, so entry i belongs to
	 * section i.
	 */
	private List<ArrayList<Integer>> alllist;

	public HealthArchivesAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public void addData(List<WsRegistrationHealthArchivesOne> list, List<ArrayList<Integer>> alllist) {
		mlist = list;
		this.alllist = alllist;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_health_archives_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_health_archives)).setText(mlist.get(position).name);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new outer list is built so that alllist itself keeps the tapped section's ids.
				// For example, with three sections and a tap on position 1, the extra becomes
				// [ids0, [], ids2].
				ArrayList<ArrayList<Integer>> others = new ArrayList<ArrayList<Integer>>();
				for (int i = 0; i < alllist.size(); i++) {
					others.add(i == position ? new ArrayList<Integer>() : alllist.get(i));
				}
				Intent intent = new Intent(mContext, HealthArchivestwo.class);
				intent.putExtra("wsRegistrationHealthArchivesOne", mlist.get(position));
				intent.putExtra("alllist", others);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
