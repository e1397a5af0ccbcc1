// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

import java.util.Arrays;
import java.util.List;

/**
 * SetSipKey, RtpSipKey and pjnathTurnPropertyChange are the provider's own members: each keeps the
 * arguments of its last call, readable in order through getSipKey, getRtpSipKey and getTurnProperty.
 */
public class AccountConfig {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();
    private final AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private List<Object> sipKey;
    private List<Object> rtpSipKey;
    private List<Object> turnProperty;

    public void setIdUri(String value) {
        idUri = value;
    }

    public String getIdUri() {
        return idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    public AccountMediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public void SetSipKey(int enabled, String key, int keyLength) {
        sipKey = Arrays.<Object>asList(enabled, key, keyLength);
    }

    public void RtpSipKey(int enabled, String key, int keyLength, int rtpEnabled, int ddp, int ppd) {
        rtpSipKey = Arrays.<Object>asList(enabled, key, keyLength, rtpEnabled, ddp, ppd);
    }

    public void pjnathTurnPropertyChange(int enabled, int keyLength, String key) {
        turnProperty = Arrays.<Object>asList(enabled, keyLength, key);
    }

    public List<Object> getSipKey() {
        return sipKey;
    }

    public List<Object> getRtpSipKey() {
        return rtpSipKey;
    }

    public List<Object> getTurnProperty() {
        return turnProperty;
    }
}
