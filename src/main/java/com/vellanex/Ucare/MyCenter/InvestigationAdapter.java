/*
 * Shows one title row for each key of a map of survey groups. setData copies the keys into a
 * sorted list, and that list alone drives the count, the items and the row text, so the map's own
 * iteration order never reaches the screen. getData returns the same map, from which a caller can
 * take the surveys of a tapped key. Until setData runs, the list is empty.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One row per survey group (namefirst), in sorted key order; an item is the group's key.
 */
public class InvestigationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private HashMap<String, List<WsObject.WsSurveyLibrary>> mData;
	private List<String> mKeys = new ArrayList<String>();

	public InvestigationAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(HashMap<String, List<WsObject.WsSurveyLibrary>> data) {
		mData = data;
		// Keys are sorted in natural String order, which keeps the row order stable. A row
		// position maps back to its group only through mKeys.
		mKeys = new ArrayList<String>(data.keySet());
		Collections.sort(mKeys);
	}

	public HashMap<String, List<WsObject.WsSurveyLibrary>> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.investigation_title_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(mKeys.get(position));
		return convertView;
	}
}
