package com.renmevik.hdgold.sipcore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmevik.hdgold.main.utils.ZemSettings;

/**
 * Receives the "IWillStartAuto" broadcast of a destroyed PjSipService and starts it again, unless the user exited.
 */
public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new ZemSettings(context).getIsExited()) {
            context.startService(PjSipService.createIntent(context));
        }
    }
}
