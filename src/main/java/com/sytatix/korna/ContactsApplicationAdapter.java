/*
 * Binds a list of ContactsApplication entries to list-item views for an AdapterView, loading each
 * icon with Glide and filling the header and subheader texts. getView reuses a recycled row when
 * one is passed in and inflates the item layout otherwise. The link text view is always hidden.
 * The adapter keeps its own reference to the given list, so getCount follows that list's size.
 */
package com.sytatix.korna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ContactsApplicationAdapter extends ArrayAdapter<ContactsApplication> {

    private List<ContactsApplication> items;


    public ContactsApplicationAdapter(Context context, List<ContactsApplication> items) {

        super(context, R.layout.activity_contacts_listitem, items);
        this.items = items;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            convertView = li.inflate(R.layout.activity_contacts_listitem, null);
        }

        final ContactsApplication ca = items.get(position);
        // For a null entry the view is returned untouched, with whatever a recycled row already
        // showed.
        if (ca != null) {

            ImageView contactsicon = convertView.findViewById(R.id.contactsIcon);

            TextView contactsheader = convertView.findViewById(R.id.contactsheaderTxt);
            TextView contactssubheader = convertView.findViewById(R.id.contactssubheaderTxt);
            TextView contactslink = convertView.findViewById(R.id.contactslinkTxt);
            if(contactsicon != null)
            {
                // The icon name is appended straight after the path prefix with no separator, then
                // ".png".
                String url = ApplicationConstants.URL_PATH_CONTACTS_ICON+ca.getContactsIcon()+".png";

                Glide.with(getContext()).load(url).into(contactsicon);

            }

            contactslink.setVisibility(View.GONE);
            if(contactsheader != null)
            {
                contactsheader.setText(ca.getContactsHeader());
            }
            if(contactssubheader != null)
            {
                contactssubheader.setText(ca.getContactsSubheader());
            }
            if(contactslink != null)
            {
                contactslink.setText(ca.getContactsLink());
            }
        }

        return convertView;
    }
}
