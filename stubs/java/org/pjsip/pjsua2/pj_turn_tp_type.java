// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

public enum pj_turn_tp_type {
    PJ_TURN_TP_TCP
}
