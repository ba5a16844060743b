// Stand-in for com.daimajia.slider.library.SliderLayout (com.daimajia.slider:library 1.1.5). The
// real library is built on the old support library, which the registry does not serve and which
// can't load beside AndroidX. This one is a FrameLayout holding one view per slide and showing one
// at a time; auto cycle moves to the next slide every duration ms and tells the page listeners.
// Page transformers, indicator dots and the description animation are not drawn.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    public enum Transformer {
        DepthPage
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final List<ViewPagerEx.OnPageChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            if (!sliders.isEmpty()) {
                show((current + 1) % sliders.size());
            }
            handler.postDelayed(this, duration);
        }
    };
    private int current;
    private long duration = 4000;
    private boolean cycling;

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Slides are this layout's children, in the order they were added.
    public <T extends BaseSliderView> void addSlider(T imageContent) {
        View view = imageContent.getView();
        view.setVisibility(sliders.isEmpty() ? VISIBLE : GONE);
        sliders.add(imageContent);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeAllSliders() {
        sliders.clear();
        removeAllViews();
        current = 0;
    }

    /** The slide on show, or null when there is none. */
    public BaseSliderView getCurrentSlider() {
        return sliders.isEmpty() ? null : sliders.get(current);
    }

    public void startAutoCycle() {
        if (!cycling) {
            cycling = true;
            handler.postDelayed(nextSlide, duration);
        }
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(nextSlide);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener onPageChangeListener) {
        listeners.add(onPageChangeListener);
    }

    // Accepted for the app's calls; this stand-in swaps slides without transitions or indicators.
    public void setPresetTransformer(Transformer ts) {
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
    }

    private void show(int position) {
        getChildAt(current).setVisibility(GONE);
        current = position;
        getChildAt(current).setVisibility(VISIBLE);
        for (ViewPagerEx.OnPageChangeListener listener : listeners) {
            listener.onPageSelected(position);
        }
    }
}
