/*
 * Draws a circular progress indicator that fits the smaller side of the view. The constructor
 * reads the XML attributes once, each with a default: LTGRAY ring, GREEN arc and text, max 100,
 * and the STROKE style. progress starts at 0 and changes only through setProgress, which clamps
 * the value and schedules a redraw. onDraw always paints in the same order: background ring, then
 * percentage text, then progress arc. It reuses one Paint and one RectF across frames, so each
 * step resets the paint settings it needs.
 */
package com.vellanex.Ucare.Report;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellanex.Ucare.R;

/**
 * Ring progress view: a full ring in roundColor, an arc of progress/max in roundProgressColor
 * (a filled sector when style is FILL) and the percentage in the middle.
 */
public class RoundProgressBar extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke width is subtracted so the ring's outer edge touches the view's edge.
		// For a 200x100 view with roundWidth 10, the radius is 50 - 5 = 45.
		float radius = Math.min(cx, cy) - roundWidth / 2;

		paint.setAntiAlias(true);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(cx, cy, radius, paint);

		// The product is widened to long so progress * 100 cannot overflow an int, and a max of 0
		// shows 0% instead of dividing by zero. For example, progress 37 with max 120 gives 3700 /
		// 120 = 30, truncated.
		int percent = max > 0 ? (int) (progress * 100L / max) : 0;
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		if (textIsDisplayable && style == STROKE) {
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// Offsetting the baseline by half of ascent plus descent centres the glyphs vertically
			// on cy.
			canvas.drawText(text, cx - textWidth / 2, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		// The sweep is measured in degrees. For example, progress 30 of max 120 gives 90, a
		// quarter turn.
		float sweep = max > 0 ? 360f * progress / max : 0;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				// A start angle of -90 begins at twelve o'clock. Passing true closes the arc
				// through the centre into a pie slice.
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		// Values above max are pinned to max, so the arc never draws more than one full turn.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		// The colour setters call invalidate, while this setter uses postInvalidate, which may
		// also be called from a thread other than the UI thread.
		postInvalidate();
	}

	public void setroundProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}
}
