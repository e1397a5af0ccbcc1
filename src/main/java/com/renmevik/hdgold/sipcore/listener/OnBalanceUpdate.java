package com.renmevik.hdgold.sipcore.listener;

import com.renmevik.hdgold.sipcore.service.OnBaseListener;

/**
 * This interface will be used to notify ui or other required place of updated balance
 */
public interface OnBalanceUpdate extends OnBaseListener {
    void onBalanceUpdate();
}
