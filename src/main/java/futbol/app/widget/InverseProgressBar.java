package futbol.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// BARRA DE PROGRESO QUE SE RELLENA DE DERECHA A IZQUIERDA
public class InverseProgressBar extends ProgressBar {

	public InverseProgressBar(Context context) {
		super(context);
	}

	public InverseProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InverseProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// SE DIBUJA EN ESPEJO
		canvas.save();
		canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

}
