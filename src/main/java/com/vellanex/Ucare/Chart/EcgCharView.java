/*
 * Draws a scrolling ECG trace over a red grid on a white background. Callers set the scale with
 * setParamterValue, then either hand a whole sample array to setValue(float[]) or queue samples
 * through setValue(float[], int), which splits them into chunks. The timer built by the
 * two-argument constructor takes one chunk per tick and shifts it into the fixed window mValue,
 * which onDraw renders. Window slots holding the sentinel mflInvalid have no sample and are left
 * undrawn.
 */
package com.vellanex.Ucare.Chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DrawAllocation")
public class EcgCharView extends View {
	final String TAG="EcgCharView";
	/**
	 * Sentinel for an empty sample slot; drawValue skips any entry equal to it, so a real sample
	 * must never take this value.
	 */
	final float  mflInvalid=1000;
	private float mHeightMax=20;
	private float mHeightMin=0;
	/**
	 * Seconds of signal across widthPixels; together with mVuleDuration it fixes the window length
	 * and the pixel scale.
	 */
	private float mTimeMax=4;
	private float mSecond=25;//grid columns per second
	/**
	 * Pixels per sample, set only by setParamterValue and 0 until then.
	 */
	private float mTimeGrid=0;
	/**
	 * Time per sample, in the same unit as mTimeMax.
	 */
	private float mVuleDuration=0;
	private float[] mValue=null;
	private int 	mHearRate=0;
	private Paint mLinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLine2Paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLineValuePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBgPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * FIFO of sample chunks waiting to be scrolled into mValue, oldest first.
	 */
	private List<float[]> bufferList;
	private Timer nTimer=null;
	
	/**
	 * Samples queued by setValue(float[], int) are scrolled in by a timer, one chunk per tick. The
	 * queue is synchronized, as the device thread adds while the timer takes; the timer stops when
	 * the view leaves its destroyed screen.
	 */
	public  EcgCharView(Context context,int nThreadm)
	{
		
		super(context);
		Init();
		bufferList		= Collections.synchronizedList(new ArrayList<float[]>());
		
		nTimer			=	new Timer();
		TimerTask				nTimerTask		=new TimerTask() {
			
			@Override
			public void run() {
				
				if(null!=bufferList &&bufferList.size()>=1)
				{
					//take the oldest buffered chunk and scroll it in
					float flVa[]=bufferList.get(0);
					bufferList.remove(0);
					setValue(flVa, flVa.length,mHearRate);
					// postInvalidate rather than invalidate, because this runs on the timer thread
					// and not on the UI thread.
					postInvalidate();
				}
			}
		};
		// First tick after 600 ms, then one every 210 ms, so one chunk enters the window per 210
		// ms however fast data is queued.
		nTimer.schedule(nTimerTask, 600,210);
		
	}
	public EcgCharView(Context context) {
		super(context);
		Init();
		// No timer is created here, and the list is a plain, unsynchronized ArrayList.
		bufferList		= new ArrayList<float[]>();

	}
	private void Init()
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
		mTextPaint.setTextSize(26);
	}
	
	public void setParamterValue(float nMax,float nMin,float flValueDurtaion,int  widthPixels)
	{
		mHeightMax=nMax;
		mHeightMin=nMin;
		mVuleDuration=flValueDurtaion;
		// widthPixels/mTimeMax is pixels per second; times the sample duration it gives pixels per
		// sample. For width 1000, mTimeMax 4 and duration 0.004: 250 px/s × 0.004 = 1 px.
		mTimeGrid=mVuleDuration*(widthPixels/mTimeMax);
	}
	public float getTimeGrid()
	{
		return mTimeGrid;
	}
	/**
	 * Resets the window to ncount empty slots, so no trace shows until new samples arrive.
	 */
	public void setValueCount(int ncount)
	{
		mValue=new float[ncount];
		for(int n=0;n<mValue.length;n++)
		{
			mValue[n]=mflInvalid;
		}
	}
	public int  setValue(float flValue[])
	{
		mValue=flValue;
		// Returns the pixel width the array spans, e.g. 500 samples at 1 px per sample give 500.
		return (int) (mTimeGrid*flValue.length);
	}
	public void setValue(float flValue[],int heartRate)
	{
		  
		mHearRate=heartRate;
		int  nNumIn500M =20;//samples per buffered chunk
		Log.e("EcgCharView", "setvalu "+flValue.length);
        // For 50 samples: count 2, remainder 10, so chunk 0 holds samples 0 to 19 and chunk 1
        // holds samples 20 to 49, 30 in all.
        int count =flValue.length/nNumIn500M;
        int remainder = flValue.length%nNumIn500M;
        float[] fv;
        //the last chunk also takes the leftover samples
        for (int n = 0; n < count; n++) {
			if (n == count - 1 && remainder != 0) {
				fv = new float[remainder+nNumIn500M];
				System.arraycopy(flValue, n*nNumIn500M, fv, 0, fv.length);
				bufferList.add(fv);
			}else {
				fv =new float[nNumIn500M];
				System.arraycopy(flValue, n*nNumIn500M, fv, 0, fv.length);
				bufferList.add(fv);
			}
		}
	}

	
	private void setValue(float flValue[],int  nLen,int heartRate)
	{
		
		// Before layout the width is 0, and a chunk arriving then is dropped.
		if(0==this.getWidth()||null==flValue||nLen<0)
		{
			return;
		}
		if(null==mValue)
		{
			// The window is sized on first use to mTimeMax/mVuleDuration slots, e.g. 4 / 0.004 =
			// 1000, so a full window spans widthPixels at mTimeGrid per slot.
			int ncount=(int) (mTimeMax/mVuleDuration);
			mValue=new float [ncount];
			for(int n=0;n<mValue.length;n++)
			{
				mValue[n]=mflInvalid;
			}
		}
		
		if(nLen >mValue.length)
		{
			// A chunk longer than the window keeps only its last mValue.length samples.
			System.arraycopy(flValue, nLen-mValue.length, mValue, 0, mValue.length);
		}
		else
		{
			//scroll the old values left and append the new ones
			System.arraycopy(mValue, nLen, mValue, 0, mValue.length-nLen);
			System.arraycopy(flValue, 0, mValue, mValue.length-nLen, nLen);
			
		}
		mHearRate=heartRate;
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// a screen re-adding the view keeps the timer; a destroyed one releases it
		if(null!=nTimer && getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())
		{
			nTimer.cancel();
		}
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
		float  range=(mHeightMax-mHeightMin);
		// A value maps to y = height/range × (mHeightMax − value): with height 400, max 20 and min
		// 0, a value of 5 lands at 20 × 15 = 300 px, so mHeightMax is the top edge and mHeightMin
		// the bottom.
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
				// Valid samples on either side of a run of empty slots are joined by one straight
				// line; the first valid sample is drawn as a point.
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
		 
	}
	public void drawBg(Canvas canvas)
	{
		int height=this.getHeight();
		int width=this.getWidth();
		
		
		// One horizontal line per 0.1 of value: a range of 20 gives 200 lines height/200 px apart,
		// with every fifth one in the thicker paint.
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
		// A closing line at y = height is drawn only when count is a multiple of 5.
		if(0==n%5)
		{
			canvas.drawLine(0, flGridY*n, width, flGridY*n, mLine2Paint);
		}
	
	
		// Column width is pixels per second divided by mSecond: 250 px/s and mSecond 25 give 10
		// px. This needs setParamterValue first, because mVuleDuration starts at 0.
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
