package com.renmevik.hdgold.sipcore.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renmevik.hdgold.dialpad.CallActivity;
import com.renmevik.hdgold.main.Application;
import com.renmevik.hdgold.main.utils.ZemSettings;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsua_call_flag;

/**
 * The SIP state the screens share: current account and call, balance and min-in-sec.
 */
public class SipProfile {
    private static SipProfile instance;
    private MyAccount account;
    private MyCall call;
    private String balance = "";
    private String minInSec = "";
    private boolean inComingCall;

    public static SipProfile getInstance() {
        if (instance == null) {
            instance = new SipProfile();
        }
        return instance;
    }

    public MyAccount getAccount() {
        return account;
    }

    public void setAccount(MyAccount account) {
        this.account = account;
    }

    public MyCall getCall() {
        return call;
    }

    /**
     * Clearing the call ends it, incoming or not, so the next call starts as an outgoing one.
     */
    public void setCall(MyCall call) {
        this.call = call;
        if (call == null) {
            inComingCall = false;
        }
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getMinInSec() {
        return minInSec;
    }

    public void setMinInSec(String minInSec) {
        this.minInSec = minInSec == null ? "" : minInSec;
    }

    public boolean isInComingCall() {
        return inComingCall;
    }

    /**
     * Places a call on the current account to the number at the SIP server and makes it current.
     */
    public void makeCallWithOptions(String number) {
        String server = new ZemSettings(Application.getInstance()).get_SipIp();
        MyCall newCall = new MyCall(account, -1);
        try {
            newCall.makeCall("sip:" + number + "@" + server, new CallOpParam(true));
            call = newCall;
            inComingCall = false;
        } catch (Exception e) {
            Log.e("SipProfile", "makeCall", e);
        }
    }

    /**
     * Makes the ringing call current and opens the call screen with the caller's URI.
     */
    public void showIncomingCall(MyCall incoming, Context context) {
        call = incoming;
        inComingCall = true;
        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.putExtra("DialedNumber", incoming.getInfo().getRemoteUri());
        } catch (Exception e) {
            Log.e("SipProfile", "showIncomingCall", e);
        }
        context.startActivity(intent);
    }

    public void holdCall() {
        try {
            call.setHold(new CallOpParam(true));
        } catch (Exception e) {
            Log.e("SipProfile", "holdCall", e);
        }
    }

    public void unHoldCall() {
        CallOpParam prm = new CallOpParam(true);
        prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
        try {
            call.reinvite(prm);
        } catch (Exception e) {
            Log.e("SipProfile", "unHoldCall", e);
        }
    }
}
