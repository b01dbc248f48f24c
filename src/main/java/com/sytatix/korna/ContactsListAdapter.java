/*
 * Shows each ContactsApplication as a grid cell with its icon and header, and reports taps by the
 * entry's link. The hosting activity sets a listener through setOnCategoryClick, and
 * onBindViewHolder wires each cell that has a link to pass that link on. Holders are recycled, so
 * every bind sets or clears the icon, the header visibility and the click listener, and a reused
 * cell doesn't carry these over from an earlier entry.
 */
package com.sytatix.korna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.ViewHolder> {
    private final LayoutInflater layoutInflater;
    private final List<ContactsApplication> items;
    private final Context context;

    private OnItemClickListener itemClickListener;

    public ContactsListAdapter(Context context, List<ContactsApplication> items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = layoutInflater.inflate(R.layout.row_contacts_list, parent, false);
            return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(items != null && items.size() > 0) {
            final ContactsApplication ca = items.get(position);
            if(ca.getContactsIcon() != null) {
                String url = ApplicationConstants.URL_PATH_CONTACTS_ICON+ca.getContactsIcon()+".png";
                Glide.with(context).load(url).into(holder.contactsIcon);
            }else {
                // Clearing cancels any pending load into this reused view and removes its old
                // image.
                Glide.with(context).clear(holder.contactsIcon);
            }

            if(ca.getContactsHeader() != null) {
                holder.contactsHeaderText.setVisibility(View.VISIBLE);
                holder.contactsHeaderText.setText(ca.getContactsHeader());
            }else {
                holder.contactsHeaderText.setVisibility(View.GONE);
            }
            if(ca.getContactsLink() != null) {
                // The link text is filled in but kept hidden; the link is used only through the
                // click handler.
                holder.contactsLinkText.setVisibility(View.GONE);
                holder.contactsLinkText.setText(ca.getContactsLink());

                // The lambda reads itemClickListener when the cell is tapped, so the listener may
                // be set after binding, as ContactsActivity does right after setAdapter.
                holder.itemView.setOnClickListener(
                        v -> itemClickListener.onItemClickListener(ca.getContactsLink()));
            }else {
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView contactsHeaderText;
        private final TextView contactsLinkText;
        private final ImageView contactsIcon;

        ViewHolder(View itemView) {
            super(itemView);
            contactsIcon = itemView.findViewById(R.id.contactsIcon);
            contactsHeaderText = itemView.findViewById(R.id.contactsheaderTxt);
            contactsLinkText = itemView.findViewById(R.id.contactslinkTxt);

        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnCategoryClick(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(String url);
    }
}
