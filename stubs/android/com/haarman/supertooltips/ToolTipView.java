// Stand-in de supertooltips (ToolTipView): la vista del tooltip, inflada de res/layout/tooltip.xml
// mediante com.haarman.supertooltips.R.
package com.haarman.supertooltips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToolTipView extends LinearLayout {

	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);
	}

	ToolTipView(Context context, ToolTip toolTip) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tooltip, this, true);
		((TextView) findViewById(R.id.tooltip_contenttv)).setText(toolTip.getText());
		findViewById(R.id.tooltip_contentholder).setBackgroundColor(toolTip.getColor());
	}

	public void setOnToolTipViewClickedListener(final OnToolTipViewClickedListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onToolTipViewClicked(ToolTipView.this);
			}
		});
	}

	public void remove() {
		((ViewGroup) getParent()).removeView(this);
	}
}
