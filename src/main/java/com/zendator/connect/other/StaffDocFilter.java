/*
 * Filters staff documents by batch text for an adapter. performFiltering collects entries whose
 * batch contains the query, and publishResults hands that list to the adapter.
 */
package com.zendator.connect.other;

import android.widget.Filter;

import app.adapter.StaffDocAdapter;

import com.zendator.connect.models.staff_doc_details;

import java.util.ArrayList;

public class StaffDocFilter extends Filter {
    StaffDocAdapter adapter;
    ArrayList<staff_doc_details> staffDocs;

    /**
     * The list given here is the one every query scans; this class never changes it.
     */
    public StaffDocFilter(ArrayList<staff_doc_details> staffDocs, StaffDocAdapter adapter) {
        this.adapter = adapter;
        this.staffDocs = staffDocs;
    }
    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();
        // A null or empty query returns the full list object itself, not a copy, so the adapter
        // then holds that same list.
        if (charSequence != null && charSequence.length() > 0) {
            charSequence = charSequence.toString().toUpperCase();
            ArrayList<staff_doc_details> filterDocs = new ArrayList<>();
            for (int i = 0; i < staffDocs.size(); i++) {
                // Both batch and query are upper-cased first, so "b2" matches a batch stored as
                // "cse-B2".
                if (staffDocs.get(i).getBatch().toUpperCase().contains(charSequence)) {
                    filterDocs.add(staffDocs.get(i));
                }
            }
            results.count = filterDocs.size();
            results.values = filterDocs;

        }else {
            results.count = staffDocs.size();
            results.values = staffDocs;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Only the adapter's list is replaced, then notifyDataSetChanged() is called. This filter's list is never
        // changed, so later queries search everything.
        adapter.docs = (ArrayList<staff_doc_details>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
