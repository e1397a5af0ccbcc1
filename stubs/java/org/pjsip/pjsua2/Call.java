// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

/**
 * One call. remote (stand-in only) moves it as the far end would; isOnHold and getDtmfDigits (stand-in
 * only) read what the app did to it.
 */
public class Call {
    private static int nextId;
    private static final Map<Integer, String> incoming = new HashMap<>();
    private int id;
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private pjsip_status_code lastStatusCode;
    private String remoteUri = "";
    private boolean onHold;
    private final StringBuilder dtmfDigits = new StringBuilder();
    private final AudioMedia audioMedia = new AudioMedia();
    private boolean deleted;

    public Call(Account acc, int callId) {
        id = callId;
        String uri = incoming.remove(callId);
        if (uri != null) {
            remoteUri = uri;
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        }
    }

    static int incoming(String remoteUri) {
        incoming.put(nextId, remoteUri);
        return nextId++;
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() throws Exception {
        return new CallInfo(state, lastStatusCode, remoteUri);
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        id = nextId++;
        remoteUri = dstUri;
        move(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null);
    }

    public void answer(CallOpParam prm) throws Exception {
        int code = prm.getStatusCode().swigValue();
        move(code < 200 ? pjsip_inv_state.PJSIP_INV_STATE_EARLY : code < 300
                ? pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED : pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED,
                prm.getStatusCode());
    }

    public void hangup(CallOpParam prm) throws Exception {
        move(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, prm.getStatusCode());
    }

    public void remote(pjsip_inv_state newState, pjsip_status_code statusCode) {
        move(newState, statusCode);
    }

    /**
     * Only sets a flag here, unlike pjsua2, which sends a re-INVITE to hold the call.
     */
    public void setHold(CallOpParam prm) throws Exception {
        onHold = true;
    }

    public void reinvite(CallOpParam prm) throws Exception {
        if ((prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0) {
            onHold = false;
        }
    }

    public void dialDtmf(String digits) throws Exception {
        dtmfDigits.append(digits);
    }

    /**
     * medIdx is ignored: any index gives the same AudioMedia, even with no active media, unlike
     * pjsua2, which throws then.
     */
    public AudioMedia getAudioMedia(int medIdx) throws Exception {
        return audioMedia;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public String getDtmfDigits() {
        return dtmfDigits.toString();
    }

    /**
     * Only stops callbacks already posted; unlike pjsua2, nothing native is freed.
     */
    public void delete() {
        deleted = true;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    private void move(final pjsip_inv_state newState, pjsip_status_code statusCode) {
        state = newState;
        lastStatusCode = statusCode;
        Endpoint.post(() -> {
            if (!deleted) {
                onCallState(new OnCallStateParam());
                if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    onCallMediaState(new OnCallMediaStateParam());
                }
            }
        });
    }
}
