package com.skydoves.powerspinner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.R;

/**
 * A view binding class for a spinner layout holding a recycler view.
 */
public final class LayoutBodyPowerSpinnerLibraryBinding {
    /**
     * body holds the root FrameLayout. Both FrameLayout constructor arguments receive that same view.
     */
    public final FrameLayout body;
    
    public final RecyclerView recyclerView;
    
    private LayoutBodyPowerSpinnerLibraryBinding(
      FrameLayout rootView,
      FrameLayout rootLayout,
      RecyclerView recyclerView) {
        this.body = rootLayout;
        this.recyclerView = recyclerView;
    }
    
    /**
     * Inflates the layout and optionally attaches it to the given parent.
     */
    public static LayoutBodyPowerSpinnerLibraryBinding inflate(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_body_power_spinner_library, parent, /* attachToParent= */ false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Binds the given root view.
     */
    public static LayoutBodyPowerSpinnerLibraryBinding bind(View rootView) {
        // Throws ClassCastException if the layout root is not a FrameLayout.
        FrameLayout rootLayout = (FrameLayout) rootView;
        int id;
        // The labeled block lets a missing child break out with id still set, so the error can
        // name the resource.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }
            
            return new LayoutBodyPowerSpinnerLibraryBinding(rootLayout, rootLayout, recyclerView);
        }
        // getResourceName turns the numeric id into its "package:type/name" form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
