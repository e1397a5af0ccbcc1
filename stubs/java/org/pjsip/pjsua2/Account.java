// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

/**
 * A SIP account. Registering always succeeds with 200 OK. receiveCall (stand-in only) plays a far
 * end calling this account.
 */
public class Account {
    /** pjsip's default registration expiry, in seconds. */
    static final int REGISTRATION_EXPIRES = 300;
    private boolean deleted;

    public void create(AccountConfig cfg) throws Exception {
        setRegistration(true);
    }

    public void setRegistration(boolean renew) throws Exception {
        final int expiration = renew ? REGISTRATION_EXPIRES : 0;
        Endpoint.post(() -> {
            if (!deleted) {
                onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", expiration));
            }
        });
    }

    public void receiveCall(String remoteUri) {
        final int callId = Call.incoming(remoteUri);
        Endpoint.post(() -> {
            if (!deleted) {
                onIncomingCall(new OnIncomingCallParam(callId));
            }
        });
    }

    public void delete() {
        deleted = true;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
