/*
 * Draws a pie chart centred in the view, one wedge per value, each in its paired colour. setValues
 * turns the values into sweep angles that sum to 360 and calls postInvalidate, which may be called
 * from any thread. onDraw then lays the wedges clockwise from the top.
 */
package com.vellanex.Ucare.Indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class MyPieChartView extends View {
	private int[] colors = null;
	private double[] values = null;
	private float[] arcs = null;

	public MyPieChartView(Context context) {
		super(context);
	}

	public void setValues(int[] colors, double[] values) {
		this.colors = colors;
		this.values = values;
		double total = 0;
		for (int x = 0; x < this.values.length; x++) {
			total += this.values[x];
		}

		arcs = new float[this.values.length];
		for (int x = 0; x < this.values.length; x++) {
			// Each sweep is the value's share of 360. For example, values {1, 3} give a total of 4
			// and sweeps of 90 and 270 degrees.
			arcs[x] = (float) values[x] * 360 / (float) total;
		}

		postInvalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Canvas angles start at 3 o'clock, so this 270 offset starts the first wedge at 12
		// o'clock.
		float excursion = 270f;
		// The diameter is 90% of the shorter side. For example, a 200×100 view gives a diameter of
		// 90, top 5 and left 55.
		float diameter = 0.9f * (getWidth() > getHeight() ? getHeight()
				: getWidth());

		RectF oval = new RectF();
		oval.top = (getHeight() - diameter) / 2f;
		oval.bottom = oval.top + diameter;
		oval.left = (getWidth() - diameter) / 2f;
		oval.right = oval.left + diameter;

		Paint p = new Paint();
		float tmpAngle = 0;
		for (int x = 0; x < arcs.length; x++) {
			p.setColor(colors[x]);
			canvas.drawArc(oval, tmpAngle + excursion, this.arcs[x], true, p);
			tmpAngle += arcs[x];
		}
	}
}
