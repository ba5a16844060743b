package com.zendator.connect.other;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.g.a;
import com.zendator.connect.R;

import java.io.File;

import d.f.a.e_2;
import d.f.a.q;
import d.f.a.t;
import d.f.a.x;

/**
 * Slider item view that loads its image without memory caching
 * and hides the loading bar once loading has finished.
 */
public abstract class SliderItemView extends a {

    /**
     * imageFile and imageResId are only read in this class, and only as fallbacks after imageUrl.
     */
    private String imageUrl;
    private File imageFile;
    private int imageResId;
    private a.d_2 loadListener;

    protected SliderItemView(Context context) {
        super(context);
    }

    /**
     * Keeps its own copy of the url before delegating, because display loads from imageUrl.
     */
    @Override
    public a m(String url) {
        this.imageUrl = url;
        super.m(url);
        return this;
    }

    protected void display(final View container, ImageView imageView, final boolean setOnClickListener) {

        // With false, loading is left entirely to the base class and none of the steps below run.
        if (!setOnClickListener) {
            super.b(container, imageView);
            return;
        }

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If h is null, the click is ignored.
                if (h != null) {
                    h.d(SliderItemView.this);
                }
            }
        });
        // Returns only after the click listener is attached, so a container without an image still
        // reacts to clicks.
        if (imageView == null)
            return;
        // The listener is notified before the request is built, even if no source is found below.
        if (loadListener != null) {
            loadListener.a(this);
        }
        t picasso;
        if (i() != null) {
            picasso = i();
        } else {
            picasso = t.q(a_4);
        }
        x requestCreator;
        // Sources are tried in order: imageUrl when k() is non-null, then imageFile, then a
        // non-zero imageResId. With none, it returns early and the loading bar stays as it is.
        if (k() != null) {
            requestCreator = picasso.l(imageUrl);
        } else if (imageFile != null) {
            requestCreator = picasso.k(imageFile);
        } else if (imageResId != 0) {
            requestCreator = picasso.i(imageResId);
        } else {
            return;
        }

        if (requestCreator == null)
            return;

        // Passes NO_CACHE and NO_STORE, which keeps the no-memory-caching rule stated for this
        // class.
        requestCreator.j(q.NO_CACHE, q.NO_STORE);

        // 0 means not set, so only non-zero values are passed to the request.
        if (g() != 0) {
            requestCreator.k(g());
        }

        if (h() != 0) {
            requestCreator.d(h());
        }

        // Every listed case calls f() first. Any other value of j() leaves the request unchanged.
        switch (j()) {

            case Fit:
                requestCreator.f();
                break;
            case CenterCrop:
                requestCreator.f();
                requestCreator.a();
                break;
            case CenterInside:
                requestCreator.f();
                requestCreator.b();
                break;
        }
        // Both callbacks hide the loading bar if the layout has one. Only b() also reports to
        // loadListener, with false.
        requestCreator.i(imageView, new e_2() {
            @Override
            public void a() {
                if (container.findViewById(R.id.loading_bar) != null) {
                    container.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void b() {
                if (loadListener != null) {
                    loadListener.b(false, SliderItemView.this);
                }
                if (container.findViewById(R.id.loading_bar) != null) {
                    container.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
