/*
 * Shows the twelve-key pad as a dialog and sends each pressed key's tag as a DTMF digit. The call
 * id is fixed at creation in the arguments bundle, which the fragment keeps across recreation.
 * Each press compares that id with SipProfile's current call and drops the digit when there is no
 * call or a different call is current.
 */
package com.renmevik.hdgold.dialpad;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.sipcore.engine.SipProfile;

import org.pjsip.pjsua2.Call;

/**
 * The in-call keypad: each key is sent as a DTMF digit on the call it was opened for, while that
 * call is still the current one.
 */
public class DtmfDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Create through this factory; onClick reads "callId" from the arguments, which the plain
     * constructor leaves unset.
     */
    public static DtmfDialogFragment newInstance(int callId) {
        DtmfDialogFragment fragment = new DtmfDialogFragment();
        Bundle args = new Bundle();
        args.putInt("callId", callId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View keys = inflater.inflate(R.layout.dialpad_keys, container, false);
        DialerFragment.bindKeys(keys, this);
        return keys;
    }

    @Override
    public void onClick(View key) {
        Call call = SipProfile.getInstance().getCall();
        // A dialog left open after its call ended, with a new call now current, sends nothing.
        if (call != null && call.getId() == getArguments().getInt("callId")) {
            try {
                // dialDtmf is declared to throw; a failure is printed and that key press is
                // dropped.
                call.dialDtmf((String) key.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
