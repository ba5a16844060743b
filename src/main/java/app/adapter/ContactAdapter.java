/*
 * Shows staff contacts in a RecyclerView, one card per ContactStaff, and lets a card's action open
 * the system contact-insert screen prefilled with that person's name, email and phone. Both list
 * fields start as the same list passed to the constructor. getItemCount and onBindViewHolder read
 * contacts, while the filter is built once from allContacts and handed this adapter.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.viewholder.ContactHolder;

import com.zendator.connect.R;
import com.zendator.connect.models.ContactStaff;
import com.zendator.connect.other.ContactStaffFilter;
import com.zendator.connect.other.OnItemActionListener;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactHolder> implements Filterable {
    public ArrayList<ContactStaff> contacts;
    public ArrayList<ContactStaff> allContacts;
    ContactStaffFilter contactFilter;

    /**
     * ctxt is not stored. Because contacts and allContacts hold one reference here, a change to
     * that list's contents shows through both fields until contacts is reassigned.
     */
    public ContactAdapter(Context ctxt,ArrayList<ContactStaff> contact) {
        contacts = contact;
        allContacts = contact;
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        holder.name.setText(contacts.get(position).getStname());
        holder.designation.setText(contacts.get(position).getDesignation());
        holder.department.setText(contacts.get(position).getDepartment());
        holder.email.setText(contacts.get(position).getEmail());
        holder.phone.setText(contacts.get(position).getPhone());
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes of card_row's root view get no parent layout
        // params to resolve against.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_row, null);
        ContactHolder holder = new ContactHolder(view);
        holder.setListener(new OnItemActionListener() {
            @Override
            public void onItemAction(View v, int position, String name, String mail, String phone) {
                //save to contact book
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                // The intent carries only the insert action, this type and three extras, filled
                // with the values exactly as the holder passes them to onItemAction.
                intent.setType("vnd.android.cursor.dir/contact");
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                View cView = LayoutInflater.from(v.getContext())
                        .inflate(R.layout.card_row, null);
                // The activity is started through the context of a freshly inflated card_row.
                // LayoutInflater.from(v.getContext()) ties that view to the clicked view's
                // context.
                cView.getContext().startActivity(intent);
            }
        });
        return holder;
    }
    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and reused afterwards, so every later call returns the filter
        // bound to the original allContacts list.
        if (contactFilter == null) {
            contactFilter = new ContactStaffFilter(allContacts, this);
        }
        return contactFilter;
    }
}
