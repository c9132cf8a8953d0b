// Stand-in de Play Services ads (AdSize): solo el tamaño SMART_BANNER.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
