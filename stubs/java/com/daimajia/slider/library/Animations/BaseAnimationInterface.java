// Stand-in for com.daimajia.slider.library.Animations.BaseAnimationInterface
// (com.daimajia.slider:library 1.1.5, built on the old support library that can't load beside
// AndroidX). The stand-in SliderLayout swaps slides without animating them, so it has no methods.
package com.daimajia.slider.library.Animations;

public interface BaseAnimationInterface {
}
