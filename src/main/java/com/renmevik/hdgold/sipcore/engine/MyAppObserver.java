package com.renmevik.hdgold.sipcore.engine;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Receives the engine's events: registration, incoming calls, call and media states, buddies.
 */
public interface MyAppObserver {
    void notifyRegState(pjsip_status_code code, String reason, int expiration);

    void notifyIncomingCall(MyCall call);

    void notifyCallState(MyCall call);

    void notifyCallMediaState(MyCall call);

    void notifyBuddyState(MyBuddy buddy);
}
