package com.renmevik.hdgold.sipcore.listener;

import com.renmevik.hdgold.sipcore.service.OnBaseListener;

import org.pjsip.pjsua2.CallInfo;

/**
 * This interface will be used to notify ui or other required place of call state
 */
public interface OnCallListener extends OnBaseListener {
    void notifyCallState(CallInfo ci);

    void notifyCallMediaState(CallInfo ci);
}
