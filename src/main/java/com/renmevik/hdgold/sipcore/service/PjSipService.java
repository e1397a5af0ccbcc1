/*
 * Runs the SIP engine as a sticky Android service. It owns the process-wide pjsua2 instance in the
 * static app field, builds the account configuration in the static accCfg from ZemSettings, and
 * reacts to the library's registration and call callbacks. onCreate starts the chain initPjSip →
 * registerAccount → configureAccount. That chain sets identity and credentials, picks transport
 * setup 1, 2 or 3 (from settings or from an IP lookup on a background thread), and the chosen
 * configure method deletes and re-adds the account. It then fetches the balance and a seconds
 * value over HTTP. Other classes steer the service by posting MSG_TYPE messages to the static
 * handler and by setting the static listeners.
 */
package com.renmevik.hdgold.sipcore.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmevik.hdgold.main.Application;
import com.renmevik.hdgold.main.utils.Connectivity;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.engine.MyApp;
import com.renmevik.hdgold.sipcore.engine.MyAppObserver;
import com.renmevik.hdgold.sipcore.engine.MyBuddy;
import com.renmevik.hdgold.sipcore.engine.MyCall;
import com.renmevik.hdgold.sipcore.engine.SipProfile;
import com.renmevik.hdgold.sipcore.listener.OnBalanceUpdate;
import com.renmevik.hdgold.sipcore.listener.OnSipAccountRegisterListener;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pj_turn_tp_type;
import org.pjsip.pjsua2.pjmedia_srtp_use;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class PjSipService extends Service implements Handler.Callback, MyAppObserver {

    /**
     * Process-wide pjsua2 instance. It is created only while null, and a DEINIT_SIP message sets
     * it back to null so that the next initPjSip or registerAccount builds a fresh one.
     */
    public static MyApp app = null;
    static OnSipAccountRegisterListener registerListener;
    static CallListener callListener;
    static OnBalanceUpdate balanceListener;
    public static Handler handler;
    /**
     * Configuration of the current account. registerAccount either makes a new one or takes the
     * existing account's cfg, and the configure methods mutate it in place before re-adding the
     * account.
     */
    public static AccountConfig accCfg = null;
    /**
     * Assigned by configureAccount and read by the three configure methods, so those must run
     * after configureAccount has set it, including when called later from the IP lookup callback.
     */
    ZemSettings settings;
    /**
     * Fallback transport type for loadIPDetails. It starts at 1 and is replaced by the saved
     * default only when the configuration type is 0.
     */
    int defaultConfigType = 1;
    RequestQueue requestQueue;


    public static Intent createIntent(Context c) {
        return new Intent(c, PjSipService.class);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through its static fields and
        // methods.
        return null;
    }

    /**
     * Service will start from here: creates the request queue, initializes pjsip and creates the message handler.
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue must exist before initPjSip, because configureAccount ends by calling
        // updateBalance and updateMinInSec, which add requests to it.
        requestQueue = Volley.newRequestQueue(this);
        initPjSip();
        handler = new Handler(this);
        // A repeating wake-up alarm broadcasts to AlarmReceiver about every fifteen minutes, first
        // firing one interval from now; being inexact, each delivery may be shifted to batch with
        // other alarms. The PendingIntent is identical each time, so a recreated service replaces
        // the earlier alarm instead of adding a second one.
        long renewal = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + renewal, renewal, PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue so queued requests are no longer dispatched, then broadcasts the
        // custom IWillStartAuto action to any receiver registered for it. onTaskRemoved sends the
        // same action when the app's task is removed.
        requestQueue.stop();
        sendBroadcast(new Intent("IWillStartAuto"));
        System.out.println("+++++++++ Service org.pjsip.pjsip destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("+++++++++ Service pjsip Started");
        // START_STICKY asks the system to recreate the service after killing it. The intent may
        // then be null, which is harmless because it is not read here, and onCreate reruns the
        // whole initialisation.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("PjSipService", "onTaskRemoved");
        sendBroadcast(new Intent("IWillStartAuto"));
    }

    /**
     * Checks at runtime whether all the given permissions have been granted.
     */

    static public boolean hasPermissions(Context context, String... permissions) {
        // Before API 23 (M) permissions are granted at install, so the method returns true. It
        // also returns true for a null context, a null array or an empty array, and false at the
        // first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initPjSip() {

        Log.e("initPjSip", "----initPjSip-------");
        // The static app lives as long as the process, so a recreated service reuses the running
        // engine instead of initialising pjsua2 a second time.
        if (app == null) {
            app = new MyApp();
            app.init(this, getFilesDir().getAbsolutePath());
        }


        registerAccount();
    }


    /**
     * A single static callback for the active call's state, separate from the UI listeners fetched
     * from Application. notifyCallState clears it when the call disconnects.
     */
    public interface CallListener {
        void notifyCallState(CallInfo call);
    }

    /**
     * These methods set and remove the static OnSipAccountRegisterListener, CallListener and OnBalanceUpdate listeners.
     *
     * @param listener
     */

    public static void setRegisterListener(OnSipAccountRegisterListener listener) {
        // Each setter replaces the previous listener, since only one of each kind is held; the
        // remove methods set the field back to null.
        registerListener = listener;
    }

    public static void setCallListener(CallListener listener) {
        callListener = listener;
    }

    public static void setBalanceListener(OnBalanceUpdate balanceListener) {
        PjSipService.balanceListener = balanceListener;
    }


    public static void removeRegisterListener() {
        registerListener = null;
    }

    public static void removeBalanceListener() {
        PjSipService.balanceListener = null;
    }

    public static void removeCallListener() {
        callListener = null;
    }

    /**
     * Values for Message.what; handleMessage acts on DEINIT_SIP, BALANCE_UPDATE, RESTART and
     * REREGISTER.
     */
    public class MSG_TYPE {
        public final static int DEINIT_SIP = 0;
        public final static int BUDDY_STATE = 4;
        public final static int BALANCE_UPDATE = 6;
        public final static int RESTART = 7;
        public final static int REREGISTER = 8;
    }

    /**
     * Handles the messages posted to the service handler, see MSG_TYPE.
     */

    @Override
    public boolean handleMessage(Message m) {
        // Tear-down happens only when an account exists. The profile's account is cleared before
        // deinit, and app is nulled so the next initialisation builds a new engine; if deinit
        // throws, app keeps its old value.
        if (m.what == MSG_TYPE.DEINIT_SIP && SipProfile.getInstance().getAccount() != null) {
            try {
                SipProfile.getInstance().setAccount(null);
                app.deinit();
                app = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (m.what == MSG_TYPE.BALANCE_UPDATE) {
            updateBalance();
        } else if (m.what == MSG_TYPE.RESTART) {
            try {
                // RESTART reruns registerAccount, which reconfigures the first existing account or
                // adds a new one.
                registerAccount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (m.what == MSG_TYPE.REREGISTER) {
            try {
                // REREGISTER acts only while an account exists. initPjSip keeps a non-null app and
                // goes straight to registerAccount.
                if (SipProfile.getInstance().getAccount() != null) {
                    initPjSip();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Returning false for other codes lets Handler fall back to its own handleMessage.
            return false;
        }
        return true;
    }

    /**
     * Forwards the registration state to the UI listeners and renews the registration on 407.
     */

    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
        Log.e(getClass().getName(), "11");

        // Every UI listener of this type registered with Application gets the state; the fourth
        // argument is always an empty string here.
        for (OnSipAccountRegisterListener listener : Application.getInstance().getUIListeners(OnSipAccountRegisterListener.class)) {
            listener.notifyRegState(code, reason, expiration, "");
        }
        Log.e(getClass().getName(), "12");
        // A request timeout (408) only logs. On 407 Proxy Authentication Required,
        // setRegistration(true) makes the account send a fresh REGISTER using the credentials set
        // in configureAccount.
        if (code == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT) {
            Log.e(getClass().getName(), "13");
        } else if (code == pjsip_status_code.PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED) {
            try {
                Log.e(getClass().getName(), "14");
                SipProfile.getInstance().getAccount().setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects an incoming call as busy while another call is active, otherwise rings and shows it.
     */

    @Override
    public void notifyIncomingCall(MyCall call) {
        Log.e(getClass().getName(), "notifyIncomingCall");
        final CallOpParam prm = new CallOpParam();
        // Only one call is tracked. When SipProfile already holds one, the new call is refused
        // with 486 Busy Here and never becomes current, so notifyCallState ignores its later
        // events; if hangup throws, the call object is deleted instead.
        if (SipProfile.getInstance().getCall() != null) {
            /* Send 486 BUSY */
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            try {
                call.hangup(prm);
            } catch (Exception e) {
                call.delete();
                e.printStackTrace();
            }
        } else {
            /* Prepare to answer call. */
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            try {
                // Answering with 180 Ringing is provisional and does not accept the call.
                // showIncomingCall runs even if this answer throws.
                call.answer(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SipProfile.getInstance().showIncomingCall(call, this);
        }
    }

    /**
     * Forwards the state of the current call to the call listener and clears it once disconnected.
     */

    @Override
    public void notifyCallState(MyCall call) {
        // Events are dropped when no call is current or when the ids differ, for example for the
        // busy-rejected call from notifyIncomingCall.
        if (SipProfile.getInstance().getCall() == null) {
            return;
        }
        if (call.getId() != SipProfile.getInstance().getCall().getId()) {
            return;
        }
        CallInfo ci = null;

        try {
            // If getInfo throws, ci stays null: the listener still receives null, and the
            // disconnect check below is skipped.
            ci = call.getInfo();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (callListener != null) {
            callListener.notifyCallState(ci);
        }
        // On DISCONNECTED both the current call and callListener are cleared, so a new listener
        // has to be set for the next call.
        if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            SipProfile.getInstance().setCall(null);
            callListener = null;
        }
    }


    @Override
    public void notifyCallMediaState(MyCall call) {
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
        // Posts the buddy to the handler with the BUDDY_STATE code, moving the callback onto the
        // handler's thread.
        Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy).sendToTarget();
    }

    /**
     * You can use this method for registering account  and provide  required details for account registration
     */

    public void registerAccount() {
        if (app == null) {
            app = new MyApp();
            app.init(this, getFilesDir().getAbsolutePath());
        }
        // With no accounts yet, a new configuration is built and configured. The configure method
        // normally adds the account itself, so the second size check adds it here only when none
        // was added. That happens when the transport is chosen later by the IP lookup, whose
        // configure method then deletes this account and re-adds it, or when the type matches none
        // of 1 to 3.
        if (app.accList.size() == 0) {
            accCfg = new AccountConfig();
            configureAccount();
            if (app.accList.size() == 0) {
                SipProfile.getInstance().setAccount(app.addAcc(accCfg));
            }
        } else {
            Log.e("register", "------------------------");
            // With accounts present, the first one becomes current and its own cfg object is
            // reused. configureAccount edits that object before the configure method deletes the
            // account and re-adds it from the same config.
            SipProfile.getInstance().setAccount(app.accList.get(0));
            accCfg = SipProfile.getInstance().getAccount().cfg;
            configureAccount();
        }
    }

    /**
     * Configures the account credentials and transport from the saved settings.
     */

    void configureAccount() {
        // Credentials and server are read fresh from settings on every call, so changed settings
        // take effect the next time the account is registered or restarted.
        settings = new ZemSettings(Application.getInstance().getApplicationContext());
        String SIP_USER = settings.getSipUser();
        String SIP_PASSWD = settings.getSipPass();
        String SIP_SERVER = settings.get_SipIp();

        Log.e("configureAccount", SIP_SERVER + "_" + SIP_USER);

        settings.setIsExited(false);
        settings.save();

        // For user u and server host h, the identity becomes u<sip:u@h> and the registrar sip:h.
        String id = SIP_USER + "<sip:" + SIP_USER + "@" + SIP_SERVER + ">";
        String proxy = "sip:" + SIP_SERVER;

        accCfg.setIdUri(id);
        accCfg.getRegConfig().setRegistrarUri(proxy);
        // A failed registration is retried after 30 seconds.
        accCfg.getRegConfig().setRetryIntervalSec(30);
        AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
        // Credentials are cleared first so repeated configuration never stacks duplicates. Realm *
        // lets them answer a challenge from any realm, data type 0 marks the password as plain
        // text, and an empty user leaves the account with no credentials.
        creds.clear();
        if (SIP_USER.length() != 0) {
            creds.add(new AuthCredInfo("Digest", "*", SIP_USER, 0, SIP_PASSWD));
        }

        /* Transport */


        int configType = settings.getConfigurationType();
        // Type 0 means automatic: the saved default is used, and when that is also 0 the type
        // comes from the IP lookup. Types 1, 2 and 3 pick the matching configure method directly,
        // and any other value configures no transport.
        if (configType == 0) {
            defaultConfigType = settings.getDefaultConfig();

            if (defaultConfigType == 0) {
                // The lookup runs on the RxJava io scheduler and its result is applied on the main
                // thread. Because defaultConfigType is 0 on this path, a failed lookup yields 0
                // and no configure method runs. updateBalance and updateMinInSec below do not wait
                // for it.
                loadData(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<Integer>() {
                            @Override
                            public void onNext(Integer integer) {
                                if (integer == 1) {
                                    configureForEtisalat();
                                } else if (integer == 2) {
                                    configureForDU();
                                } else if (integer == 3) {
                                    configureForKSA();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } else {
                if (defaultConfigType == 1) {
                    configureForEtisalat();
                } else if (defaultConfigType == 2) {
                    configureForDU();
                } else if (defaultConfigType == 3) {
                    configureForKSA();
                }
            }
        } else {
            if (configType == 1) {
                configureForEtisalat();
            } else if (configType == 2) {
                configureForDU();
            } else if (configType == 3) {
                configureForKSA();
            }
        }
        updateBalance();
        updateMinInSec();
    }

    public Observable<Integer> loadData(Context context) {
        // defer delays loadIPDetails until subscription, so the blocking HTTP call runs on the
        // scheduler chosen by subscribeOn; Observable.just alone would evaluate it at once on the
        // calling thread.
        return Observable.defer(() -> Observable.just(loadIPDetails(context)));
    }

    /**
     * Maps the device's public network to a transport type using a public IP geolocation JSON
     * service. The status must be success; country code AE gives 2 when the lower-cased org
     * contains integrated and 1 otherwise, and any other country gives 3. No connection, a
     * non-success status, a missing key or any exception returns defaultConfigType.
     */
    private int loadIPDetails(Context context) {
        int configType;
        if (Connectivity.isConnected(context)) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet("http://ip-api.com/json/");
            HttpResponse response = null;
            try {
                response = httpclient.execute(request);
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(result);
                String IPStatus = jsonObject.getString("status");
                if (IPStatus.equalsIgnoreCase("success")) {
                    String ISP = jsonObject.getString("org");
                    String countryCode = jsonObject.getString("countryCode");
                    if (countryCode.equalsIgnoreCase("AE")) {
                        ISP = ISP.toLowerCase();
                        if (ISP.contains("integrated"))
                            configType = 2;
                        else
                            configType = 1;
                    } else
                        configType = 3;
                } else {
                    configType = defaultConfigType;
                }
            } catch (Exception e) {
                e.printStackTrace();
                configType = defaultConfigType;
            } finally {
                // Runs on every path once the client exists, releasing its connections even after
                // an exception.
                httpclient.getConnectionManager().shutdown();
            }
        } else {
            configType = defaultConfigType;
        }
        return configType;
    }

    /**
     * This method will be called for maintain media transport of sip service
     * @param configType
     */

    public void setMediaTransport(int configType) {
        // Writes the encryption key and the Ddp and Ppd settings into the account configuration
        // according to the transport type; types other than 1, 2 or 3 change nothing.
        ZemSettings settings = new ZemSettings(this);
        int sipTrue = 0;
        int rtpTrue = 0;
        int newRtpTrue = 0;
        int newDdp = 0;
        int newPpd = 0;
        String SIP_SRTP_KEY = settings.getEncryptionKey();
        int SIP_SRTP_KEY_LENGTH = SIP_SRTP_KEY.length();
        // A key of 0 means none, so both flags stay 0. Any other key sets both flags to 1 and
        // passes its length, so key abc gives flag 1 and length 3. Only type 3 passes these flags
        // on.
        if (!SIP_SRTP_KEY.equals("0")) {
            sipTrue = 1;
            rtpTrue = 1;
        }
        // Ddp and Ppd are used only when both are set and neither is 0. Then newRtpTrue becomes 1
        // (read only by type 3) and both are parsed, so a non-numeric value throws
        // NumberFormatException out of this method. Otherwise both are passed as 0.
        if (settings.getPpd().equals("0") || settings.getDdp().equals("0") || settings.getPpd().equals("") || settings.getDdp().equals("")) {
        } else {
            newRtpTrue = 1;
            newDdp = Integer.valueOf(settings.getDdp());
            newPpd = Integer.valueOf(settings.getPpd());
        }

        if (configType == 1) {
            // Type 1 passes 0 flags and a 0 TURN property. It makes SRTP mandatory and sets secure
            // signaling to 1, which requires a secure transport, matching the TLS proxy set by its
            // configure method.
            accCfg.SetSipKey(0, SIP_SRTP_KEY, SIP_SRTP_KEY_LENGTH);
            accCfg.RtpSipKey(0, SIP_SRTP_KEY, SIP_SRTP_KEY_LENGTH, 0, newDdp, newPpd);
            accCfg.pjnathTurnPropertyChange(0, SIP_SRTP_KEY_LENGTH, SIP_SRTP_KEY);
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY);
            accCfg.getMediaConfig().setSrtpSecureSignaling(1);
        } else if (configType == 2) {
            // Type 2 leaves the TURN property untouched, keeping the value 1 and key set just
            // before by its configure method, and disables SRTP.
            accCfg.SetSipKey(0, SIP_SRTP_KEY, SIP_SRTP_KEY_LENGTH);
            accCfg.RtpSipKey(0, SIP_SRTP_KEY, SIP_SRTP_KEY_LENGTH, 0, newDdp, newPpd);
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
            accCfg.getMediaConfig().setSrtpSecureSignaling(0);
        } else if (configType == 3) {
            // Only type 3 uses the key-derived flags and newRtpTrue; SRTP is disabled and the TURN
            // property is reset to 0.
            accCfg.SetSipKey(sipTrue, SIP_SRTP_KEY, SIP_SRTP_KEY_LENGTH);
            accCfg.RtpSipKey(rtpTrue, SIP_SRTP_KEY, SIP_SRTP_KEY_LENGTH, newRtpTrue, newDdp, newPpd);
            accCfg.pjnathTurnPropertyChange(0, SIP_SRTP_KEY_LENGTH, SIP_SRTP_KEY);
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
            accCfg.getMediaConfig().setSrtpSecureSignaling(0);
        }

    }

    /**
     * Configures a TLS proxy with mandatory SRTP and without ICE or TURN, then re-adds the account.
     */

    void configureForEtisalat() {
        Log.e(getClass().getName(), "configureForEtisalat");
        String SIP_SERVER = settings.get_SipIp();
        String proxy = "";
        // A TLSProxy setting of 0 means none, so the SIP server itself becomes the proxy: server h
        // gives sip:h;lr;transport=tls, where lr marks loose routing.
        if (settings.getTLSProxy().equals("0"))
            proxy = "sip:" + SIP_SERVER + ";lr;transport=tls";
        else
            proxy = "sip:" + settings.getTLSProxy() + ";lr;transport=tls";

        StringVector proxies = accCfg.getSipConfig().getProxies();
        // Clearing first leaves exactly one outbound proxy, however often the account is
        // reconfigured.
        proxies.clear();
        if (proxy.length() != 0) {
            proxies.add(proxy);
        }

        /* Turn off ICE and TURN */

        accCfg.getNatConfig().setIceEnabled(false);
        accCfg.getNatConfig().setTurnEnabled(false);
        // Media settings are applied before the account is re-added, so they are part of the
        // config handed to addAcc.
        setMediaTransport(1);
        try {
            // The config reaches pjsua2 only through addAcc. The current account is therefore
            // deleted and accList emptied first, leaving a single entry that registerAccount later
            // reads at index 0. Exceptions are only printed.
            if (SipProfile.getInstance().getAccount() != null) {
                SipProfile.getInstance().getAccount().delete();
            }
            app.accList.clear();
            SipProfile.getInstance().setAccount(app.addAcc(accCfg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures a TLS proxy with ICE and TCP TURN from the "~" separated turn settings, then re-adds the account.
     */

    void configureForDU() {
        Log.e(getClass().getName(), "configureForDU");
        String TURN_SETTINGS = settings.get_sip_turn_ip();
        // The turn setting must hold at least three ~ separated parts: TURN server, proxy host and
        // TURN key. For example, a~b~c gives TURN server a, proxy sip:b;lr;transport=tls and key
        // c. Fewer parts throw IndexOutOfBoundsException, which is not caught here.
        List<String> TURN_PARTS = Arrays.asList(TURN_SETTINGS.split("~"));
        String TURN_ADDRESS = TURN_PARTS.get(0);
        String PROXY_ADDRESS = TURN_PARTS.get(1);
        String TURN_KEY = TURN_PARTS.get(2);

        String proxy = "sip:" + PROXY_ADDRESS + ";lr;transport=tls";
        StringVector proxies = accCfg.getSipConfig().getProxies();
        proxies.clear();
        if (proxy.length() != 0) {
            proxies.add(proxy);
        }
        // ICE is limited to one host candidate, and TURN uses TCP to the server taken from the
        // setting.
        accCfg.getNatConfig().setIceEnabled(true);
        accCfg.getNatConfig().setIceMaxHostCands(1);
        accCfg.getNatConfig().setTurnServer(TURN_ADDRESS);
        accCfg.getNatConfig().setTurnConnType(pj_turn_tp_type.PJ_TURN_TP_TCP);
        accCfg.getNatConfig().setTurnUserName("user");
        accCfg.getNatConfig().setTurnPassword("root");
        accCfg.getNatConfig().setTurnEnabled(true);
        // Sets the TURN property to 1 with the key from the setting; setMediaTransport(2) below
        // leaves it unchanged.
        accCfg.pjnathTurnPropertyChange(1, TURN_KEY.length(), TURN_KEY);
        setMediaTransport(2);
        try {
            // Same delete-and-re-add step as the type 1 method, so the TURN settings above take
            // effect.
            if (SipProfile.getInstance().getAccount() != null) {
                SipProfile.getInstance().getAccount().delete();
            }
            app.accList.clear();
            SipProfile.getInstance().setAccount(app.addAcc(accCfg));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Configures a UDP proxy without ICE or TURN, then re-adds the account.
     */


    void configureForKSA() {
        Log.e(getClass().getName(), "configureForKSA");
        String SIP_SERVER = settings.get_SipIp();
        String proxy = "";
        // A UDPProxy of 0 falls back to the SIP server, as in the TLS case but with transport=udp.
        if (settings.getUDPProxy().equals("0"))
            proxy = "sip:" + SIP_SERVER + ";lr;transport=udp";
        else
            proxy = "sip:" + settings.getUDPProxy() + ";lr;transport=udp";
        /* Add SIP server proxy */
        StringVector proxies = accCfg.getSipConfig().getProxies();
        proxies.clear();
        if (proxy.length() != 0) {
            proxies.add(proxy);
        }
        // ICE and TURN are off, and setMediaTransport(3) resets the TURN property to 0.
        accCfg.getNatConfig().setIceEnabled(false);
        accCfg.getNatConfig().setTurnEnabled(false);
        setMediaTransport(3);
        try {
            // Same delete-and-re-add step as the other two configure methods.
            if (SipProfile.getInstance().getAccount() != null) {
                SipProfile.getInstance().getAccount().delete();
            }
            app.accList.clear();
            SipProfile.getInstance().setAccount(app.addAcc(accCfg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the account balance when online, also on a BALANCE_UPDATE message. The ##user##
     * placeholder in the saved link is replaced by the SIP user, so a link ending u=##user## with
     * user 1001 ends u=1001. The reply, with CR and LF removed, is stored in SipProfile and every
     * OnBalanceUpdate UI listener is told. Volley delivers the reply on the main thread; failures
     * are only printed and the stored balance stays as it was.
     */
    void updateBalance() {
        if (Connectivity.isConnected(this)) {

            ZemSettings settings = new ZemSettings(this);
            String SIP_USER = settings.getSipUser();
            String BalanceLink = settings.getBalanceLink();

            BalanceLink = BalanceLink.replace("##user##", SIP_USER);
            Log.e("BalanceLink", BalanceLink);
            requestQueue.add(new StringRequest(Request.Method.GET,
                    BalanceLink,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if (response.contains("\r")) response = response.replace("\r", "");
                            if (response.contains("\n")) response = response.replace("\n", "");
                            try {
                                SipProfile.getInstance().setBalance(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (SipProfile.getInstance() != null) {
                                for (OnBalanceUpdate listener : Application.getInstance().getUIListeners(OnBalanceUpdate.class)) {
                                    listener.onBalanceUpdate();
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }));
        }
    }


    /**
     * Fetches the seconds value stored through setMinInSec. It runs only when online and when the
     * link, after ##user## substitution, contains http.
     */
    void updateMinInSec() {
        if (Connectivity.isConnected(this)) {
            ZemSettings settings = new ZemSettings(this);
            String SIP_USER = settings.getSipUser();
            String minInSecLink = settings.get_min_in_sec();
            minInSecLink = minInSecLink.replace("##user##", SIP_USER);
            Log.e("MinFlexSec", "---" + minInSecLink);
            if (minInSecLink.contains("http")) {
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                        minInSecLink,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                if (response.contains("\r")) response = response.replace("\r", "");
                                if (response.contains("\n")) response = response.replace("\n", "");
                                if (response.equals("-1")) {
                                }
                                try {
                                    // A positive number is stored in float form, so 30 becomes
                                    // 30.0. Zero, negatives such as -1 and unparsable text all
                                    // become 60.
                                    float sec = Float.parseFloat(response);
                                    if (sec > 0) {
                                        response = "" + sec;
                                    } else {
                                        response = "60";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    response = "60";
                                }
                                Log.e("timeinsec", response);
                                if (SipProfile.getInstance() != null) {
                                    SipProfile.getInstance().setMinInSec(response);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println(error);
                                if (SipProfile.getInstance() != null) {
                                    // Any request error also stores 60, so a value is set whatever
                                    // the outcome.
                                    SipProfile.getInstance().setMinInSec("60");
                                }
                            }
                        });
                // DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count
                // and the backoff multiplier. With -1 retries, a failed attempt is not retried and
                // goes straight to the error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        -1,
                        0.0f));
                requestQueue.add(stringRequest);
            }
        }
    }


}
