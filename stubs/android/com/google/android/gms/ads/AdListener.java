// Stand-in de Play Services ads (AdListener): avisos del banner, sin efecto.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
