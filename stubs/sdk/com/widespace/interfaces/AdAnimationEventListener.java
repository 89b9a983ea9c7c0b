/* Stand-in for the Widespace ad SDK. */
package com.widespace.interfaces;

import com.widespace.AdSpace;
import com.widespace.adspace.AnimationDirection;

public interface AdAnimationEventListener {
    void onAnimatingIn(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord);

    void onAnimatedIn(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord);

    void onAnimatingOut(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord);

    void onAnimatedOut(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord);

    void onAdCollapsed(AdSpace sender, AnimationDirection expandDirection, int adsWidth, int adsHeight);

    void onAdExpanded(AdSpace sender, AnimationDirection expandDirection, int adsWidth, int adsHeight);

    void onAdResized(AdSpace sender, int adsWidth, int adsHeight);
}
