package com.renmevik.hdgold.sipcore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renmevik.hdgold.main.utils.Connectivity;
import com.renmevik.hdgold.sipcore.engine.SipProfile;

/**
 * This receiver is triggered by the alarm and renews the SIP account registration when the device is connected.
 */

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Alerm Manager", "I'm running");
        if (Connectivity.isConnected(context)) {
            try {
                SipProfile.getInstance().getAccount().setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
