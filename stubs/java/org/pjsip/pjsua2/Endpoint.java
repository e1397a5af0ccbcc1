// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

import android.os.Handler;
import android.os.Looper;

/**
 * The library. Its callbacks are posted to the main looper, never run inside the call that causes
 * them, as the native engine runs them on its own thread.
 */
public class Endpoint {
    private static Endpoint instance;
    private final AudDevManager audDevManager = new AudDevManager();
    private int transports;

    public Endpoint() {
        instance = this;
    }

    public static Endpoint instance() throws Exception {
        if (instance == null) {
            throw new Exception("no endpoint");
        }
        return instance;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void libCreate() throws Exception {
    }

    public void libInit(EpConfig config) throws Exception {
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        return transports++;
    }

    public void libStart() throws Exception {
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void libDestroy() throws Exception {
        if (instance == this) {
            instance = null;
        }
    }

    public void delete() {
    }
}
