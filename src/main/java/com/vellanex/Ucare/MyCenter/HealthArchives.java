/*
 * Shows the user's health archive as a list of grouped, checkable items. Every onResume calls
 * loadData, which requests the archive tree for the logged-in archive id. On success, addchecked
 * rebuilds the ids of the checked third-level items for each top-level group. Both the tree and
 * those id lists then go to HealthArchivesAdapter. A failed request only shows a toast.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.registrations.loadDataFilesThree;

import java.util.ArrayList;
import java.util.List;

public class HealthArchives extends BaseActivity {
	private ListView list_view;
	private List<ArrayList<Integer>> alllist;
	private HealthArchivesAdapter mAdapter;
	/**
	 * Set at construction to the activity itself, and used for the adapter and the toast.
	 */
	private Context context = HealthArchives.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_archives);
		init();

	}

	private void init() {
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.mycenter_record);
		list_view = (ListView) findViewById(R.id.list_view);
		if (mAdapter == null) {
			mAdapter = new HealthArchivesAdapter(context);
		}
		list_view.setAdapter(mAdapter);

	}

	private void loadData() {
		loadDataFilesThree.Request request = new loadDataFilesThree.Request();
		loadDataFilesThree.send(TokenMaintainer.getArchiveId(), request,
				mhandler);
	}

	private ProtocalScheduler.Handler<loadDataFilesThree.Response> mhandler = new ProtocalScheduler.Handler<loadDataFilesThree.Response>() {

		@Override
		protected void onSuccess(loadDataFilesThree.Response response) {
			// Any null among the response, wsTree4 or its list leaves the adapter unchanged.
			if (response != null) {
				if (response.wsTree4 != null) {
					if(response.wsTree4.list !=null){
						// Must run before addData, which receives the alllist just rebuilt from
						// this response.
						addchecked(response.wsTree4.list);
						mAdapter.addData(response.wsTree4.list, alllist);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
				// Shows a fixed timeout message, whatever the response says.
				Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Collects, for each top-level group, the ids of all checked third-level items.
	 */
	protected void addchecked(
			List<WsObject.WsRegistrationHealthArchivesOne> healthArchivesOne) {
		// A fresh list on each call holds one entry per group, even an empty one, so its indexes
		// line up with the groups; for example, two groups whose first has checked ids 3 and 7
		// give [[3, 7], []].
		alllist = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < healthArchivesOne.size(); i++) {
			ArrayList<Integer> listI = new ArrayList<Integer>();
			WsObject.WsRegistrationHealthArchivesOne first = healthArchivesOne.get(i);
			for (int j = 0; j < first.first.size(); j++) {
				WsObject.WsRegistrationHealthArchivesOneTwo second = first.first.get(j);
				for (int k = 0; k < second.second.size(); k++) {
					WsObject.WsRegistrationHealthArchivesOneThree third = second.second
							.get(k);
					if (third.checked) {
						listI.add(third.id);

					}
				}
			}
			alllist.add(listI);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume fetches the archive again whenever the screen comes back into
		// view.
		loadData();
	}

	@Override
	protected void leftBtnClicked() {
		// The left title-bar button closes the screen.
		finish();

	}

	@Override
	protected void rightBtnClicked() {

	}
}
