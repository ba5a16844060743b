// Stand-in for com.daimajia.slider.library.SliderTypes.BaseSliderView (com.daimajia.slider:library
// 1.1.5). The real library is built on the old support library, which the registry does not serve
// and which can't load beside AndroidX, so the members the app uses are written here. A slide: an
// image url, a click listener and a bundle; subclasses make its view.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseSliderView {

    protected Context mContext;
    protected OnSliderClickListener mOnSliderClickListener;

    private Bundle mBundle;
    private String mUrl;
    private String mDescription;
    private int mEmptyPlaceHolderRes;
    private int mErrorPlaceHolderRes;
    private Picasso mPicasso;
    private ScaleType mScaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getUrl() {
        return mUrl;
    }

    public Context getContext() {
        return mContext;
    }

    /** Placeholder drawable shown while loading; 0 for none. */
    public int getEmpty() {
        return mEmptyPlaceHolderRes;
    }

    /** Drawable shown when the image fails to load; 0 for none. */
    public int getError() {
        return mErrorPlaceHolderRes;
    }

    /** The Picasso to load with, or null for Picasso.with(context). */
    public Picasso getPicasso() {
        return mPicasso;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /** Makes a click on v report this slide, and loads the url into targetImageView. */
    protected void bindEventAndShow(View v, ImageView targetImageView) {
        v.setOnClickListener(view -> {
            if (mOnSliderClickListener != null) {
                mOnSliderClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        if (targetImageView == null || mUrl == null) {
            return;
        }
        RequestCreator request = (mPicasso != null ? mPicasso : Picasso.with(mContext)).load(mUrl);
        if (mEmptyPlaceHolderRes != 0) {
            request.placeholder(mEmptyPlaceHolderRes);
        }
        if (mErrorPlaceHolderRes != 0) {
            request.error(mErrorPlaceHolderRes);
        }
        switch (mScaleType) {
            case Fit:
                request.fit();
                break;
            case CenterCrop:
                request.fit().centerCrop();
                break;
            case CenterInside:
                request.fit().centerInside();
                break;
        }
        request.into(targetImageView);
    }

    public abstract View getView();

    public interface ImageLoadListener {
        void onStart(BaseSliderView target);

        void onEnd(boolean result, BaseSliderView target);
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public enum ScaleType {
        CenterCrop, CenterInside, Fit
    }
}
