/*
 * Filters student documents by name for an adapter. performFiltering gathers the entries whose
 * name contains the query, and publishResults passes that list to the adapter.
 */
package com.zendator.connect.other;

import android.widget.Filter;

import app.adapter.StuDocAdapter;

import com.zendator.connect.models.StudentDocs;

import java.util.ArrayList;

public class StudentDocsFilter extends Filter {
    StuDocAdapter adapter;
    ArrayList<StudentDocs> studentDocs;

    /**
     * The list given here is scanned on every query and never changed by this class.
     */
    public StudentDocsFilter(ArrayList<StudentDocs> studentDocs, StuDocAdapter adapter) {
        this.adapter = adapter;
        this.studentDocs = studentDocs;
    }
    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();
        // A null or empty query returns the full list object itself, so afterwards the adapter
        // shares that same list.
        if (charSequence != null && charSequence.length() > 0) {
            // Upper-casing both name and query makes matching case-insensitive, so "notes" matches
            // a name "Unit NOTES".
            charSequence = charSequence.toString().toUpperCase();
            ArrayList<StudentDocs> filterDocs = new ArrayList<>();
            for (int i = 0; i < studentDocs.size(); i++) {
                if (studentDocs.get(i).getName().toUpperCase().contains(charSequence)) {
                    filterDocs.add(studentDocs.get(i));
                }
            }
            results.count = filterDocs.size();
            results.values = filterDocs;

        }else {
            results.count = studentDocs.size();
            results.values = studentDocs;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Only the adapter's list is replaced, then notifyDataSetChanged() is called. This filter's list is never
        // changed, so later queries search everything.
        adapter.docs = (ArrayList<StudentDocs>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
