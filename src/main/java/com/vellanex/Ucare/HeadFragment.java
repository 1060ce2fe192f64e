package com.vellanex.Ucare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Base for fragments with a shared header bar. The layout from inflateView must contain
 * back_button, btn_right and center_text, or initHead throws on a null view.
 */
public abstract class HeadFragment extends Fragment implements View.OnClickListener {

	protected Button mBtnLeft;
	protected Button mBtnRight;
	protected TextView mCenterText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflateView(inflater);

		initHead(view);

		return view;
	}

	private void initHead(View view) {

		mBtnLeft = (Button) view.findViewById(R.id.back_button);
		mBtnRight = (Button) view.findViewById(R.id.btn_right);
		mCenterText = (TextView) view.findViewById(R.id.center_text);

		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
	}

	/**
	 * Called once per onCreateView. Header views are looked up in the returned view.
	 */
	protected abstract View inflateView(LayoutInflater inflater);

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_button:
			leftBtnClicked();
			break;
		case R.id.btn_right:
			rightBtnClicked();
			break;
		}
	}

	protected abstract void leftBtnClicked();

	protected abstract void rightBtnClicked();
}
