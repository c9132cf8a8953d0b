// Stand-in de Play Services ads (AdRequest y su Builder): una petición vacía.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
