/*
 * Overlays several stored ECG recordings in one view on a shared red grid, each trace
 * right-aligned and labelled with its name near the bottom right. The constructor adds the view to
 * the given LinearLayout. setValues then parses each HealthObj's comma-separated samples, derives
 * one vertical range common to all of them, and re-adds the view with a width that fits the
 * longest trace. onDraw reads the parsed arrays from valuesObjList, where each map pairs the
 * samples under "value" with the source object under "data".
 */
package com.vellanex.Ucare.Chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellanex.Ucare.Data.HealthObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Draws stored ECG traces right-aligned in one view, the colours taken in turn. The view widens
 * inside its parent LinearLayout when a trace is longer than the parent's width.
 */
public class MLineEcgCharView extends View {
	final String TAG="MLineEcgCharView";
	final float  mflInvalid=1000;
	private float mHeightMax=2.5f;
	private float mHeightMin=-2.5f;
	/**
	 * Seconds of signal that fit in myParentWidth; this sets both the sample spacing and the grid
	 * columns.
	 */
	private float mTimeMax=2.0f;
	private float mSecond=25.0f;//grid columns per second
	/**
	 * Value step between horizontal grid lines.
	 */
	private float mHdiv=0.1f;
	
	
	private Paint mLinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLine2Paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLineValuePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBgPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<float[]> bufferList =new ArrayList<float[]>();
	LinearLayout  myParentLayout=null;
	int           myParentWidth=0;
	int           myParentHeight=0;
	/**
	 * One map per HealthObj with a non-null strValue, in list order; the index also picks each
	 * trace's colour and label row.
	 */
	List<HashMap<String,Object>> valuesObjList =null;
	
	
	public  MLineEcgCharView(Context context,LinearLayout parentLayout,int nWidth,int nHeight)
	{
		
		super(context);
		bufferList =new ArrayList<float[]>();
		valuesObjList = null;
		myParentLayout=null;
		myParentWidth=0;
		myParentHeight=0;
		
		
		myParentLayout=parentLayout;
		myParentWidth=nWidth;
		myParentHeight=nHeight;
		init();
		// The view is already in the parent, at the given size, when the constructor returns.
		parentLayout.addView(this, new ViewGroup.LayoutParams(nWidth,nHeight));
	}
	public void removeFromParent()
	{
		myParentLayout.removeView(this);
	}
	private void init()
	{
		
		mBgPaint.setColor(Color.WHITE);
		
		mLinePaint.setColor(Color.RED);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Style.STROKE);
		mLinePaint.setStrokeWidth(1);
		
		mLine2Paint.setColor(Color.RED);
		mLine2Paint.setAntiAlias(true);
		mLine2Paint.setStyle(Style.STROKE);
		mLine2Paint.setStrokeWidth(2);
		
		mLineValuePaint.setColor(Color.BLACK);
		mLineValuePaint.setAntiAlias(true);
		mLineValuePaint.setStyle(Style.STROKE);
		mLineValuePaint.setStrokeWidth(3);
		
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(20);
	}
	
	public void setHDiv(float hd)
	{
		mHdiv=hd;
	}
	public void setTimeDurtion(float timeMax)
	{
		mTimeMax=timeMax;
	}
	public boolean compareObj(List<HealthObj> oObj)
	{
		// List.equals compares element by element, so a different list holding equal objects also
		// matches.
		if(null!=lValues  && oObj.equals(lValues))
		{
			return  true;
		}
		return false;

	}
	private List<HealthObj>  lValues=null;
	public void setValues(List<HealthObj> lValues)
	{
		this. lValues=lValues;
		if(null==valuesObjList)
		{
			valuesObjList=new ArrayList<HashMap<String,Object>>();
		}
		else
		{
			valuesObjList.clear();
		}
		// Single-element arrays let parseEcg update the running extremes; both start at 0, so the
		// range always includes 0.
		float flMax[]={0};
		float flMin[]={0};
		int   countmax=0;
		for(int n=0;n<lValues.size();n++)
		{ 
			HealthObj healthObj=lValues.get(n);
		 
			if(null==healthObj.strValue)
			{
				continue;
			}
			HashMap<String,Object> hashmap=new HashMap<String, Object>();
			 float  flV[]=parseEcg(healthObj.strValue,flMax,flMin);
			 countmax=Math.max(countmax, null==flV?0:flV.length);
			hashmap.put("value", flV);
			hashmap.put("data", healthObj);
			valuesObjList.add(hashmap);
		}
		
		// A margin of 0.2 on each side keeps the peaks off the edges.
		mHeightMax=flMax[0]+0.2f;
		mHeightMin=flMin[0]-0.2f;
		//widen the view when the longest trace doesn't fit the parent
		float  w=countmax*0.0125f*myParentWidth/mTimeMax;
		// Removing and re-adding the view applies the new LayoutParams; afterwards the view is the
		// parent's last child.
		myParentLayout.removeView(this);
		if(w>myParentWidth)
		{
			myParentLayout.addView(this, new ViewGroup.LayoutParams((int)w, myParentHeight));
		}
		else
		{
			myParentLayout.addView(this, new ViewGroup.LayoutParams(myParentWidth,myParentHeight));
		}
		
	}
	private   float [] parseEcg(String strEcg,float[]flMax,float[]flMin)
	{
		float   flValues[]=null;
		if(null==strEcg||0==strEcg.length())
		{
			return  flValues;
		}
		// split drops trailing empty strings, so a string made only of commas gives an empty array
		// and the method returns null.
		String  strValues[]=strEcg.split(",");
		if(null==strValues ||0==strValues.length)
		{
			return flValues;
		}
		flValues=new float[strValues.length];
		for(int n=0;n<strValues.length;n++)
		{
			// A token that isn't a number makes Float.parseFloat throw NumberFormatException, and
			// setValues does not catch it.
			flValues[n]=Float.parseFloat(strValues[n]);
			if(mflInvalid==flValues[n])
			{
				continue;//invalid samples are not drawn, so they don't set the range
			}
			flMax[0]=Math.max(flMax[0], flValues[n]);
			flMin[0]=Math.min(flMin[0], flValues[n]);
		}
		return  flValues;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		 RectF   rect=new RectF(0, 0, this.getWidth(), this.getHeight());
		 canvas.drawRect(rect, mBgPaint);
		drawBg(canvas);
		// Three colours, reused in turn from the fourth trace on.
		int  color[]={Color.BLACK,Color.BLUE,Color.GREEN};
		if(null==valuesObjList|| 0==valuesObjList.size())
		{
			return;
		}
		for(int n=0;n<valuesObjList.size();n++)
		{
			mLineValuePaint.setColor(color[n%color.length]);
			// This 0.0125 must match the per-sample factor setValues used for the width, or the
			// traces won't line up with the widened view.
			drawValue(canvas,0.0125f,(float [])valuesObjList.get(n).get("value"),mLineValuePaint);
		}
	
		int y;
		int  location[]=new int[2];//screen offset, keeps the labels at the parent's right edge
		 this.getLocationOnScreen(location);
		 for(int n=0;n<valuesObjList.size();n++)
			{
				mTextPaint.setColor(color[n%color.length]);
				HealthObj healthObj=(HealthObj)valuesObjList.get(n).get("data");
				Rect   rect1=new Rect();
				mTextPaint.getTextBounds(healthObj.strName, 0, healthObj.strName.length(), rect1);
				// Each row's height is this label's text height plus 15, so the labels stack
				// upward from the bottom in list order.
				y=rect1.bottom-rect1.top+15;
				int x=0-location[0]+(myParentWidth-(rect1.right-rect1.left));
				canvas.drawText(healthObj.strName, x, myParentHeight-n*y-5, mTextPaint);	
			}
	}

	
	public void drawValue(Canvas canvas,float valueDuration,float []fValues,Paint  linePaitn)
	{
		
		if(null==fValues)
		{
			return  ;
		}
		int height=this.getHeight();
		int width=this.getWidth();
		
		float  range=mHeightMax-mHeightMin;
		float flGridY=height/range;
		
		//traces are right-aligned to the view's width
		float  gridWidth=valueDuration*(myParentWidth/mTimeMax);
		// Starting gridWidth × length left of the right edge makes the last drawn segment end
		// exactly at width.
		float flPrex=gridWidth*fValues.length;
		float flPrey=0;
		boolean  isHasPre=false;
		float y;
		for(int n=0;n<fValues.length;n++)
		{
			if(mflInvalid!=fValues[n])
			{
				y=(flGridY*(mHeightMax-fValues[n]));
				if(isHasPre)
				{
					canvas.drawLine(width-flPrex, flPrey, width-flPrex+gridWidth, y, linePaitn);
				}
				else
				{
					canvas.drawPoint(width-flPrex, y, linePaitn);
				}
				isHasPre=true;
				// x advances only for valid samples, so slots holding mflInvalid are closed up
				// rather than left as gaps.
				flPrex-=gridWidth;
				flPrey=y;
			}
		}
	 
	}
	public void drawBg(Canvas canvas)
	{
		int height=this.getHeight();
		int width=this.getWidth();
		
		
		// Before setValues runs, the range of 5 with mHdiv 0.1 gives 50 horizontal lines.
		int count=(int) ((mHeightMax-mHeightMin)/mHdiv);
		float  flGridY=height/(float)count;
		
		int n=0;
		for( n=0;n<count;n++)
		{
			
			if(0==n%5)
			{
				canvas.drawLine(0, flGridY*n, width, flGridY*n, mLine2Paint);
			}
			else
			{
				canvas.drawLine(0, flGridY*n, width, flGridY*n, mLinePaint);
			}
		}
		
		// A closing line is always drawn at the bottom edge, thick when count is a multiple of 5
		// and thin otherwise.
		if(0==n%5)
		{
			canvas.drawLine(0, flGridY*n, width, flGridY*n, mLine2Paint);
		}
		else
		{
			canvas.drawLine(0, flGridY*n, width, flGridY*n, mLinePaint);
		}
	
		// Columns are spaced by the parent's width, not the view's, so a widened view keeps the
		// same time per column: 1000 / (2 × 25) = 20 px.
		float  flGridX=myParentWidth /(mTimeMax*mSecond);
		
		count=(int) (width/flGridX);
		for(n=0;n<count;n++)
		{
			
			if(0==n%5)
			{
				canvas.drawLine(flGridX*n, 0, flGridX*n, height, mLine2Paint);
			}
			else
			{
				canvas.drawLine(flGridX*n, 0, flGridX*n, height, mLinePaint);
			}
		}
	
		// One more column at count × flGridX closes the grid.
		if(0==n%5)
		{
			canvas.drawLine(flGridX*n, 0, flGridX*n, height, mLine2Paint);
		}
		else
		{
			canvas.drawLine(flGridX*n, 0, flGridX*n, height, mLinePaint);
		}
	
	}
	
}
