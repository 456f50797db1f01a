/*
 * Stand-in for OnBannerListener of the Banner 1.x library (com.youth.banner), which no registry
 * serves: told which page of the banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
