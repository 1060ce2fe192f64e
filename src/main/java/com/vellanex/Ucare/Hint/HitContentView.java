/*
 * A ScrollView whose details TextView shows a tip as a single HTML-styled block: the title in
 * bold, enlarged and colored, then a colon, then the content in a second color.
 */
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
		// The child is looked up only after inflation, so setDetailData called earlier would find
		// mDetail null.
		mDetail = (TextView) findViewById(R.id.details);
	}
	public void setDetailData(WsObject.WsHealthTip tip){
		mDetail.setText(tip.content);
		String titleStart = "<font color=#099f6d><big><b>";
		String titleEnd= "</b></big></font>";
		String titleHtml = titleStart + tip.title + ":" +titleEnd;
		String contentHtml = "<font color=#575757>" + tip.content + "</font>";
		// Html.fromHtml parses the combined markup, and this text replaces the plain content set
		// just above.
		mDetail.setText(Html.fromHtml(titleHtml+contentHtml));
	}
}
