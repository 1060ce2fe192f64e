/*
 * Draws one ECG trace over a red grid and, when the heart rate is nonzero, prints it in the
 * top-left corner. setParamterValue sets the vertical range and the pixels-per-sample scale.
 * setValue1 scrolls new samples into a 1000-slot window, while setValue(float[]) replaces the
 * window outright. onDraw paints the background, grid and trace from this state, and slots holding
 * mflInvalid stay undrawn.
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

public class HC201BEcgView extends View {
	/**
	 * Sentinel for an empty slot; although it is an int, it still compares equal to the float 1000
	 * in drawValue.
	 */
	final int  mflInvalid=1000;
	private float mHeightMax=2;
	private float mHeightMin=-1.1f;
	private float mTimeMax=4;
	private float mSecond=25;//grid columns per second
	private float mTimeGrid=0;
	private float mVuleDuration=0;
	private float[] mValue=null;
	private float   mHearRate=0.0f;
	
	private Paint mLinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLine2Paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLineValuePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBgPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	public HC201BEcgView(Context context) {
		super(context);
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
		mTextPaint.setTextSize(26);
	
	}
	
	public void setParamterValue(float nMax,float nMin,float flValueDurtaion,int  widthPixels)
	{
		mHeightMax=nMax;
		mHeightMin=nMin;
		mVuleDuration=flValueDurtaion;
		// Pixels per sample: width 1000, mTimeMax 4 and duration 0.004 give 250 px/s × 0.004 = 1
		// px.
		mTimeGrid=mVuleDuration*(widthPixels/mTimeMax);
	}
	public int  setValue(float flValue[])
	{
		// The caller's array itself becomes the window, so its length sets how many slots are
		// drawn.
		mValue=flValue;
		return (int) (mTimeGrid*flValue.length);
	}
    
	/**
	 * Clears the trace and hides the heart-rate label, which drawValue shows only while mHearRate
	 * is not 0.
	 */
	public void initParamter()
	{
		mHearRate	   = 0.0f;
		mValue		   = new float[1000];
		for(int n=0;n<mValue.length;n++)
		{
			mValue[n]=mflInvalid;
		}	
	}

	public void setHearRate(float hearRate) {
		mHearRate = hearRate;
	}
     
	public void setValue1(float values[]) {
		// Null or empty input leaves the window unchanged; values must be no longer than mValue,
		// or arraycopy throws.
		if(null==values||0==values.length)
		{
			return;
		}
		// Without a prior initParamter or setValue call, the window is created here with 1000
		// empty slots.
		if(null==mValue)
		{
			mValue=new float [1000];
			for(int n=0;n<mValue.length;n++)
			{
				mValue[n]=mflInvalid;
			}
		}
		//scroll the old values left and append the new ones
		System.arraycopy(mValue, values.length, mValue, 0,
				mValue.length - values.length);
		System.arraycopy(values, 0, mValue, mValue.length - values.length,
				values.length);
		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		 RectF   rect=new RectF(0, 0, this.getWidth(), this.getHeight());
		 canvas.drawRect(rect, mBgPaint);
		drawBg(canvas);
		drawValue(canvas);
		
		
	}

	

	public void drawValue(Canvas canvas)
	{
		
		if(null==mValue)
		{
			return  ;
		}
		
		
		int height=this.getHeight();
		float  range=mHeightMax-mHeightMin;
		float flGridY=height/range;
		
		
		float flPrex=0;
		float flPrey=0;
		
		boolean  isHasPre=false;
		float y;
		for(int n=0;n<mValue.length;n++)
		{
			if(mflInvalid!=mValue[n])
			{
				y=(flGridY*(mHeightMax-mValue[n]));
				if(isHasPre)
				{
					canvas.drawLine(flPrex, flPrey, mTimeGrid*n, y, mLineValuePaint);
				}
				else
				{
					canvas.drawPoint(mTimeGrid*n, y, mLineValuePaint);
				}
				isHasPre=true;
				flPrex=(n*mTimeGrid);
				flPrey=y;
			}
		}
		
		// A heart rate of 0 means no reading, so no label is drawn.
		if(0.0f!=mHearRate)
		{
			Rect   rect=new Rect();
			String  strH="心率:"+mHearRate;
			// Only the first character is measured; its height plus 5 puts the baseline just below
			// the top edge.
			mTextPaint.getTextBounds(strH, 0, 1, rect);
			canvas.drawText(strH, 5, rect.bottom-rect.top+5, mTextPaint);
		}
	}
	public void drawBg(Canvas canvas)
	{
		int height=this.getHeight();
		int width=this.getWidth();
		
		
		// One horizontal line per 0.1 of value, e.g. a range of 2 gives 20 lines, with every fifth
		// one thick.
		int count=(int) ((mHeightMax-mHeightMin)/0.1f);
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
		// A closing line at the bottom appears only when count is a multiple of 5.
		if(0==n%5)
		{
			canvas.drawLine(0, flGridY*n, width, flGridY*n, mLine2Paint);
		}
	
	
		// Column spacing is pixels per second divided by mSecond, e.g. 250 px/s / 25 = 10 px.
		float  flGridX=(1.0f/mSecond)*(mTimeGrid/mVuleDuration);
		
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
	
	}
}
