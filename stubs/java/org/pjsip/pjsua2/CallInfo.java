// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final pjsip_status_code lastStatusCode;
    private final String remoteUri;

    CallInfo(pjsip_inv_state state, pjsip_status_code lastStatusCode, String remoteUri) {
        this.state = state;
        this.lastStatusCode = lastStatusCode;
        this.remoteUri = remoteUri;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getRemoteUri() {
        return remoteUri;
    }
}
