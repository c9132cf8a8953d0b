// Stand-in de supertooltips (ToolTip): texto y color del tooltip; sombra y animación no se usan.
package com.haarman.supertooltips;

public class ToolTip {

	private CharSequence text;
	private int color;

	public ToolTip withText(CharSequence text) {
		this.text = text;
		return this;
	}

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}

	public ToolTip withShadow(boolean shadow) {
		return this;
	}

	public ToolTip withAnimationType(int animationType) {
		return this;
	}

	CharSequence getText() {
		return text;
	}

	int getColor() {
		return color;
	}
}
