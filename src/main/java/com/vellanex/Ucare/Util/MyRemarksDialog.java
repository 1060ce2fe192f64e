/*
 * The same two-mode confirmation dialog as MyDialog, with different labels. In input mode the
 * title and the field hint are both set to the remarks string. The cancel button shows the
 * consult_pass string in both modes. The listener is notified before each button dismisses the
 * dialog.
 */
package com.vellanex.Ucare.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.R;

public class MyRemarksDialog extends Dialog {

	private EditText editText;
	private Context context;
	private Button btnCancel, btn_ok;

	/**
	 * True selects input mode; the one-argument constructor leaves it false and text null.
	 */
	private boolean bIsVEdit;

	private boolean bIsOk;

	private TextView textView;
	private TextView id_text_view;
	private EditText id_edit_text;

	private String text;

	public interface OnListener {
		void onOk(String text);

		void onCancel();
	}

	private OnListener mOnListener = null;

	public MyRemarksDialog(Context context) {
		super(context);
		this.context = context;
		bIsOk = false;
	}

	public MyRemarksDialog(Context context, int theme, boolean bIsVEdit,
			String text, OnListener ls) {

		super(context, theme);
		this.mOnListener = ls;
		this.context = context;
		this.bIsVEdit = bIsVEdit;
		bIsOk = false;
		this.text = text;
	}

	/**
	 * The field's text; editText is assigned once onCreate has run.
	 */
	public String getContent() {
		return editText.getText().toString();
	}

	public boolean sOk() {

		return bIsOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog);

		// Both modes share the view ids of R.layout.dialog; only content, hint and visibility
		// change.
		if (bIsVEdit) {
			id_text_view = (TextView) findViewById(R.id.id_text_view);
			id_text_view.setText(R.string.remarks);
			id_text_view.setVisibility(View.VISIBLE);

			// editText aliases id_edit_text, so getContent returns what the user typed.
			editText = id_edit_text = (EditText) findViewById(R.id.id_edit_text);
			id_edit_text.setHint(R.string.remarks);
			id_edit_text.setVisibility(View.VISIBLE);

		} else {
			textView = (TextView) findViewById(R.id.id_text_view);
			textView.setText(text);
			textView.setGravity(Gravity.CENTER);
			textView.setVisibility(View.VISIBLE);
			// editText stays bound while hidden, so getContent still has a field to read in
			// message mode.
			editText = (EditText) findViewById(R.id.id_edit_text);
			editText.setVisibility(View.GONE);
		}
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnListener != null) {
					if (bIsVEdit) {
						// Empty input shows a prompt and skips onOk, but dismiss below still
						// closes the dialog.
						if (id_edit_text.getText() == null
								|| id_edit_text.getText().toString() == null
								|| id_edit_text.getText().toString().length() <= 0) {
							Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT)
									.show();
						} else {
							mOnListener.onOk(id_edit_text.getText().toString());
						}
					} else {
						// Message mode has no input, so onOk receives null.
						mOnListener.onOk(null);
					}
				}
				dismiss();
			}
		});
		// The cancel label is replaced in both modes, not only for remarks input.
		btnCancel.setText(R.string.consult_pass);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnListener != null) {
					mOnListener.onCancel();
				}

				dismiss();
			}
		});

	}
}
