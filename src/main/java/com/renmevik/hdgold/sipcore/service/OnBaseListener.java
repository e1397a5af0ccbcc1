package com.renmevik.hdgold.sipcore.service;

/**
 * This interface will be extended by all type of sip listener. It will make sure a single point connection with ui plus for smoothly way of notifying
 */
public interface OnBaseListener {

}
