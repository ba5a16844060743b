// Stand-in for com.daimajia.slider.library.Animations.DescriptionAnimation
// (com.daimajia.slider:library 1.1.5, built on the old support library that can't load beside
// AndroidX). The real one slides in a slide's description bar; the app's slides have none, and the
// stand-in SliderLayout does not animate, so there is nothing for it to do.
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation implements BaseAnimationInterface {
}
