// Stand-in for com.daimajia.slider.library.Tricks.ViewPagerEx (com.daimajia.slider:library 1.1.5,
// built on the old support library that can't load beside AndroidX). The stand-in SliderLayout has
// no pager, so only the listener interface the app implements is kept.
package com.daimajia.slider.library.Tricks;

public class ViewPagerEx {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
