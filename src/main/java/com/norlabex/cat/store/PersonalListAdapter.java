/*
 * Adapter that lists stores by name only, inflating item_pack_list rows and reusing recycled
 * views. It keeps the list reference passed to its constructor.
 */
package com.norlabex.cat.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class PersonalListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<PersonalStore> storeList;
    Context context;

    public PersonalListAdapter(Context context, List<PersonalStore> storeList) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.storeList = storeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView read the list directly and rely on it
        // being non-null.
        return storeList == null ? 0 : storeList.size();
    }

    @Override
    public Object getItem(int position) {
        return storeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pack_list, parent, false);
        }
        TextView txtName = convertView.findViewById(R.id.txt_name);


        txtName.setText(storeList.get(position).getName());

        return convertView;
    }
}
