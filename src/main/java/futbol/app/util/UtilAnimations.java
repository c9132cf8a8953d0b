/*
 * View animation helpers built on NineOldAndroids property animators. One slides a view up from
 * below while fading it in, and the other toggles a view open or closed with ExpandAnimation while
 * fading it in the matching direction.
 */
package futbol.app.util;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.constante.Constantes;
import futbol.app.expand.ExpandAnimation;

public class UtilAnimations {
	
	
	public static void alphaAndFromBottomToTop(View view, int altura){
		
		AnimatorSet set = new AnimatorSet();
		// Both run together for 500 ms; for example, altura 100 starts the view 100 px below its
		// place, fully transparent.
		set.playTogether(
				ObjectAnimator.ofFloat(view, "translationY",  altura, 0),
				ObjectAnimator.ofFloat(view, "alpha",  0, 1)
		);
		set.setDuration(500).start();
		
	}
	
	
	//PERMITE ABRIR Y CERRAR UNA LINEA DEPENDIENDO DE SU ESTADO
	public static void expandColapseView(View view) {
		Boolean isGoingToPrint = false;

		// Visibility is read before the animation starts, and GONE means the view is about to
		// open.
		if (view.getVisibility() == View.GONE) {
			isGoingToPrint = true;
		}

		ExpandAnimation expandAnimation = new ExpandAnimation(view, Constantes.TIME_ANIM);
		view.startAnimation(expandAnimation);

		if (isGoingToPrint) {
			// The fade passes through 0.3 and lasts as long as the expand animation, so the two
			// finish together.
			ObjectAnimator.ofFloat(view, "alpha", 0, 0.3f, 1)
					.setDuration(Constantes.TIME_ANIM).start();
		} else {
			ObjectAnimator.ofFloat(view, "alpha", 1, 0.3f, 0)
					.setDuration(Constantes.TIME_ANIM).start();
		}

	}

}
