/*
 * Narrows a staff contact list by name for an adapter. performFiltering builds the matching
 * sublist, and publishResults swaps it into the adapter.
 */
package com.zendator.connect.other;

import android.widget.Filter;

import app.adapter.ContactAdapter;

import com.zendator.connect.models.ContactStaff;

import java.util.ArrayList;

public class ContactStaffFilter extends Filter {

    ContactAdapter adapter;
    ArrayList<ContactStaff> contacts;

    /**
     * The list passed here is searched on every query and is never modified by this class.
     */
    public ContactStaffFilter(ArrayList<ContactStaff> contacts, ContactAdapter adapter) {
        this.adapter = adapter;
        this.contacts = contacts;
    }
    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();
        // A null or empty query returns the full list object itself, so the adapter ends up
        // sharing that list rather than a copy.
        if (charSequence != null && charSequence.length() > 0) {
            // Both query and name are upper-cased, making the match case-insensitive, so the query
            // "ar" matches any name containing "Ar", "aR" or "AR".
            charSequence = charSequence.toString().toUpperCase();
            ArrayList<ContactStaff> filterContacts = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getStname().toUpperCase().contains(charSequence)) {
                    filterContacts.add(contacts.get(i));
                }
            }
            results.count = filterContacts.size();
            results.values = filterContacts;

        }else {
            results.count = contacts.size();
            results.values = contacts;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Only the adapter's list is replaced, then notifyDataSetChanged() is called. This filter's list is never
        // changed, so later queries still search everything.
        adapter.contacts = (ArrayList<ContactStaff>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
