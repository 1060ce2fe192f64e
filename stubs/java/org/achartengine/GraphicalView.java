// Stand-in for AChartEngine's GraphicalView: the app only declares fields of this type.
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {

	/**
	 * Takes no chart and draws nothing, while AChartEngine's GraphicalView is built with a chart
	 * and draws it.
	 */
	public GraphicalView(Context context) {
		super(context);
	}
}
