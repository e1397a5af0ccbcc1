/*
 * Shows the saved SIP user from ZemSettings and passes each of the four menu entries to the
 * hosting activity. onClick casts the activity to OnMainMenuClickListener on every press, so the
 * host activity must implement that interface or a click throws ClassCastException.
 */
package com.renmevik.hdgold.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.main.listener.OnMainMenuClickListener;
import com.renmevik.hdgold.main.utils.ZemSettings;

/**
 * The settings tab: the signed-in number and the menu entries, handled by the activity as an
 * OnMainMenuClickListener.
 */
public class SigninFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        TextView number = view.findViewById(R.id.signin_number);
        // Read once when the view is created; a later change to the setting shows only after the
        // view is rebuilt.
        number.setText(new ZemSettings(getActivity()).getSipUser());

        view.findViewById(R.id.menu_about).setOnClickListener(this);
        view.findViewById(R.id.menu_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.menu_pointers).setOnClickListener(this);
        view.findViewById(R.id.menu_exit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Looked up on each click, so it follows whichever activity currently hosts the fragment.
        OnMainMenuClickListener listener = (OnMainMenuClickListener) getActivity();
        // A clicked id not listed below does nothing.
        switch (v.getId()) {
            case R.id.menu_about:
                listener.showAboutUs();
                break;
            case R.id.menu_privacy_policy:
                listener.showPrivacyPolicy();
                break;
            case R.id.menu_pointers:
                listener.downloadPointers();
                break;
            case R.id.menu_exit:
                listener.quitApp();
                break;
        }
    }
}
