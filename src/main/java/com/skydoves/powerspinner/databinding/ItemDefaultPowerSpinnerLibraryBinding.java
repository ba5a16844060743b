package com.skydoves.powerspinner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.skydoves.powerspinner.R;

/**
 * A view binding class for a spinner item layout whose root is a text view.
 */
public final class ItemDefaultPowerSpinnerLibraryBinding {
    /**
     * Both fields hold the same view, because the layout root is itself the text view.
     */
    private final AppCompatTextView rootView;
    
    public final AppCompatTextView itemDefaultText;
    
    private ItemDefaultPowerSpinnerLibraryBinding(
      AppCompatTextView rootView,
      AppCompatTextView textView) {
        this.rootView = rootView;
        this.itemDefaultText = textView;
    }
    
    public AppCompatTextView getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout and optionally attaches it to the given parent.
     */
    public static ItemDefaultPowerSpinnerLibraryBinding inflate(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent) {
        // The layout is inflated unattached and added by hand, so the returned root is the item
        // view rather than the parent. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.item_default_power_spinner_library, parent, /* attachToParent= */ false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Binds the given root view.
     */
    public static ItemDefaultPowerSpinnerLibraryBinding bind(View rootView) {
        // Fails with a named exception rather than a later cast on null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        
        return new ItemDefaultPowerSpinnerLibraryBinding(
          (AppCompatTextView) rootView,
          (AppCompatTextView) rootView
        );
    }
}
