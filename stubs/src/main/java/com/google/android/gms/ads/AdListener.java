/* Stand-in for AdMob's AdListener; see MobileAds. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
