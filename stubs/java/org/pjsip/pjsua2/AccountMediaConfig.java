// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

public class AccountMediaConfig {
    private pjmedia_srtp_use srtpUse = pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED;
    private int srtpSecureSignaling;

    public void setSrtpUse(pjmedia_srtp_use value) {
        srtpUse = value;
    }

    public pjmedia_srtp_use getSrtpUse() {
        return srtpUse;
    }

    public void setSrtpSecureSignaling(int value) {
        srtpSecureSignaling = value;
    }

    public int getSrtpSecureSignaling() {
        return srtpSecureSignaling;
    }
}
