/*
 * Static helpers that build bare Android widgets for a given Context. Text is set only when it is
 * non-empty, and a background is set only when the id is non-zero.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ViewFactory {
	/**
	 * A resId of 0 leaves the layout with no background.
	 */
	public static LinearLayout buildBlock(Context context, int resId){
		LinearLayout layout = new  LinearLayout(context);
		if(resId != 0){
			layout.setBackgroundResource(resId);
		}
		return layout;
	}
	public static TextView buildTextView(Context context, String text){
		TextView textview = new TextView(context);
        // TextUtils.isEmpty is true for null as well as "", so both leave the view without text.
        if(!TextUtils.isEmpty(text)){
        	textview.setText(text);
        }
		return textview;
	}
	
	public static RadioGroup buildRadioGroup(Context context){
		return new RadioGroup(context);
	}
	
	public static RadioButton buildRadioButton(Context context, String text){
		RadioButton radioButton = new RadioButton(context);
        if(!TextUtils.isEmpty(text)){
        	radioButton.setText(text);
        }
        return radioButton;
	}
	
	public static CheckBox buildCheckBox(Context context, String text){
		CheckBox checkBox = new CheckBox(context);
        if(!TextUtils.isEmpty(text)){
        	checkBox.setText(text);
        }
        return checkBox;
	}
	
	public static EditText buildEditText(Context context){
		return new EditText(context);
	}

}
