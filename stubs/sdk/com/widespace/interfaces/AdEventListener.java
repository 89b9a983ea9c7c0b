/* Stand-in for the Widespace ad SDK: the listener SplashScreenActivity implements. */
package com.widespace.interfaces;

import com.widespace.AdInfo;
import com.widespace.AdSpace;
import com.widespace.adspace.PrefetchStatus;

public interface AdEventListener {
    void onPrefetchAd(AdSpace sender, PrefetchStatus prefetchStatus);

    void onNoAdRecieved(AdSpace sender);

    void onAdLoading(AdSpace sender);

    void onAdLoaded(AdSpace sender, AdInfo.AdType adType);

    void onAdClosing(AdSpace sender, AdInfo.AdType adType);

    void onAdClosed(AdSpace sender, AdInfo.AdType adType);

    void onAdDismissed(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType);

    void onAdDismissing(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType);

    void onAdPresented(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType);

    void onAdPresenting(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType);
}
