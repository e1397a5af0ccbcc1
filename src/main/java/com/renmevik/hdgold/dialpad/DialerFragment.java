/*
 * Drives the dial pad: a key press appends its tag character to the number field, delete removes
 * the last character, and call opens CallActivity with the number after saving it as the last
 * dialed number in ZemSettings. While its view exists the fragment is registered with Application
 * for SIP registration and balance notifications, and onDestroyView removes both. Both handlers
 * post their text updates to the UI thread. bindKeys is also used by DtmfDialogFragment for its
 * keypad.
 */
package com.renmevik.hdgold.dialpad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.main.Application;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.engine.SipProfile;
import com.renmevik.hdgold.sipcore.listener.OnBalanceUpdate;
import com.renmevik.hdgold.sipcore.listener.OnSipAccountRegisterListener;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The dialpad tab: a number typed on the keys is called on the call screen, and the registration
 * state and the balance are shown as the SIP service reports them.
 */
public class DialerFragment extends Fragment implements View.OnClickListener, OnSipAccountRegisterListener, OnBalanceUpdate {

    private EditText numberView;
    private TextView regStateView;
    private TextView balanceView;

    /**
     * Each key of the dialpad_keys layout carries its character as its tag.
     */
    static void bindKeys(View keys, View.OnClickListener listener) {
        // Each of these twelve tags must be present in the given view, since findViewWithTag
        // returns null for a missing one.
        for (char key : "0123456789*#".toCharArray()) {
            keys.findViewWithTag(String.valueOf(key)).setOnClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialer, container, false);
        numberView = view.findViewById(R.id.dialer_number);
        regStateView = view.findViewById(R.id.dialer_reg_state);
        balanceView = view.findViewById(R.id.dialer_balance);
        // Keys, delete and call share this fragment as their listener; onClick tells them apart by
        // view id.
        bindKeys(view, this);
        view.findViewById(R.id.dialer_delete).setOnClickListener(this);
        view.findViewById(R.id.dialer_call).setOnClickListener(this);
        // Both listeners are removed in onDestroyView, so notifications only reach a fragment that
        // has a view.
        Application.getInstance().addUIListener(OnSipAccountRegisterListener.class, this);
        Application.getInstance().addUIListener(OnBalanceUpdate.class, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
        Application.getInstance().removeUIListener(OnBalanceUpdate.class, this);
    }

    @Override
    public void onClick(View view) {
        String number = numberView.getText().toString();
        if (view.getId() == R.id.dialer_delete) {
            // The guard keeps substring from running on an empty field, where the end index would
            // be -1.
            if (number.length() > 0) {
                numberView.setText(number.substring(0, number.length() - 1));
            }
        } else if (view.getId() == R.id.dialer_call) {
            call(number);
        } else {
            // Any other clicked view is a key whose String tag is appended: pressing "5" then "#"
            // gives "5#".
            numberView.append((String) view.getTag());
        }
    }

    /**
     * Opens the call screen for the number and keeps it; an empty field gets the last number back.
     */
    private void call(String number) {
        ZemSettings settings = new ZemSettings(getActivity());
        // A first tap on an empty field only refills it with the saved number; a second tap calls
        // that number.
        if (number.isEmpty()) {
            numberView.setText(settings.getLastDialedNumber());
            return;
        }
        settings.setLastDialedNumber(number);
        settings.save();
        startActivity(new Intent(getActivity(), CallActivity.class).putExtra("DialedNumber", number));
    }

    /**
     * 200 with an expiration means registered; anything else shows the reason.
     */
    @Override
    public void notifyRegState(final pjsip_status_code code, final String reason, final int expiration, String topIp) {
        // Only a 200 OK with a positive expiration counts as registered; a 200 with expiration 0
        // shows the reason text instead.
        Application.getInstance().runOnUiThread(() -> regStateView.setText(
                code == pjsip_status_code.PJSIP_SC_OK && expiration > 0
                        ? regStateView.getResources().getString(R.string.dialer_registered) : reason));
    }

    @Override
    public void onBalanceUpdate() {
        // The notification carries no value; the current balance is read from SipProfile and
        // formatted into the dialer_balance string.
        Application.getInstance().runOnUiThread(() -> balanceView.setText(
                balanceView.getResources().getString(R.string.dialer_balance, SipProfile.getInstance().getBalance())));
    }
}
