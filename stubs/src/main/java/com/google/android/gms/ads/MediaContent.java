/* Stand-in for AdMob's MediaContent; see MobileAds. */
package com.google.android.gms.ads;

public interface MediaContent {
}
