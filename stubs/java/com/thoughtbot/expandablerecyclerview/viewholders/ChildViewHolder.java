// Stand-in for com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
// (com.thoughtbot:expandablerecyclerview), which the registry does not serve.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
