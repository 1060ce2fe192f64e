/*
 * Installs the shared header behaviour for every screen built on it. Each of the three
 * setContentView overloads first lets Activity install the layout and then runs initHead, so the
 * button lookup always searches the new content. A later call to setContentView binds the buttons
 * again in the new layout.
 */
package com.vellanex.Ucare;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for screens with the shared header bar: once the content view is set, back_button calls
 * leftBtnClicked and btn_right calls rightBtnClicked. Either view may be absent from the layout.
 */
public abstract class BaseActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// This must come after super.setContentView, because before it findViewById has no content
		// to search and would miss both buttons.
		initHead();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initHead();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initHead();
	}

	private void initHead() {
		View left = findViewById(R.id.back_button);
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leftBtnClicked();
				}
			});
		}
		View right = findViewById(R.id.btn_right);
		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightBtnClicked();
				}
			});
		}
	}

	protected abstract void leftBtnClicked();

	protected abstract void rightBtnClicked();
}
