/*
 * Binds each PersonalStore in a list to a row inflated from the layout resource given at
 * construction. It writes the store's name into txt_name and has Picasso load its icon into
 * image_icon, showing icon_app when that load fails.
 */
package com.norlabex.cat.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PersonalStoreAdapter extends ArrayAdapter<PersonalStore> {
    private final int resource;

    public PersonalStoreAdapter(Context context, int resource, List<PersonalStore> personalStores) {
        super(context, resource, personalStores);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled, so inflation happens only when the list has no old view to hand back.
        // Passing false for attachToRoot leaves it to the list to add the row to its parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        PersonalStore personalStore = getItem(position);
        TextView txtName = convertView.findViewById(R.id.txt_name);
        ImageView imageIcon = convertView.findViewById(R.id.image_icon);

        txtName.setText(personalStore.getName());
        // Picasso loads off the main thread and cancels an earlier request for the same ImageView,
        // so a recycled row does not end up with the icon of its previous position.
        Picasso.get().load(personalStore.getIcon()).error(R.drawable.icon_app).into(imageIcon);
        return convertView;
    }
}
