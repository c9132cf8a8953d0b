/*
 * Creates a smart-size AdMob banner, adds it to the container and swaps the placeholder image for
 * the banner once an ad loads. On a failed load both views are hidden and a new request is
 * scheduled 30 seconds later on the UI thread, repeating for as long as loads keep failing. The
 * banner is kept in a static field, so the delayed retry reloads whichever banner was created most
 * recently.
 */
package futbol.app.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobController {

	static AdView adView;

	/**
	 * The container must be a ViewGroup and the context an Activity, since both are cast without
	 * checks.
	 */
	public static AdView setAdmobBanner(final Context context,
			final View container, final View imageView) {
		adView = new AdView(context);
		// ID del banner
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		((ViewGroup) container).addView(adView);

		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Gone the logo
					imageView.setVisibility(View.GONE);
					imageView.setOnClickListener(null);
					container.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					imageView.setVisibility(View.GONE);
					container.setVisibility(View.GONE);

					// Reintenta la carga del anuncio pasados 30 segundos
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// here call the runOnUIThread and update UI via
							// runOnUiThread interface
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									// Skips the retry once the activity is finishing, so no
									// request is issued for a screen that is closing.
									if (adView != null && !((Activity) context).isFinishing()) {
										AdRequest adRequest = new AdRequest.Builder()
												.build();
										adView.loadAd(adRequest);
									}
								}
							});
						}
					}, 30000);

					super.onAdFailedToLoad(errorCode);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return adView;
	}
}
