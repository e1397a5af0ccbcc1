/*
 * Tests PjSipService. Each test saves settings in the shape provisioning leaves them, creates the
 * service and reads the AccountConfig that SipProfile then holds. Registration outcomes are
 * collected as numeric status codes through an OnSipAccountRegisterListener. That list checks the
 * first registration, the re-registration after a 407 and the renewal by alarm. Other tests check
 * the restart after destroy unless the user exited, audio routing after a new sign-in, and the
 * balance and min-in-sec fetches over HTTP. PjSipService.app and the SipProfile singleton are
 * static, so setUp resets them before each test.
 */
package com.renmevik.hdgold.sipcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.android.volley.NetworkDispatcher;

import com.renmevik.hdgold.main.Application;
import com.renmevik.hdgold.main.StubServer;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.engine.MyCall;
import com.renmevik.hdgold.sipcore.engine.SipProfile;
import com.renmevik.hdgold.sipcore.listener.OnBalanceUpdate;
import com.renmevik.hdgold.sipcore.listener.OnSipAccountRegisterListener;
import com.renmevik.hdgold.sipcore.service.PjSipService;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.pj_turn_tp_type;
import org.pjsip.pjsua2.pjmedia_srtp_use;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PjSipServiceTest {
    /**
     * Saved as the encryption key and expected back, with its length 6, among the arguments of the
     * key calls.
     */
    private static final String KEY = "Hd9sK2";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds each registration callback's status code in arrival order, such as 407 and then 200.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same run, so any account, balance or minute
        // value left behind is cleared here.
        PjSipService.app = null;
        SipProfile.getInstance().setAccount(null);
        SipProfile.getInstance().setBalance("");
        SipProfile.getInstance().setMinInSec("");
        Application.getInstance().addUIListener(OnSipAccountRegisterListener.class,
                (code, reason, expiration, ip) -> codes.add(code.swigValue()));
    }

    /** Saves the settings as provisioning leaves them and starts the service. */
    private ServiceController<PjSipService> start(int type, String user, String links) {
        ZemSettings s = new ZemSettings(context);
        s.setSipUser(user);
        s.setSipPass("secret");
        s.set_SipIp("sip.example.com");
        s.setConfigurationType(type);
        // A UDP proxy of "0" goes with type 3 expecting the registrar host itself as its UDP
        // proxy.
        s.setUDPProxy("0");
        s.setTLSProxy("tls.example.com:5061");
        // Three '~'-separated parts. Type 2 expects the first as its TURN server, the second as
        // its TLS proxy and the third as its TURN key.
        s.set_sip_turn_ip("turn.example.com:3478~proxy.example.com:5061~t7Kq");
        s.setEncryptionKey(KEY);
        s.setPpd("4");
        s.setDdp("9");
        // The service replaces ##user## with the user name. For user 1001 the balance request path
        // becomes /balance/1001.
        s.setBalanceLink(links + "/balance/##user##");
        s.set_min_in_sec(links + "/min/##user##");
        s.save();
        // Only create() runs, with no start command. The idle call then runs the registration
        // result posted to the main looper, adding 200 to codes.
        ServiceController<PjSipService> service = Robolectric.buildService(PjSipService.class).create();
        idle();
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccountConfig cfg() {
        return SipProfile.getInstance().getAccount().cfg;
    }

    private static Set<Thread> volleyDispatchers() {
        // Takes every live thread and keeps only Volley's NetworkDispatcher threads. A new request
        // queue would add more of these.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !(t instanceof NetworkDispatcher));
        return threads;
    }

    private static void send(int what) {
        // Sends a message with only the given what to the service's handler, then idles so the
        // handler has run before the caller continues.
        Message.obtain(PjSipService.handler, what).sendToTarget();
        idle();
    }

    @Test
    public void startRegistersProvisionedAccount() {
        start(1, "1001", "");
        AccountConfig cfg = cfg();
        assertEquals("1001<sip:1001@sip.example.com>", cfg.getIdUri());
        assertEquals("sip:sip.example.com", cfg.getRegConfig().getRegistrarUri());
        assertEquals("1001", cfg.getSipConfig().getAuthCreds().get(0).getUsername());
        assertEquals("secret", cfg.getSipConfig().getAuthCreds().get(0).getData());
        assertEquals(Arrays.asList("sip:tls.example.com:5061;lr;transport=tls"), cfg.getSipConfig().getProxies());
        assertFalse(cfg.getNatConfig().getIceEnabled() || cfg.getNatConfig().getTurnEnabled());
        // Type 1 makes SRTP mandatory with secure signalling set to 1.
        assertEquals(pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY, cfg.getMediaConfig().getSrtpUse());
        assertEquals(1, cfg.getMediaConfig().getSrtpSecureSignaling());
        // Reads as enabled 0, the key, key length 6, RTP flag 0, then ddp 9 and ppd 4 from the
        // settings, in RtpSipKey's argument order.
        assertEquals(Arrays.asList(0, KEY, 6, 0, 9, 4), cfg.getRtpSipKey());
        assertTrue(codes.contains(200));
        // Configuring the first account adds it once: no second account stays registered beside it.
        assertEquals(1, PjSipService.app.accList.size());
    }

    @Test
    public void typesTwoAndThreeSetTheirProxyTurnAndKeys() {
        start(2, "1001", "");
        AccountConfig du = cfg();
        // Type 2 takes its TLS proxy from the second part of the TURN setting, not from the saved
        // TLS proxy.
        assertEquals(Arrays.asList("sip:proxy.example.com:5061;lr;transport=tls"), du.getSipConfig().getProxies());
        assertTrue(du.getNatConfig().getIceEnabled() && du.getNatConfig().getTurnEnabled());
        assertEquals("turn.example.com:3478", du.getNatConfig().getTurnServer());
        assertEquals(pj_turn_tp_type.PJ_TURN_TP_TCP, du.getNatConfig().getTurnConnType());
        // Enabled 1, key length 4, then the key from the third part of the TURN setting.
        assertEquals(Arrays.asList(1, 4, "t7Kq"), du.getTurnProperty());
        assertEquals(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED, du.getMediaConfig().getSrtpUse());

        // Starting again in the same test replaces the account, and cfg() reads the account
        // SipProfile holds now.
        start(3, "1001", "");
        AccountConfig ksa = cfg();
        assertEquals(Arrays.asList("sip:sip.example.com;lr;transport=udp"), ksa.getSipConfig().getProxies());
        assertFalse(ksa.getNatConfig().getIceEnabled() || ksa.getNatConfig().getTurnEnabled());
        // Only type 3 is checked for SetSipKey, and its RtpSipKey has the RTP flag set to 1.
        assertEquals(Arrays.asList(1, KEY, 6), ksa.getSipKey());
        assertEquals(Arrays.asList(1, KEY, 6, 1, 9, 4), ksa.getRtpSipKey());
        assertEquals(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED, ksa.getMediaConfig().getSrtpUse());
    }

    @Test
    public void proxyAuthenticationChallengeRegistersAgain() {
        PjSipService service = start(3, "1001", "").get();
        // Clearing drops the 200 from the first registration, so only codes after the challenge
        // are compared.
        codes.clear();
        service.notifyRegState(pjsip_status_code.PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED, "Proxy Authentication Required", 0);
        idle();
        // The 407 is passed on first, then the service registers again and the new registration
        // reports 200.
        assertEquals(Arrays.asList(407, 200), codes);
    }

    @Test
    public void alarmRenewsRegistration() throws Exception {
        start(3, "1001", "");
        codes.clear();
        // Fires the PendingIntent of the alarm the service scheduled, as if the alarm had gone
        // off.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        idle();
        assertEquals(Arrays.asList(200), codes);
    }

    @Test
    public void destroyedServiceRestartsUnlessUserExited() throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Without the exited flag, destroying the service must start it again.
        start(3, "1001", "").destroy();
        idle();
        assertEquals(PjSipService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        ServiceController<PjSipService> service = start(3, "1001", "");
        ZemSettings settings = new ZemSettings(context);
        // The flag is saved after the service was created and before destroy, so it is read at
        // destroy time.
        settings.setIsExited(true);
        settings.save();
        service.destroy();
        idle();
        assertNull(shadowApp.getNextStartedService());

        // Exit ends the engine; signed in again, a call's audio reaches the sound device.
        send(PjSipService.MSG_TYPE.DEINIT_SIP);
        start(3, "1001", "");
        SipProfile.getInstance().makeCallWithOptions("1002");
        MyCall call = SipProfile.getInstance().getCall();
        // Moves the call to confirmed with 200 as if the far end answered, then idles so the
        // service handles the state change.
        call.remote(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
        idle();
        SipProfile.getInstance().setCall(null);
        assertTrue(Endpoint.instance().audDevManager().getCaptureDevMedia().getSinks().contains(call.getAudioMedia(-1)));
    }

    @Test
    public void balanceAndMinInSecComeFromTheUsersLinks() throws Exception {
        // Paths ending in /1001 get 200 and any other path gets 404. The balance path's body is
        // "12.50\r\n" and every other body, even on 404, is "30".
        HttpServer server = StubServer.start(ex -> {
            String path = ex.getRequestURI().getPath();
            StubServer.reply(ex, path.endsWith("/1001") ? 200 : 404,
                    (path.equals("/balance/1001") ? "12.50\r\n" : "30").getBytes());
        });
        String links = "http://127.0.0.1:8090";
        boolean[] notified = {false};
        Application.getInstance().addUIListener(OnBalanceUpdate.class, () -> notified[0] = true);
        SipProfile profile = SipProfile.getInstance();
        try {
            start(3, "1001", links);
            StubServer.await(() -> notified[0] && !profile.getMinInSec().isEmpty());
            // The trailing "\r\n" is stripped, leaving "12.50".
            assertEquals("12.50", profile.getBalance());
            // "30" comes back as "30.0", so the minute value passes through a number before being
            // stored.
            assertEquals("30.0", profile.getMinInSec());
            // A refresh after a call and a new account configuration reuse the service's request queue.
            Set<Thread> dispatchers = volleyDispatchers();
            // Cleared so the later await waits for an answer from the refresh.
            profile.setMinInSec("");
            send(PjSipService.MSG_TYPE.BALANCE_UPDATE);
            send(PjSipService.MSG_TYPE.RESTART);
            // After BALANCE_UPDATE and RESTART no dispatcher thread exists that was not there
            // before, so no second request queue was started.
            assertTrue(dispatchers.containsAll(volleyDispatchers()));
            // The restart's own answer lands first, so it can't overwrite the next user's.
            StubServer.await(() -> !profile.getMinInSec().isEmpty());

            // An unknown user's min-in-sec link fails, and the timer falls back to 60.
            start(3, "1002", links);
            // User 1002's link gets 404, and the value falls back to "60".
            StubServer.await(() -> profile.getMinInSec().equals("60"));
            assertEquals("60", profile.getMinInSec());
        } finally {
            // Frees port 8090 even if an assertion above failed.
            server.stop(0);
        }
    }
}
