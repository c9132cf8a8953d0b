// Stand-in de supertooltips (ToolTipRelativeLayout): RelativeLayout que coloca un ToolTipView
// justo debajo de la vista indicada.
package com.haarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
		ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
		int[] posLayout = new int[2];
		int[] posVista = new int[2];
		getLocationOnScreen(posLayout);
		view.getLocationOnScreen(posVista);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = posVista[0] - posLayout[0];
		params.topMargin = posVista[1] - posLayout[1] + view.getHeight();
		addView(toolTipView, params);
		return toolTipView;
	}
}
