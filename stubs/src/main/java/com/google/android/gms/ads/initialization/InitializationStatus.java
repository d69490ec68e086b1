/* Stand-in for AdMob's InitializationStatus; see MobileAds. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
