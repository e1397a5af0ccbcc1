// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";
    private long retryIntervalSec;

    public void setRegistrarUri(String value) {
        registrarUri = value;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRetryIntervalSec(long value) {
        retryIntervalSec = value;
    }

    public long getRetryIntervalSec() {
        return retryIntervalSec;
    }
}
