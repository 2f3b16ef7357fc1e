/*
 * Shows a dialog that lists stores and, as the user types, narrows the list to those whose name
 * contains the text, ignoring case. The adapter is bound to shownStores, a copy that the text
 * watcher refills from the untouched original list after each edit. A tap hands the store shown at
 * that position to the listener, together with the dialog.
 */
package com.norlabex.cat.store;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SearchDlg extends MyDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(SearchDlg dialog, PersonalStore item);
    }

    public SearchDlg(Context context, List<PersonalStore> personalStores, OnItemSelectedListener listener) {
        super(context);
        setContentView(R.layout.dlg_search);
        // This is a copy, so clearing it while filtering leaves the caller's list intact; that
        // list is the source for every refill.
        List<PersonalStore> shownStores = new ArrayList<>(personalStores);
        PersonalListAdapter adapter = new PersonalListAdapter(context, shownStores);
        ListView listApps = findViewById(R.id.list_apps);
        listApps.setAdapter(adapter);
        // The position indexes shownStores, not the original list, so after filtering it still
        // points to the tapped store.
        listApps.setOnItemClickListener((parent, view, position, id) -> listener.onItemSelected(this, shownStores.get(position)));

        EditText editSearch = findViewById(R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing cLo gives clo, which matches Clock but not Notes. Empty text
                // matches every name, so clearing the field restores the full list.
                String text = s.toString().toLowerCase();
                shownStores.clear();
                for (PersonalStore personalStore : personalStores) {
                    if (personalStore.getName().toLowerCase().contains(text)) {
                        shownStores.add(personalStore);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
