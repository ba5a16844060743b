/*
 * Builds an expandable list where each group row shows a title and each child row shows one
 * SubjectResult. The library creates holders from two layouts and calls the bind methods with the
 * group object and the child's index inside it. Each child hands its name, subname and sem, along
 * with its result, to the holder's result binding.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.viewholder.GenreHolder;
import app.viewholder.SubjectResultHolder;

import com.zendator.connect.R;
import com.zendator.connect.models.SubjectResult;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;

import java.util.List;

public class SubjectAdapter extends ExpandableRecyclerViewAdapter<GenreHolder, SubjectResultHolder> {

    public SubjectAdapter(List<? extends com.thoughtbot.expandablerecyclerview.models.ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public GenreHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_genre, parent, false);
        return new GenreHolder(view);
    }

    @Override
    public SubjectResultHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_artist, parent, false);
        return new SubjectResultHolder(view);
    }

    @Override
    public void onBindChildViewHolder(SubjectResultHolder holder, int flatPosition,
                                          com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group, int childIndex) {

        // Group items must be SubjectResult instances, or this cast throws ClassCastException.
        // childIndex is the position within this group.
        final SubjectResult subjectResult = ((SubjectResult) group.getItems().get(childIndex));
        holder.setArtistName(subjectResult.getName());
        holder.setSubArtistName(subjectResult.getSubname());
        String name = subjectResult.getName();
        String sub = subjectResult.getSubname();
        String sem = subjectResult.getSem();
        // The name and subname already set on the two text views are passed again, together with
        // sem, to bindResult.
        holder.bindResult(subjectResult.getSubresult(), name, sub, sem);
    }

    @Override
    public void onBindGroupViewHolder(GenreHolder holder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {

        // Group rows show only the group's title.
        holder.setSemesterName(group.getTitle());
    }

}
