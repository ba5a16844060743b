package com.zendator.connect.other;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.zendator.connect.R;

import java.io.File;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Slider item view that loads its image without memory caching
 * and hides the loading bar once loading has finished.
 */
public abstract class SliderItemView extends BaseSliderView {

    /**
     * imageFile and imageResId are only read in this class, and only as fallbacks after imageUrl.
     */
    private String imageUrl;
    private File imageFile;
    private int imageResId;
    private BaseSliderView.ImageLoadListener loadListener;

    protected SliderItemView(Context context) {
        super(context);
    }

    /**
     * Keeps its own copy of the url before delegating, because display loads from imageUrl.
     */
    @Override
    public BaseSliderView image(String url) {
        this.imageUrl = url;
        super.image(url);
        return this;
    }

    protected void display(final View container, ImageView imageView, final boolean setOnClickListener) {

        // With false, loading is left entirely to the base class and none of the steps below run.
        if (!setOnClickListener) {
            super.bindEventAndShow(container, imageView);
            return;
        }

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If mOnSliderClickListener is null, the click is ignored.
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(SliderItemView.this);
                }
            }
        });
        // Returns only after the click listener is attached, so a container without an image still
        // reacts to clicks.
        if (imageView == null)
            return;
        // The listener is notified before the request is built, even if no source is found below.
        if (loadListener != null) {
            loadListener.onStart(this);
        }
        Picasso picasso;
        if (getPicasso() != null) {
            picasso = getPicasso();
        } else {
            picasso = Picasso.with(mContext);
        }
        RequestCreator requestCreator;
        // Sources are tried in order: imageUrl when getUrl() is non-null, then imageFile, then a
        // non-zero imageResId. With none, it returns early and the loading bar stays as it is.
        if (getUrl() != null) {
            requestCreator = picasso.load(imageUrl);
        } else if (imageFile != null) {
            requestCreator = picasso.load(imageFile);
        } else if (imageResId != 0) {
            requestCreator = picasso.load(imageResId);
        } else {
            return;
        }

        if (requestCreator == null)
            return;

        // Passes NO_CACHE and NO_STORE, which keeps the no-memory-caching rule stated for this
        // class.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);

        // 0 means not set, so only non-zero values are passed to the request.
        if (getEmpty() != 0) {
            requestCreator.placeholder(getEmpty());
        }

        if (getError() != 0) {
            requestCreator.error(getError());
        }

        // Every listed case calls fit() first. Any other value of getScaleType() leaves the request unchanged.
        switch (getScaleType()) {

            case Fit:
                requestCreator.fit();
                break;
            case CenterCrop:
                requestCreator.fit();
                requestCreator.centerCrop();
                break;
            case CenterInside:
                requestCreator.fit();
                requestCreator.centerInside();
                break;
        }
        // Both callbacks hide the loading bar if the layout has one. Only onError() also reports to
        // loadListener, with false.
        requestCreator.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (container.findViewById(R.id.loading_bar) != null) {
                    container.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError() {
                if (loadListener != null) {
                    loadListener.onEnd(false, SliderItemView.this);
                }
                if (container.findViewById(R.id.loading_bar) != null) {
                    container.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
