/*
 * Forwards pjsua2 account callbacks to the shared static observer: registration results as code,
 * reason and expiry, and each incoming call wrapped as a MyCall bound to this account.
 */
package com.renmevik.hdgold.sipcore.engine;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class MyAccount extends Account {
    public AccountConfig cfg;

    MyAccount(AccountConfig config) {
        cfg = config;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        MyApp.observer.notifyIncomingCall(new MyCall(this, prm.getCallId()));
    }
}
