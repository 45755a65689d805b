/*
 * Callback receiving the ViewGif chosen from a built-in GIF set.
 */
package com.quavatro.yihengim.utilities;

public interface OnBuildInViewGifSelected {
    public void onGifSelected(ViewGif emoji);
}
