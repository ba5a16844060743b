// Stand-in for com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
// (com.thoughtbot:expandablerecyclerview), which the registry does not serve. A click on its row
// expands or collapses its group; ExpandableRecyclerViewAdapter wires that click.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
