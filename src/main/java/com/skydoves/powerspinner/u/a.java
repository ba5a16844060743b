package com.skydoves.powerspinner.u;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.skydoves.powerspinner.R;

/**
 * A view binding class for a spinner item layout whose root is a text view.
 */
public final class a {
    /**
     * Both fields hold the same view, because the layout root is itself the text view.
     */
    private final AppCompatTextView a;
    
    public final AppCompatTextView b;
    
    private a(
      AppCompatTextView rootView,
      AppCompatTextView textView) {
        this.a = rootView;
        this.b = textView;
    }
    
    public AppCompatTextView b() {
        return a;
    }
    
    /**
     * Inflates the layout and optionally attaches it to the given parent.
     */
    public static a c(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent) {
        // The layout is inflated unattached and added by hand, so the returned root is the item
        // view rather than the parent. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.item_default_power_spinner_library, parent, /* attachToParent= */ false);
        if (attachToParent) {
            parent.addView(root);
        }
        return a(root);
    }
    
    /**
     * Binds the given root view.
     */
    public static a a(View rootView) {
        // Fails with a named exception rather than a later cast on null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        
        return new a(
          (AppCompatTextView) rootView,
          (AppCompatTextView) rootView
        );
    }
}
