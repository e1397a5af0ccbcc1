package com.renmevik.hdgold.main.listener;

import com.renmevik.hdgold.sipcore.service.OnBaseListener;

/**
 * Notified when the phone's contacts may have changed (a contact was added).
 */
public interface OnContactChangedListener extends OnBaseListener {

    void onContactChange();
}
