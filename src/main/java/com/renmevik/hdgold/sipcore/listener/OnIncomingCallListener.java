package com.renmevik.hdgold.sipcore.listener;

import com.renmevik.hdgold.sipcore.engine.MyCall;
import com.renmevik.hdgold.sipcore.service.OnBaseListener;

/**
 * This interface will be used to notify ui or other required place of incoming call
 */
public interface OnIncomingCallListener extends OnBaseListener {
    void notifyIncomingCall(MyCall call);
}
