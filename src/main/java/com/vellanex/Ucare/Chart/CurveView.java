/*
 * Draws a health-sign chart with a dashed value ruler on the left, time ticks along the bottom,
 * and either one polyline per series (type 1) or grouped bars (type 3). A caller first calls
 * setParamter to fix the time window, which aligns both ends to local midnights, builds the tick
 * list and returns the total pixel width for that window. setValue then stores the series and
 * derives each series' own min and max, plus the ruler range from the first series. onDraw
 * recomputes the plot margins from the text size, draws the ruler and then the data, mapping time
 * to x back from the right edge (mMaxTime) and value to y down from the top margin.
 */
package com.vellanex.Ucare.Chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CurveView extends View
{
    final String TAG = "CurveView";

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 用于各种数据点的显示

    private Paint mTextRulPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 用于显示坐标轴

    private Paint mLineRulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 用于标尺栏的显示和移动缩放的栏目

    private Paint mValuePoint = new Paint(Paint.ANTI_ALIAS_FLAG); // 用于粗线显示轨迹的点

    private Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 用于显示各种曲线的值

    private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 用于显示菜单下面的背景色

    /**
     * Top and bottom of the left ruler's labels. setParamter sets them from hmax and hmin, and
     * setValue replaces them with the first series' range plus 5% when it gets data.
     */
    private Double mMaxHeight = 200.0;

    private Double mMinHeight = 50.0;

    /**
     * Number of horizontal grid lines, top and bottom included; the ruler divides both the pixel
     * height and the value range into mHeightCount - 1 steps.
     */
    private int mHeightCount = 6;

    /**
     * Half the label text height plus 2, recomputed on each onDraw; it is both the top margin and
     * the baseline shift that centres labels on grid lines.
     */
    private int mHeightOffset = 0; // 高度偏移

    private float mHeightDataOffset = 0; // 高度少显示5%的误差

    /**
     * Pixels per millisecond on the time axis, set by setRuler; a time t is drawn at x =
     * getWidth() - mWidthGride * (mMaxTime - t).
     */
    private float mWidthGride = 0; // 宽度

    /**
     * Width in pixels of one bar in the type 3 chart; the gaps and offsets there are multiples of
     * it.
     */
    private float histogramGridw = 35; // 宽度

    /**
     * Pixel y of the plot area's top and bottom, both set by initParamter.
     */
    private int mMyTop = 0;

    private int mMyBottom = 0;

    /**
     * One array of readings per series; index n also picks the series colour and its entries in
     * mMaxHeights and mMinHeights.
     */
    private List<WsObject.WsHealthSignData[]> mhealthSignDatas = null;

    /**
     * Per-series value range from setValue; the two ends never match, because setValue widens
     * equal ends by 1.
     */
    private Double[] mMaxHeights;

    private Double[] mMinHeights;

    private String[] mListName = null;

    private long mMaxTime = 0; // 右边的最大时间

    private long mMinTime = 0; // 左边的最小时间

    private long mTimeOffestWidth = 0; // 时间差

    /**
     * 1 draws curves, 3 draws bars and hides the time ticks, and any other value draws only the
     * ruler.
     */
    private int mType = 0; // 类型

    /**
     * Tick dates stepping back from mMaxTime, newest first; drawRuler draws all of them but the
     * last.
     */
    private List<Date> mBottomDateList = new ArrayList<Date>(); // 记录底栏缩放时间

    private Context mContext = null;

    public CurveView(Context context)
    {
        super(context);

        mContext = context;

        mBgPaint.setColor(context.getResources().getColor(R.color.project_bg));

        mTextPaint.setColor(context.getResources().getColor(R.color.color_white));
        mTextPaint.setTextSize(30);

        mTextRulPaint.setColor(context.getResources().getColor(R.color.color_white));
        mTextRulPaint.setTextSize(30);

        mLineRulerPaint.setColor(context.getResources().getColor(R.color.line_color_1));
        mLineRulerPaint.setStrokeWidth(1);// 画笔宽度
        mLineRulerPaint.setAntiAlias(true);// 去锯齿
        mLineRulerPaint.setStyle(Paint.Style.STROKE);// 空心笔
        // Dashes of 10 px on and 10 px off with phase 1; every ruler and tick line is dashed
        // through this paint.
        PathEffect effects = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1);
        mLineRulerPaint.setPathEffect(effects);

        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setStrokeWidth(5);
        mValuePoint.setColor(Color.WHITE);
        mhealthSignDatas = null;
    }

    // 按级别生成底栏的时间刻度，返回整个时间段对应的宽度
    // 不足一年: 1=天, 2=半天, 3=4小时, 4=1小时
    // 一年以上: 1=15天, 2=10天, 3=5天, 4=1天
    private float setRuler(int nlevel)
    {
        // Whole days in the window, truncated. Because setParamter aligns both ends to midnights,
        // this is normally exact: mMinTime at one midnight and mMaxTime three midnights later
        // gives 3.
        int days = (int) ((mMaxTime - mMinTime) / (24 * 3600 * 1000f));

        Date date = new Date(mMaxTime);
        mBottomDateList.clear();
        Log.e(TAG, "days " + days);
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        // Pixels for one tick interval: a seventh of the visible window width, so about seven
        // intervals fit on screen. For example, a 1080-pixel frame gives 154.
        int timeGride = (int) ((outRect.right - outRect.left) / 7.0f);
        if (days < 365)
        {
            if (1 == nlevel)
            {
                // Ticks go backwards from mMaxTime one day at a time; with days = 3 the list holds
                // mMaxTime minus 1, 2 and 3 days.
                for (int n = 0; n < days; n++)
                {
                    long offset = (long) 24 * 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                // 154 pixels per day turned into a per-millisecond rate; the return is then 154 *
                // 3 = 462 pixels for a three-day window.
                mWidthGride = timeGride / (24 * 3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
            else if (2 == nlevel)
            {
                for (int n = 0; n < days * 2; n++)
                {
                    long offset = (long) 12 * 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                mWidthGride = timeGride / (12 * 3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
            else if (3 == nlevel)
            {
                for (int n = 0; n < days * 6; n++)
                {
                    long offset = (long) 4 * 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                mWidthGride = timeGride / (4 * 3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
            else if (4 == nlevel)
            {
                // One hourly tick per hour of the span, days*24 in all.
                for (int n = 0; n < days * 24; n++)
                {
                    long offset = (long) 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                mWidthGride = timeGride / (3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
        }
        else
        {
            if (1 == nlevel)
            {
                // From a year up, each level has a fixed tick count (24, 36, 48 or 365) that does
                // not depend on days, while the returned width still scales with the whole span.
                for (int n = 0; n < 24; n++)
                {
                    long offset = (long) 360 * 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                mWidthGride = timeGride / (360 * 3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
            else if (2 == nlevel)
            {
                for (int n = 0; n < 36; n++)
                {
                    long offset = (long) 240 * 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                mWidthGride = timeGride / (240 * 3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
            else if (3 == nlevel)
            {
                for (int n = 0; n < 48; n++)
                {
                    long offset = (long) 120 * 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                mWidthGride = timeGride / (120 * 3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
            else if (4 == nlevel)
            {
                for (int n = 0; n < 365; n++)
                {
                    long offset = (long) 24 * 3600 * 1000;
                    date = new Date(date.getTime() - offset);
                    mBottomDateList.add(date);
                }

                mWidthGride = timeGride / (24 * 3600 * 1000f);
                return mWidthGride * (mMaxTime - mMinTime);
            }
        }

        // A level outside 1 to 4 adds no ticks, keeps the old mWidthGride and returns 0.
        return 0;
    }

    /**
     * Sets the time window and value range, builds the ticks for nlevel, and returns the chart's
     * total width in pixels truncated to int.
     */
    public int setParamter(int nlevel, long maxTime, long minTime, long offset, Double hmax, Double hmin, int type)
    {
        Date date = new Date(maxTime);
        // Local midnight of maxTime's day, built from the deprecated Date fields in the default
        // time zone.
        Date todayDate = new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
        long offsetTime = maxTime - todayDate.getTime();
        // Adding the rest of the day to maxTime lands on the next midnight, even when maxTime is
        // itself a midnight. For example, 15:00 on one day moves to 00:00 of the following day.
        Date dazero = new Date(((long) 24 * 3600 * 1000) - offsetTime + maxTime);

        mMaxTime = dazero.getTime();
        date = new Date(minTime);
        todayDate = new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
        // The left edge rounds down to midnight of minTime's day. With minTime at 09:00 two days
        // before that 15:00, the window spans exactly 3 days.
        mMinTime = todayDate.getTime();
        mTimeOffestWidth = offset;
        mMaxHeight = hmax;
        mMinHeight = hmin;
        mType = type;

        return (int) setRuler(nlevel);
    }

    /**
     * The list must not be empty and each array needs at least one reading, because element 0
     * seeds each min and max and series 0 seeds the ruler. A null list clears the data, so onDraw
     * shows only the ruler.
     */
    public void setValue(List<WsObject.WsHealthSignData[]> healthSignDatas, String[] listName)
    {
        mhealthSignDatas = healthSignDatas;
        if (mhealthSignDatas == null)
            return;
        mhealthSignDatas = healthSignDatas;
        mListName = listName;
        mMaxHeights = new Double[mhealthSignDatas.size()];
        mMinHeights = new Double[mhealthSignDatas.size()];

        int countData = 0;
        for (int n = 0; n < mhealthSignDatas.size(); n++)
        {
            WsObject.WsHealthSignData[] highData = mhealthSignDatas.get(n);
            if (highData.length > countData)
                countData = highData.length;

            Double dMax = highData[0].value;
            Double dMin = highData[0].value;
            for (int h = 0; h < highData.length; h++)
            {
                if (dMax < highData[h].value)
                    dMax = highData[h].value;

                if (dMin > highData[h].value)
                    dMin = highData[h].value;
            }
            // A single reading or equal readings span nothing: widen by 1 each way so the scale
            // stays finite.
            if (dMax.doubleValue() == dMin.doubleValue())
            {
                dMax = dMax + 1;
                dMin = dMin - 1;
            }

            mMaxHeights[n] = dMax;
            mMinHeights[n] = dMin;
        }

        // 尺子开始的最大和最小值，上下各留5%
        mHeightDataOffset = (float) (mMaxHeights[0] - mMinHeights[0]) * 0.05f;
        // For example, series 0 running from 60 to 100 gives an offset of 2, so the ruler runs
        // from 102 down to 58.
        mMaxHeight = (mMaxHeights[0] + mHeightDataOffset);
        mMinHeight = (mMinHeights[0] - mHeightDataOffset);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 得到图的Size
        initParamter(canvas);
        // 画标尺
        drawRuler(canvas);
        // The ruler is drawn before these checks, so a chart with no data still shows its grid.
        if (mhealthSignDatas == null)
            return;
        if (mhealthSignDatas.size() == 0)
            return;
        // There are only three colours, indexed by series, so at most three series can be drawn.
        int[] colorList = new int[] { mContext.getResources().getColor(R.color.line_white), mContext.getResources().getColor(R.color.warning_bingtu),
                mContext.getResources().getColor(R.color.alarm_bingtu) };
        int[] colorListpoint = new int[] { mContext.getResources().getColor(R.color.color_white), mContext.getResources().getColor(R.color.warning_bingtu),
                mContext.getResources().getColor(R.color.alarm_bingtu) };

        // 画曲线
        if (1 == mType)
        {

            // Each series is drawn against its own min and max, not the ruler's range, so series
            // in different units fill the same height.
            for (int n = 0; n < mhealthSignDatas.size(); n++)
            {
                WsObject.WsHealthSignData[] highData = mhealthSignDatas.get(n);
                mValuePaint.setColor(colorList[n]);
                mValuePoint.setColor(colorListpoint[n]);
                drawValue_1(canvas, highData, mMaxHeights[n], mMinHeights[n], mValuePaint, mValuePoint);
            }
        }
        else if (3 == mType)
        {
            drawValue_3(canvas, colorList);
        }

        int[] location = new int[2];
        getLocationInWindow(location);
        View pareVIew = (View) getParent().getParent();
        pareVIew.getWidth();
    }

    /**
     * Strokes a two-point path with the dashed ruler paint; drawRuler uses it for the vertical
     * time ticks.
     */
    private void drawLine(Canvas canvas, float fx, float fy, float tx, float ty)
    {
        Path path = new Path();
        path.moveTo(fx, fy);
        path.lineTo(tx, ty);
        canvas.drawPath(path, mLineRulerPaint);
    }

    /**
     * Measures the label height from the text "100" and sets the plot margins: mHeightOffset at
     * the top, and that plus one full text height at the bottom for the date labels on the view's
     * last row. For example, a 22-pixel text height gives an offset of 13, a top of 13 and a
     * bottom of getHeight() - 35.
     */
    private void initParamter(Canvas canvas)
    {
        String strTep = String.format("100");
        Rect rect = new Rect();
        mTextPaint.getTextBounds(strTep, 0, strTep.length(), rect);
        mHeightOffset = (rect.bottom - rect.top) / 2 + 2;

        mMyTop = mHeightOffset;
        mMyBottom = getHeight();
        mMyBottom = mMyBottom - (mHeightOffset + (rect.bottom - rect.top));
    }

    private void drawValue_1(Canvas canvas, WsObject.WsHealthSignData[] data, Double dMax, Double dMin, Paint paint, Paint pointPaint)
    {
        // 上下各留5%的边缘，每个数据点都要画点

        if (data == null)
            return;
        if (data.length == 0)
            return;
        // The top gets 5% of the range. The bottom pad is taken from the already padded top, so it
        // is slightly larger: 60 to 100 gives 102 and 57.9.
        Double dMaxExt = dMax + (dMax - dMin) * 0.05f;
        Double dMinExt = dMin - (dMaxExt - dMin) * 0.05f;

        // Pixels per value unit. setValue keeps every series' span above zero.
        double gridh = (mMyBottom - mMyTop) / (dMaxExt - dMinExt);

        // Each segment joins reading n to reading n + 1. x comes from the reading's time measured
        // back from mMaxTime, and y from its distance below dMaxExt. A circle marks each segment's
        // start, so the final reading shows only as a line end.
        if (1 < data.length)
        {
            for (int n = 0; n < (data.length - 1); n++)
            {
                WsObject.WsHealthSignData statdata = data[n];
                WsObject.WsHealthSignData enddata = data[n + 1];
                float flSX = getWidth() - (float) (mWidthGride * (mMaxTime - statdata.addtime.getTime()));
                float flEX = getWidth() - (float) (mWidthGride * (mMaxTime - enddata.addtime.getTime()));

                float flSY = (float) mHeightOffset + (float) ((dMaxExt - statdata.value) * gridh);
                float flEY = (float) mHeightOffset + (float) ((dMaxExt - enddata.value) * gridh);

                canvas.drawLine(flSX, flSY, flEX, flEY, paint);
                float flRadius = 10;

                canvas.drawCircle(flSX, flSY, flRadius, pointPaint);
            }
        }
        else
        {
            // A lone reading has no segment, so it is drawn as a point at paint's stroke width
            // plus the same circle.
            WsObject.WsHealthSignData statdata = data[0];
            float flSY = (float) mHeightOffset + (float) ((dMaxExt - statdata.value) * gridh);
            float flSX = getWidth() - (float) (mWidthGride * (mMaxTime - statdata.addtime.getTime()));
            canvas.drawPoint(flSX, flSY, paint);

            float flRadius = 10;
            canvas.drawCircle(flSX, flSY, flRadius, pointPaint);
        }

    }

    // 柱状图，以数据最多的一组为主，其余各组依次排在旁边
    private void drawValue_3(Canvas canvas, int[] color)
    {
        if (mhealthSignDatas == null)
            return;
        if (mhealthSignDatas.size() == 0)
            return;
        float gridw = histogramGridw;
        WsObject.WsHealthSignData[] mainDatas = mhealthSignDatas.get(0);
        int mainId = 0;
        // The series with the most readings becomes the main one; on a tie the earlier series
        // stays, since the test is strict.
        for (int n = 0; n < mhealthSignDatas.size(); n++)
        {
            WsObject.WsHealthSignData[] highData = mhealthSignDatas.get(n);
            if (mainDatas.length < highData.length)
            {
                mainDatas = highData;
                mainId = n;
            }

        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd HH:mm");
        Rect bounds = new Rect();
        // 确定最大值和最小值
        Double dMax = mMaxHeights[mainId] + (mMaxHeights[mainId] - mMinHeights[mainId]) * 0.05f;
        Double dMin = mMinHeights[mainId] - (mMaxHeights[mainId] - mMinHeights[mainId]) * 0.05f;
        // Bars start three bar widths from the left, and each group then holds one bar per series
        // plus a two-bar gap. With two series and gridw 35, the main bars begin at 105, 245, 385
        // and so on.
        float flOffset = 3 * gridw;
        double gridh = (mMyBottom - mMyTop) / (dMax - dMin);
        // A bar's x comes from the reading's index, not its time, and only the main series labels
        // its bars with day and time.
        for (int n = 0; n < mainDatas.length; n++)
        {
            WsObject.WsHealthSignData statdata = mainDatas[n];

            float flLeft = flOffset;
            float flRight = flOffset + gridw;
            flOffset = (flOffset + mhealthSignDatas.size() * gridw) + 2 * gridw; // 偏移
            float flTop = (float) mHeightOffset + (float) ((dMax - statdata.value) * gridh);
            float flBottom = mMyBottom;

            mValuePaint.setColor(color[mainId]);
            canvas.drawRect(flLeft, flTop, flRight, flBottom, mValuePaint);

            String strDate = formatter.format(statdata.addtime);
            mTextRulPaint.getTextBounds(strDate, 0, strDate.length(), bounds);
            // Labels use the view's bottom edge as baseline, inside the strip that initParamter
            // keeps free below mMyBottom.
            canvas.drawText(strDate, flLeft, getHeight(), mTextRulPaint);
        }
        // postiondata shifts each other series one more bar width to the right inside every group,
        // so its n-th bar sits beside the main series' n-th bar. For example, the next series'
        // first bar spans 140 to 175.
        int postiondata = 1;
        for (int h = 0; h < mhealthSignDatas.size(); h++)
        {
            if (h == mainId)
                continue;

            // Each other series gets its own scale, padded by 5% of its range on both sides.
            WsObject.WsHealthSignData[] data = mhealthSignDatas.get(h);

            // 确定最大值和最小值
            dMax = mMaxHeights[h] + (mMaxHeights[h] - mMinHeights[h]) * 0.05f;
            dMin = mMinHeights[h] - (mMaxHeights[h] - mMinHeights[h]) * 0.05f;
            gridh = (mMyBottom - mMyTop) / (dMax - dMin);

            flOffset = 3 * gridw; // 偏移

            for (int n = 0; n < data.length; n++)
            {
                WsObject.WsHealthSignData statdata = data[n];

                float flLeft = flOffset + postiondata * gridw;
                float flRight = flOffset + gridw + postiondata * gridw;
                flOffset = flOffset + mhealthSignDatas.size() * gridw + 2 * gridw; // 偏移
                float flTop = (float) mHeightOffset + (float) ((dMax - statdata.value) * gridh);
                float flBottom = mMyBottom;

                mValuePaint.setColor(color[h]);
                canvas.drawRect(flLeft, flTop, flRight, flBottom, mValuePaint);

            }
            postiondata += 1;
        }

    }

    private void drawRuler(Canvas canvas)
    {
        int[] location = new int[2];
        getLocationOnScreen(location);// CurveView在屏幕上的实际坐标
        // Canvas 0点和屏幕0点有个差距，这里得到视图0点到屏幕0点的距离

        // 得到坐标的最大宽度,
        Rect rect = new Rect();
        // Labels are right-aligned against the width of this sample text as measured with
        // mTextPaint.
        String strTep = String.format("100.01f");
        mTextPaint.getTextBounds(strTep, 0, strTep.length(), rect);
        int fontW = rect.right - rect.left;
        // Canvas x equals screen x minus location[0], so labels start near screen x 23 wherever
        // the view sits horizontally.
        int x = 23 - location[0]; // 屏幕

        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);

        // Integer pixel step between grid lines; any remainder is left below the last line.
        int hGrid = (mMyBottom - mMyTop) / (mHeightCount - 1);
        // The value step between grid lines; a step under 1 shows its labels with one decimal.
        double hValueGrid = (mMaxHeight - mMinHeight) / (mHeightCount - 1);
        for (int n = 0; n < mHeightCount; n++)
        {
            // Labels run down from mMaxHeight in steps of hValueGrid. For example, 102 to 58 gives
            // a step of 8.8 and labels 102, 93, 84, 76, 67 and 58.
            String strTitle = String.format(hValueGrid < 1 ? "%.1f" : "%.0f", (mMaxHeight - hValueGrid * n));
            mTextRulPaint.getTextBounds(strTitle, 0, strTitle.length(), rect);
            canvas.drawLine(0, mMyTop + hGrid * n, getWidth(), mMyTop + hGrid * n, mLineRulerPaint);
            // The baseline sits mHeightOffset below the grid line, about half the text height, so
            // each label is centred on its line.
            canvas.drawText(strTitle, fontW - (rect.right - rect.left) + x, mHeightOffset + (mMyTop + hGrid * n), mTextRulPaint);
        }

        // Bar charts place bars by index, so they get no time ticks.
        if (3 == mType)
            return;
        // The last and earliest entry gets no tick; an empty list gives a bound of -1 and draws
        // nothing.
        for (int n = 0; n < (mBottomDateList.size() - 1); n++)
        {
            Date date = mBottomDateList.get(n);
            float flX = getWidth() - (float) (mWidthGride * (mMaxTime - date.getTime()));
            drawLine(canvas, flX, mMyTop, flX, mMyBottom);

            String strDate = null;
            // Ticks at midnight show month and day, and the others show hours and minutes; Date
            // months count from 0.
            if (0 == date.getHours() && 0 == date.getMinutes())
            {
                strDate = (date.getMonth() + 1) + "月" + date.getDate();
            }
            else
            {
                strDate = String.format("%02d:%02d", date.getHours(), date.getMinutes());
            }

            mTextRulPaint.getTextBounds(strDate, 0, strDate.length(), rect);
            canvas.drawText(strDate, (flX - (rect.right - rect.left) / 2.0f), getHeight(), mTextRulPaint);
        }
    }
}
