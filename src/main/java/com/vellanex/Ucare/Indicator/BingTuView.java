/*
 * Builds a pie-chart page showing how many readings fell into normal, warning and alarm status for
 * one measurement name, together with a legend giving each status's percentage. The constructor
 * inflates the layout and fills every part at once, and getView then hands out that inflated view
 * for the caller to embed. When the three counts sum to zero, a no-data message replaces the chart
 * and the legend shows 0 for every status.
 */
package com.vellanex.Ucare.Indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.Ucare.R;

import java.util.ArrayList;

import org.achartengine.GraphicalView;

public class BingTuView {
	final String TAG = "BingTuView";
	private TextView mtextView = null;
	private LinearLayout bingtuLinearLayout = null;
	GraphicalView chartView = null;
	private View mview = null;
	private Context mContext = null;
	
	private TextView mtulitextView1 = null;
	private TextView mtulitextView2 = null;
	private TextView mtulitextView3 = null;
	static int viewid = 0;
	
	public BingTuView(Context context, String strName , int nNormal, int nWarning, int nAlarm)
	{
		mContext = context;
		LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mview = mLayoutInflater.inflate(R.layout.viewpager_item_bingtu,null);
		mtextView = (TextView) mview.findViewById(R.id.textView);
		String strTitle = String.format(context.getResources()
				.getString(R.string.bingtu_title), strName);
		mtextView.setText(strTitle);
		bingtuLinearLayout = (LinearLayout) mview.findViewById(R.id.bingtuLinearLayout);
		TextView textViewNoData = (TextView) mview.findViewById(R.id.textViewNoData);
		// Only nonzero counts become slices, so the values and colors lists stay index-aligned and
		// a status with no readings gets no empty slice; for example counts 5, 0, 2 give two
		// slices.
		if(0 < nNormal + nWarning + nAlarm)
		{
			bingtuLinearLayout.setVisibility(View.VISIBLE);
			textViewNoData.setVisibility(View.GONE);
			ArrayList<Double> values= new ArrayList<Double>();
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<Integer> colors = new ArrayList<Integer>();
			if(0 != nNormal)
			{
				values.add((double)nNormal);
				titles.add(context.getResources().getString(R.string.status_normal_str));
				colors.add(context.getResources().getColor(R.color.normal_bingtu));
			}
			if(0 != nWarning)
			{
				values.add((double)nWarning);
				titles.add(context.getResources().getString(R.string.status_warning_str));
				colors.add(context.getResources().getColor(R.color.warning_bingtu));
			}
			if(0 != nAlarm)
			{
				values.add((double)nAlarm);
				titles.add(context.getResources().getString(R.string.status_alarm_str));
				colors.add(context.getResources().getColor(R.color.alarm_bingtu));
			}
			
			// Copies the lists into the primitive arrays that MyPieChartView.setValues takes; all
			// three lists have the same length, so one index fills them together.
			double tempvalues[] = new double[values.size()];
			String temptitles[] = new String[titles.size()];
			int tempcolors[] = new int[colors.size()];

			for(int nIndex = 0; nIndex < tempvalues.length; nIndex ++)
			{
				tempvalues[nIndex] = values.get(nIndex);
				temptitles[nIndex] = titles.get(nIndex);
				tempcolors[nIndex] = colors.get(nIndex);
			}
				
			 MyPieChartView chartView =  new MyPieChartView(context);
			 chartView.setValues(tempcolors,  tempvalues);
			 bingtuLinearLayout.addView(chartView);
			 
			 // Percentages are truncated and alarm takes the remainder, so the three always add up
			 // to 100; for example counts 1, 1, 1 give 33, 33 and 34.
			 int rate1 = (int) ((100.0f * nNormal / (nNormal+nWarning+nAlarm)));
			 int rate2 = (int) ((100.0f * nWarning / (nNormal+nWarning+nAlarm)));
			 int rate3 = 100 - rate1 - rate2;
			 
			 // The status strings serve here as format patterns with the percentage as argument,
			 // while the same strings are also collected as slice titles above.
			 String strRate1 = String.format(context.getResources()
						.getString(R.string.status_normal_str), rate1);
			 
			 String strRate2 = String.format(context.getResources()
						.getString(R.string.status_warning_str), rate2);
			 
			 String strRate3 = String.format(context.getResources()
						.getString(R.string.status_alarm_str), rate3);

			 mtulitextView1 = (TextView) mview.findViewById(R.id.tulitextView1);
			 mtulitextView1.setText(strRate1);
			 mtulitextView2 = (TextView) mview.findViewById(R.id.tulitextView2);
			 mtulitextView2.setText(strRate2);
			 mtulitextView3 = (TextView) mview.findViewById(R.id.tulitextView3);
			 mtulitextView3.setText(strRate3);
		}
		else
		{
			textViewNoData.setVisibility(View.VISIBLE);
			bingtuLinearLayout.setVisibility(View.GONE);
			
			 // With no readings the legend is still filled, showing 0 for each of the three
			 // statuses.
			 int rate1 = 0;
			 int rate2 = 0;
			 int rate3 = 0;
			 
			 String strRate1 = String.format(context.getResources()
						.getString(R.string.status_normal_str), rate1);
			 
			 String strRate2 = String.format(context.getResources()
						.getString(R.string.status_warning_str), rate2);
			 
			 String strRate3 = String.format(context.getResources()
						.getString(R.string.status_alarm_str), rate3);

			 mtulitextView1 = (TextView) mview.findViewById(R.id.tulitextView1);
			 mtulitextView1.setText(strRate1);
			 mtulitextView2 = (TextView) mview.findViewById(R.id.tulitextView2);
			 mtulitextView2.setText(strRate2);
			 mtulitextView3 = (TextView) mview.findViewById(R.id.tulitextView3);
			 mtulitextView3.setText(strRate3);
		}
		

	}

	/**
	 * Returns the same view on every call; it was inflated with no parent, so the caller must add
	 * it to a container.
	 */
	public View getView()
	{
		return mview;
	}
 
}
