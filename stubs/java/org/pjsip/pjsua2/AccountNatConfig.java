// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private boolean iceEnabled;
    private int iceMaxHostCands = -1;
    private boolean turnEnabled;
    private String turnServer = "";
    /**
     * Null until set. In pjsua2, an AccountConfig's NAT settings start from pjsua's defaults,
     * where the TURN connection type is UDP.
     */
    private pj_turn_tp_type turnConnType;
    private String turnUserName = "";
    private String turnPassword = "";

    public void setIceEnabled(boolean value) {
        iceEnabled = value;
    }

    public boolean getIceEnabled() {
        return iceEnabled;
    }

    public void setIceMaxHostCands(int value) {
        iceMaxHostCands = value;
    }

    public int getIceMaxHostCands() {
        return iceMaxHostCands;
    }

    public void setTurnEnabled(boolean value) {
        turnEnabled = value;
    }

    public boolean getTurnEnabled() {
        return turnEnabled;
    }

    public void setTurnServer(String value) {
        turnServer = value;
    }

    public String getTurnServer() {
        return turnServer;
    }

    public void setTurnConnType(pj_turn_tp_type value) {
        turnConnType = value;
    }

    public pj_turn_tp_type getTurnConnType() {
        return turnConnType;
    }

    public void setTurnUserName(String value) {
        turnUserName = value;
    }

    public String getTurnUserName() {
        return turnUserName;
    }

    public void setTurnPassword(String value) {
        turnPassword = value;
    }

    public String getTurnPassword() {
        return turnPassword;
    }
}
