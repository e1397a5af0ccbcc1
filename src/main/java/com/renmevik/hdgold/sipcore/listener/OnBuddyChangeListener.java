package com.renmevik.hdgold.sipcore.listener;

import com.renmevik.hdgold.sipcore.engine.MyBuddy;
import com.renmevik.hdgold.sipcore.service.OnBaseListener;

/**
 * This interface will be used to notify ui or other required place of buddy status
 */
public interface OnBuddyChangeListener extends OnBaseListener {
    void notifyBuddyState(MyBuddy buddy);
}
