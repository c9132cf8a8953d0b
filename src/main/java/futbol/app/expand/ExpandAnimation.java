/*
 * The constructor captures the view's LayoutParams height, picks the direction from its visibility
 * and measures its full height. applyTransformation then rewrites that same LayoutParams height
 * every frame and requests a new layout.
 */
package futbol.app.expand;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** ABRE O CIERRA UNA VISTA: SI ESTA GONE CRECE HASTA SU ALTURA COMPLETA,
* SI NO ENCOGE HASTA 0 Y QUEDA GONE. */
public class ExpandAnimation extends Animation {

	private View view;
	private ViewGroup.LayoutParams params;
	private int alturaOriginal;
	private int alturaCompleta;
	private boolean abriendo;

	public ExpandAnimation(View view, int duration) {
		this.view = view;
		this.params = view.getLayoutParams();
		this.alturaOriginal = params.height;
		this.abriendo = view.getVisibility() == View.GONE;
		setDuration(duration);

		// ALTURA COMPLETA DE LA VISTA
		View padre = (View) view.getParent();
		int ancho = padre != null ? padre.getWidth() : 0;
		// A parent not yet laid out has width 0, so the view is measured with no width limit and
		// its full height may not match the final layout.
		int anchoSpec = ancho > 0 ? View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(anchoSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		alturaCompleta = view.getMeasuredHeight();

		if (abriendo) {
			params.height = 0;
			view.setVisibility(View.VISIBLE);
			view.requestLayout();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// Example: full height 200 at time 0.25 gives 50 when opening and 150 when closing.
			float fraccion = abriendo ? interpolatedTime : 1.0f - interpolatedTime;
			params.height = (int) (alturaCompleta * fraccion);
		} else {
			// Restores the original height, such as WRAP_CONTENT, instead of leaving a fixed pixel
			// value.
			params.height = alturaOriginal;
			if (!abriendo) {
				view.setVisibility(View.GONE);
			}
		}
		view.requestLayout();
	}

}
