/*
 * Tests SignInActivity: it asks for the audio permission on start and enables login only once both
 * fields are filled. On login it fetches provisioning, using StubServer for the HTTP side. A good
 * reply stores every setting, starts PjSipService and opens MainActivity. A 404 reply shows a
 * snackbar and leaves the activity open with no service started. The server field is stopped after
 * each test so port 8090 is free again.
 */
package com.renmevik.hdgold.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.main.activity.MainActivity;
import com.renmevik.hdgold.main.activity.SignInActivity;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.service.PjSipService;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private HttpServer server;
    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly set-up
     * activity.
     */
    private final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    /**
     * Field initializers run in order, so the activity already exists when this lookup runs.
     */
    private final Button login = activity.findViewById(R.id.btn_login_pin);

    @After
    public void stopServer() {
        // Only the login tests start a server. stop(0) releases the port without waiting for open
        // exchanges.
        if (server != null) server.stop(0);
    }

    private void type(String pin, String password) {
        ((EditText) activity.findViewById(R.id.et_pin)).setText(pin);
        ((EditText) activity.findViewById(R.id.et_password_pin)).setText(password);
    }

    @Test
    public void formNeedsTwoCharactersInBothFields() {
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertFalse(login.isEnabled());
        // "1001"/"se" has at least two characters in each field, so login is enabled. "1"/"secret"
        // has a one-character PIN, so login is disabled.
        type("1001", "se");
        assertTrue(login.isEnabled());
        type("1", "secret");
        assertFalse(login.isEnabled());

        // Saved credentials fill the form; clearing the PIN alone disables login.
        ZemSettings s = new ZemSettings(RuntimeEnvironment.getApplication());
        s.setSipUser("1001");
        s.setSipPass("secret");
        s.save();
        // A second activity is needed because the form is filled from settings only when the
        // activity is created.
        SignInActivity prefilled = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertTrue(prefilled.findViewById(R.id.btn_login_pin).isEnabled());
        ((EditText) prefilled.findViewById(R.id.et_pin)).setText("");
        assertFalse(prefilled.findViewById(R.id.btn_login_pin).isEnabled());
    }

    @Test
    public void loginStoresProvisioningStartsServiceAndOpensMain() throws Exception {
        // With no handler, the server answers each path from the files under stubs/server, or with
        // 404 when no file is there.
        server = StubServer.start();
        type("1001", "secret");
        login.performClick();
        // await polls up to 100 times every 50 ms (about 5 s), idling the main looper each time.
        // It returns quietly on timeout, so a stalled login fails at the assertions that follow.
        StubServer.await(activity::isFinishing);

        ZemSettings s = new ZemSettings(RuntimeEnvironment.getApplication());
        assertEquals("1001", s.getSipUser());
        assertEquals("secret", s.getSipPass());
        assertEquals("sip.example.com", s.get_SipIp());
        assertEquals(3, s.getConfigurationType());
        assertEquals(3, s.getDefaultConfig());
        assertEquals("proxy.example.com:5060", s.getUDPProxy());
        assertEquals("proxy.example.com:5061", s.getTLSProxy());
        // The TURN setting is stored as three '~'-separated parts, the format PjSipServiceTest
        // later feeds to the service.
        assertEquals(3, s.get_sip_turn_ip().split("~").length);
        assertEquals("Hd9sK2pQ7wLx", s.getEncryptionKey());
        assertEquals("4", s.getPpd());
        assertEquals("9", s.getDdp());
        // The ##user## marker is stored as served. The user name is filled in only when the link
        // is requested.
        assertEquals("http://127.0.0.1:8090/balance/##user##.txt", s.getBalanceLink());
        assertEquals("http://127.0.0.1:8090/mininsec/##user##.txt", s.get_min_in_sec());
        assertEquals(0, s.getIsShowAds());
        assertTrue(s.isAccountCreated());

        // getNextStartedService removes the intent it returns, and its component must be
        // PjSipService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PjSipService.class.getName(), service.getComponent().getClassName());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsMessageAndStays() throws Exception {
        // Every request gets 404 with no body, which is sent as a length of -1.
        server = StubServer.start(ex -> StubServer.reply(ex, 404, null));
        type("1001", "secret");
        login.performClick();
        // The snackbar's text view exists only after the failure message has been posted and run
        // on the main looper.
        StubServer.await(() -> activity.findViewById(R.id.snackbar_text) != null);

        TextView message = activity.findViewById(R.id.snackbar_text);
        // The expected text is the not-found string formatted with the status code, here 404.
        assertEquals(activity.getString(R.string.provisioning_not_found, 404), message.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
