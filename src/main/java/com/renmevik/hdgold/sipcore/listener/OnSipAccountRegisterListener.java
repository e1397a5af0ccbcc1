package com.renmevik.hdgold.sipcore.listener;

import com.renmevik.hdgold.sipcore.service.OnBaseListener;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * This interface will be used to notify ui or other required place of registration status
 */
public interface OnSipAccountRegisterListener extends OnBaseListener {
    void notifyRegState(pjsip_status_code code, String reason, int expiration, String topIp);
}
