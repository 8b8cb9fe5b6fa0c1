// Stand-in for the AdMob SDK (ad services are not rebuilt): banner sizes.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
