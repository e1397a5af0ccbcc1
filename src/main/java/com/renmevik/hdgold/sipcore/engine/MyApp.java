/*
 * Starts pjsua2 with UDP and TLS transports, creates accounts and tears everything down again.
 * init must run first, because it sets the static observer that account and call callbacks use and
 * creates the endpoint the other methods need.
 */
package com.renmevik.hdgold.sipcore.engine;

import android.util.Log;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Owns the pjsua2 endpoint and the accounts. The observer is static, so accounts and calls reach it.
 */
public class MyApp {
    static MyAppObserver observer;
    public ArrayList<MyAccount> accList = new ArrayList<>();
    private Endpoint ep;

    public void init(MyAppObserver obs, String appDir) {
        observer = obs;
        ep = new Endpoint();
        try {
            ep.libCreate();
            ep.libInit(new EpConfig());
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, new TransportConfig());
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, new TransportConfig());
            // A failure at any step is only logged and skips the steps after it, including
            // libStart.
            ep.libStart();
        } catch (Exception e) {
            Log.e("MyApp", "init", e);
        }
    }

    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount acc = new MyAccount(cfg);
        try {
            acc.create(cfg);
        } catch (Exception e) {
            Log.e("MyApp", "addAcc", e);
            // A failed account is not kept in accList, and the caller gets null instead.
            return null;
        }
        accList.add(acc);
        return acc;
    }

    public void deinit() {
        // Accounts are deleted before the library is destroyed.
        for (MyAccount acc : accList) {
            acc.delete();
        }
        accList.clear();
        try {
            ep.libDestroy();
        } catch (Exception e) {
            Log.e("MyApp", "deinit", e);
        }
        ep.delete();
    }
}
