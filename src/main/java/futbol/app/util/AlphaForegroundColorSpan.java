/*
 * Each time the text is drawn, the span multiplies its color's own alpha by a 0-to-1 factor; after
 * setAlpha the text must be redrawn for the change to show.
 */
package futbol.app.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

// COLOR DE TEXTO CON TRANSPARENCIA VARIABLE
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

	private float alpha = 1f;

	public AlphaForegroundColorSpan(int color) {
		super(color);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(getAlphaColor());
	}

	private int getAlphaColor() {
		int color = getForegroundColor();
		// Example: color alpha 255 with factor 0.5 gives 127 after truncation, and red, green and
		// blue stay unchanged.
		return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
	}

}
