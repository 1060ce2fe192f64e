package com.vellanex.Ucare.Hint;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

public class HitContentView extends ScrollView {
	private TextView mTitle;
	private TextView mDetail;
	public HitContentView(Context context) {
		super(context);
	}
	public HitContentView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDetail = (TextView) findViewById(R.id.details);
	}
	public void setDetailData(WsObject.WsHealthTip mHint){
		mDetail.setText(mHint.content);
		String m1 = "<font color=#099f6d><big><b>";
		String n1 = mHint.title;
		String m2= "</b></big></font>";
		String y1 = m1 + n1 + ":" +m2;
		String y2 = "<font color=#575757>" + mHint.content + "</font>";
		mDetail.setText(Html.fromHtml(y1+y2));
	}
}
