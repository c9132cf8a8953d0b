/*
 * Mirrors the radio player's state onto the UI. Each static method first updates the play/pause or
 * loading image passed by the caller. Then, when the fragment in content_frame is a FragmentRadio,
 * it also sets that fragment's state constant, selected radio and its own loading and play icons.
 * The context must be a MainDrawer, because each method casts it to reach the fragment manager.
 * Ready means playing with the pause icon, default means stopped with the play icon, pause shows
 * the play icon, and loading shows a spinning loader.
 */
package futbol.app.controller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.bo.Radio;
import futbol.app.constante.Constantes;
import futbol.app.fragment.FragmentRadio;
import futbol.app.util.Utils;

public class RadioController {

	/**
	 * Called when playback starts. Hides the loader, switches to the pause icon, fades in the
	 * playing marker on the selected row and selects the radio whose stream URL matches url.
	 */
	public static void setRadioReady(Context context,
			Radio associatedRadio, String url, Integer radioState,
			ImageView loading, ImageView play) {
		
		//Gone the loading image
		loading.setVisibility(View.GONE);
		
		
		//and pausa
		if ( play != null )
			play.setImageDrawable(context.getResources().getDrawable( R.drawable.selector_pause_btn));


		// Looked up on every call rather than cached, so the update reaches whichever fragment is
		// on screen at that moment.
		Fragment fr = ((MainDrawer)context).getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if ( fr != null && fr instanceof FragmentRadio ){

			if (((FragmentRadio)fr).getRadioAdapter() != null && 
					((FragmentRadio)fr).getRadioAdapter().getRowSeleccionada() != null){

				//Se muestra el icono de sonando de la fila seleccionada
				ImageView ivSonando = (ImageView)((FragmentRadio)fr).getRadioAdapter().getRowSeleccionada().findViewById(R.id.iv_sonando);			

				ivSonando.setVisibility(View.VISIBLE);
				// alpha => opacidad
				ObjectAnimator.ofFloat(ivSonando, "alpha", 0f, 1f).setDuration(400).start();
			}
			// Selecciona la radio que corresponde a la url
			if ( url != null ){
				// If no radio matches url, the previous selection stays in place.
				Radio r = Utils.findRadioByUrl(url,context);
				if ( r != null ){
					((FragmentRadio)fr).setRadioSeleccionada(r);

				}
			}

			((FragmentRadio)fr).setRadioState(Constantes.RADIO_ISPLAYING);
			//Gone the loading image
			((FragmentRadio)fr).getIvLoading().setVisibility(View.GONE);
			//and pausa
			if (((FragmentRadio)fr).getIvPlay() != null)
				((FragmentRadio)fr).getIvPlay().setImageDrawable(context.getResources().getDrawable( R.drawable.selector_pause_btn));

		}
	}

	/**
	 * Returns the UI to the stopped state. With a null url the selection is cleared and the row
	 * mark removed; with a url that matches no radio the old selection is kept.
	 */
	public static void setRadioDefault(Context context, 
			Radio associatedRadio, Integer radioState, ImageView iv, String url) {

		//le pongo el icono de play
		//e lo pongo en play
		if (iv != null)
			iv.setImageDrawable(context.getResources().getDrawable( R.drawable.selector_play_btn));
		

		Fragment fr = ((MainDrawer)context).getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if ( fr != null && fr instanceof FragmentRadio ){
			// Selecciona la radio que corresponde a la url
			if ( url != null ){
				Radio r = Utils.findRadioByUrl(url,context);
				if ( r != null ){
					((FragmentRadio)fr).setRadioSeleccionada(r);
				}
			}
			else{
				((FragmentRadio)fr).setRadioSeleccionada(null);

				//Se quita la marca de la fila seleccionada
				((FragmentRadio)fr).desmarcarRow();

			}

			((FragmentRadio)fr).setRadioState(Constantes.RADIO_DEFAULT);

			//e lo pongo en play
			if (((FragmentRadio)fr).getIvPlay() != null)
				((FragmentRadio)fr).getIvPlay().setImageDrawable(context.getResources().getDrawable( R.drawable.selector_play_btn));


		}

	}

	/**
	 * Only swaps the icons and sets RADIO_PAUSE; the selected radio and the row marker are left as
	 * they are.
	 */
	public static void setRadioPause(Context context, 
			Integer radioState, ImageView iv) {

		//e lo pongo en play
		if (iv != null)
			iv.setImageDrawable(context.getResources().getDrawable( R.drawable.selector_play_btn));

		Fragment fr = ((MainDrawer)context).getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if ( fr != null && fr instanceof FragmentRadio ){

			((FragmentRadio)fr).setRadioState(Constantes.RADIO_PAUSE);
			//e lo pongo en play
			if (((FragmentRadio)fr).getIvPlay() != null)
				((FragmentRadio)fr).getIvPlay().setImageDrawable(context.getResources().getDrawable( R.drawable.selector_play_btn));
		}

	}

	/**
	 * Starts the fade-in spinner on both the given loader and the fragment's own loader, and sets
	 * RADIO_PREPARING.
	 */
	public static void setRadioLoading(Context context, 
			Integer radioState, ImageView loading) {

		//Anim loading image
		animLoaging(loading);

		Fragment fr = ((MainDrawer)context).getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if ( fr != null && fr instanceof FragmentRadio ){

			((FragmentRadio)fr).setRadioState(Constantes.RADIO_PREPARING);
			//Anim loading image
			animLoaging(((FragmentRadio)fr).getIvLoading());

		}	
	}
	
	/**
	 * Works like setRadioLoading but without the fade-in, and it also selects the radio matching
	 * url before spinning the fragment's loader.
	 */
	public static void setRadioLoadingNoAlpha(Context context, 
			Radio associatedRadio, Integer radioState, ImageView loading, String url) {

		//Anim loading image
		ValueAnimator rotationAnimation =
				ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f);
		rotationAnimation.setRepeatMode(ValueAnimator.RESTART);
		rotationAnimation.setRepeatCount(ValueAnimator.INFINITE);

		loading.setVisibility(View.VISIBLE);
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(rotationAnimation);
		// setDuration on the set applies to each child, so each full 360-degree turn takes 1000 ms
		// and restarts from 0 without end.
		animatorSet.setDuration(1000).start();

		
		Fragment fr = ((MainDrawer)context).getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if ( fr != null && fr instanceof FragmentRadio ){
			if ( url != null ){
				Radio r = Utils.findRadioByUrl(url,context);
				if ( r != null ){
					((FragmentRadio)fr).setRadioSeleccionada(r);
				}
			}

			
			((FragmentRadio)fr).setRadioState(Constantes.RADIO_PREPARING);
			//Anim loading image
			ValueAnimator rotationAnimation2 =
					ObjectAnimator.ofFloat(((FragmentRadio)fr).getIvLoading(), "rotation", 0f, 360f);
			rotationAnimation2.setRepeatMode(ValueAnimator.RESTART);
			rotationAnimation2.setRepeatCount(ValueAnimator.INFINITE);

			((FragmentRadio)fr).getIvLoading().setVisibility(View.VISIBLE);
			
			AnimatorSet animatorSet2 = new AnimatorSet();
			animatorSet2.playTogether(rotationAnimation2);
			animatorSet2.setDuration(1000).start();
		}
	}

	/**
	 * Spins the image one full turn per second without end while fading it from transparent to
	 * opaque. The alpha animator has no repeat, so the fade runs only once, over the first second.
	 */
	public static void animLoaging(ImageView loading){
		ValueAnimator rotationAnimation =
				ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f);
		rotationAnimation.setRepeatMode(ValueAnimator.RESTART);
		rotationAnimation.setRepeatCount(ValueAnimator.INFINITE);

		loading.setVisibility(View.VISIBLE);
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(rotationAnimation, ObjectAnimator.ofFloat(loading, "alpha", 0f, 1f));
		animatorSet.setDuration(1000).start();
	}

	public void setUrl(Context context, Radio associatedRadio, String url) {
		if ( url != null ){
			Radio r = Utils.findRadioByUrl(url,context);
		}
	}
	

}
