// Stand-in for com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
// (com.thoughtbot:expandablerecyclerview), which the registry does not serve. Unlike the real one it
// is not Parcelable and does not bound its items to Parcelable: the app's items are plain models.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
