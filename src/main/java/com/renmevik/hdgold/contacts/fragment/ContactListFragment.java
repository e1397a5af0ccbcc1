/*
 * Lists every phone number in the device's contacts, one row per number with its contact's display
 * name, sorted by name, and opens the call screen for a tapped row. The add button starts the
 * system new-contact screen through the activity with request code 10. While its view exists the
 * fragment is registered with Application as an OnContactChangedListener, and onContactChange
 * reruns loadContacts to rebuild the list. Without the READ_CONTACTS permission the list is shown
 * empty.
 */
package com.renmevik.hdgold.contacts.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.dialpad.CallActivity;
import com.renmevik.hdgold.main.Application;
import com.renmevik.hdgold.main.listener.OnContactChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts with their numbers. Tapping one calls it; the add button opens the
 * system's new-contact screen, and the list reloads when MainActivity reports a change.
 */
public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener, OnContactChangedListener {

    ListView contactList;
    /**
     * Row maps keyed "name" and "number", in adapter order; onItemClick reads the tapped row's
     * number by position.
     */
    List<Map<String, String>> contacts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        contactList = view.findViewById(R.id.contact_list);
        contactList.setOnItemClickListener(this);
        view.findViewById(R.id.contact_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                // Request 10 comes back to MainActivity.onActivityResult, which notifies the listeners.
                getActivity().startActivityForResult(intent, 10);
            }
        });
        // Registered here and removed in onDestroyView, so change reports only reach a fragment
        // that has a view.
        Application.getInstance().addUIListener(OnContactChangedListener.class, this);
        loadContacts();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Application.getInstance().removeUIListener(OnContactChangedListener.class, this);
    }

    void loadContacts() {
        // A new list on each load, so rows from an earlier load are not duplicated.
        contacts = new ArrayList<>();
        // The permission is only checked, never requested; when it is missing the adapter is still
        // set with the empty list, clearing any earlier rows.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Querying phone data rows gives one row per number, so a contact with two numbers
            // appears twice; the two projected columns sit at indexes 0 and 1 as read below.
            Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // A null cursor leaves the list empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, String> contact = new HashMap<>();
                    contact.put("name", cursor.getString(0));
                    contact.put("number", cursor.getString(1));
                    contacts.add(contact);
                }
                cursor.close();
            }
        }
        // Binds "name" to contact_name and "number" to contact_number.
        contactList.setAdapter(new SimpleAdapter(getContext(), contacts, R.layout.row_contact,
                new String[]{"name", "number"}, new int[]{R.id.contact_name, R.id.contact_number}));
    }

    @Override
    public void onContactChange() {
        // loadContacts replaces the ListView's adapter, so this notification has to arrive on the
        // UI thread.
        loadContacts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CallActivity.class);
        // The number string is passed as stored in contacts, under the DialedNumber extra that
        // CallActivity is started with.
        intent.putExtra("DialedNumber", contacts.get(position).get("number"));
        startActivity(intent);
    }
}
