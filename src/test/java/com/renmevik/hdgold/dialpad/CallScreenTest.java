/*
 * Drives the call screen end to end against a local stub HTTP server and the SIP engine's far-end
 * controls. The outgoing case goes from the dialer through ringing, connect, mute, speaker, hold,
 * DTMF and hang-up to the call log and a balance refresh. The incoming cases answer or refuse by
 * dragging the accept handle. ring() leaves a ringing CallActivity and stores the created service
 * in a field for the test that uses it, and the PjSipService and SipProfile statics are reset
 * before each test.
 */
package com.renmevik.hdgold.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.calllog.db.DBHandlerCallLog;
import com.renmevik.hdgold.calllog.utils.StoreCallLog;
import com.renmevik.hdgold.main.StubServer;
import com.renmevik.hdgold.main.activity.MainActivity;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.engine.MyCall;
import com.renmevik.hdgold.sipcore.engine.SipProfile;
import com.renmevik.hdgold.sipcore.service.PjSipService;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by ring(), so a test can hand the service a second incoming call directly.
     */
    private PjSipService service;

    @Before
    public void setUp() {
        // These statics outlive a single test; if they were not cleared, an engine or call left by
        // an earlier test would be reused.
        PjSipService.app = null;
        SipProfile.getInstance().setCall(null);
        SipProfile.getInstance().setMinInSec("");
    }

    /** Saves the settings as provisioning leaves them. */
    private void save(String balanceLink) {
        ZemSettings s = new ZemSettings(context);
        s.setConfigurationType(3);
        s.set_SipIp("127.0.0.1");
        s.setUDPProxy("0");
        s.setSipUser("1001");
        s.setSipPass("secret");
        s.setBalanceLink(balanceLink);
        s.save();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<StoreCallLog> callLog() {
        return new DBHandlerCallLog(RuntimeEnvironment.getApplication()).getAllCallLogs();
    }

    @Test
    public void dialedNumberIsCalledControlledHungUpLoggedAndRecalled() throws Exception {
        AtomicInteger balanceRequests = new AtomicInteger();
        // The first balance request gets 10.00 and every later one gets 9.50, so seeing 9.50
        // proves the balance was fetched again after the call.
        HttpServer server = StubServer.start(ex ->
                StubServer.reply(ex, 200, (balanceRequests.getAndIncrement() == 0 ? "10.00" : "9.50").getBytes()));
        try {
            save("http://127.0.0.1:8090/balance/##user##");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Robolectric does not run started services by itself, so the service is built from
            // the intent the main screen passed to startService.
            Robolectric.buildService(PjSipService.class, shadowOf(main).getNextStartedService()).create();
            View dialer = null;
            // The dialer's root view comes from the DialerFragment the main screen added; it stays
            // null if there is none.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialerFragment) dialer = f.getView();
            }
            View dialerView = dialer;
            // The balance reply arrives over HTTP, so the test waits until the dialer shows it
            // instead of reading it at once.
            StubServer.await(() -> text(dialerView, R.id.dialer_balance).equals("Balance: 10.00"));
            assertEquals("Balance: 10.00", text(dialer, R.id.dialer_balance));
            assertEquals("Registered", text(dialer, R.id.dialer_reg_state));

            // split("") yields the keys 1, 0, 0, 2, and each is found by its view tag and pressed
            // in turn.
            for (String key : "1002".split("")) dialer.findViewWithTag(key).performClick();
            dialer.findViewById(R.id.dialer_call).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
            // The call the screen placed is read back from SipProfile once the screen is set up.
            CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
            MyCall call = SipProfile.getInstance().getCall();
            // The URI is sip:, the dialed number, @ and the saved server address, the form
            // makeCallWithOptions builds.
            assertEquals("sip:1002@127.0.0.1", call.getInfo().getRemoteUri());
            idle();
            assertEquals("Calling…", screen.callStatusView.getText().toString());
            // remote() plays the far end's state changes, and each is followed by idle() so the
            // screen's posted updates run before the text is read.
            call.remote(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
            idle();
            assertEquals("Ringing…", screen.callStatusView.getText().toString());
            call.remote(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
            idle();
            assertEquals("Connected", screen.callStatusView.getText().toString());
            // Two one-second steps of the main looper clock advance the connected timer to
            // 00:00:02.
            for (int i = 0; i < 2; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("00:00:02", screen.callStatusView.getText().toString());

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            screen.muteButton.performClick();
            screen.loudSpeakerButton.performClick();
            screen.holdButton.performClick();
            // Each control is checked by its effect: the AudioManager for mute and speaker, the
            // call itself for hold.
            assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn() && call.isOnHold());
            screen.holdButton.performClick();
            assertFalse(call.isOnHold());
            screen.dtmfButton.performClick();
            idle();
            View keypad = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
            keypad.findViewWithTag("5").performClick();
            keypad.findViewWithTag("#").performClick();
            // Keys pressed on the keypad dialog reach the call as DTMF in the order pressed.
            assertEquals("5#", call.getDtmfDigits());

            screen.hangupButton.performClick();
            idle();
            assertTrue(screen.isFinishing());
            // Hanging up ends the call with 603 Decline, and microphone mute and speakerphone are
            // both off again afterwards.
            assertEquals(pjsip_status_code.PJSIP_SC_DECLINE, call.getInfo().getLastStatusCode());
            assertFalse(audio.isMicrophoneMute() || audio.isSpeakerphoneOn());
            List<StoreCallLog> rows = callLog();
            assertEquals(1, rows.size());
            // The single log row records the number, an outgoing type and the two seconds counted
            // while connected.
            assertEquals("1002 Dialed call 00:00:02", rows.get(0).getNumber() + " "
                    + rows.get(0).getCallType() + " " + rows.get(0).getDuration());
            StubServer.await(() -> text(dialerView, R.id.dialer_balance).equals("Balance: 9.50"));
            assertEquals("Balance: 9.50", text(dialer, R.id.dialer_balance));

            // Back on the dialer, the call button on an emptied field brings the number back.
            shadowOf(main).clearNextStartedActivities();
            // Four presses of delete clear the four digits of 1002.
            for (int i = 0; i < 4; i++) dialer.findViewById(R.id.dialer_delete).performClick();
            dialer.findViewById(R.id.dialer_call).performClick();
            assertEquals("1002", text(dialer, R.id.dialer_number));
            // This press only refills the field; no call screen is started.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Stopped in finally, so the stub server's port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /** A call from 1003 reaches the account; the service rings and opens the call screen. */
    private ActivityController<CallActivity> ring() {
        // Saves the settings with an empty balance link; no stub server runs in the incoming-call
        // tests.
        save("");
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The ring stream volume is set to 5 first. The media info gives the ringtone a length of
        // 1000 ms and no preparation delay, so it can play at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                Uri.parse("android.resource://com.renmevik.symlex/2131165184")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.buildService(PjSipService.class).create().get();
        idle();
        // The far end calls from 1003, and the screen is expected to show the bare number as the
        // caller.
        SipProfile.getInstance().getAccount().receiveCall("sip:1003@127.0.0.1");
        idle();
        // The service opens the call screen from the application context, so the intent is read
        // from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
        idle();
        CallActivity screen = controller.get();
        assertEquals("1003", screen.callerNameView.getText().toString());
        assertEquals("Ringing…", screen.callStatusView.getText().toString());
        assertEquals(View.VISIBLE, screen.acceptContainer.getVisibility());
        assertTrue(screen.ringtonePlayer.isPlaying());
        return controller;
    }

    /** Drags the answer handle by touch onto a drop target and lets go there. */
    private static void drag(CallActivity screen, int targetId) {
        // Only the answer handle is dragged, and y stays at its centre so the move is purely
        // sideways.
        View handle = screen.imageAccept;
        View target = screen.findViewById(targetId);
        float y = handle.getTop() + handle.getHeight() / 2f;
        float x = target.getLeft() + target.getWidth() / 2f;
        // The event is dispatched to acceptContainer, and each point is built from getLeft and
        // getTop, which are relative to the view's own parent.
        touch(screen, MotionEvent.ACTION_DOWN, handle.getLeft() + handle.getWidth() / 2f, y);
        touch(screen, MotionEvent.ACTION_MOVE, x, y);
        touch(screen, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void touch(CallActivity screen, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position vary.
        screen.acceptContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void incomingCallIsAnsweredBySlidingRightAndASecondOneIsRefusedBusy() throws Exception {
        CallActivity screen = ring().get();
        MyCall call = SipProfile.getInstance().getCall();
        // Dropping on the middle target leaves the call ringing, still in the early state.
        drag(screen, R.id.container_middle);
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_EARLY, call.getInfo().getState());
        // Only the right-hand target answers: the call is confirmed, the ringtone stops and the
        // handle is hidden.
        drag(screen, R.id.container_right);
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, call.getInfo().getState());
        assertFalse(screen.ringtonePlayer.isPlaying());
        assertEquals(View.GONE, screen.acceptContainer.getVisibility());
        assertEquals("Connected", screen.callStatusView.getText().toString());

        // Cleared, so any started activity found below can only come from the second call.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MyCall second = new MyCall(SipProfile.getInstance().getAccount(), 99);
        // The second call goes straight into the service's incoming-call callback while the first
        // is connected. It is refused with 486 Busy Here and leaves the current call in place.
        service.notifyIncomingCall(second);
        idle();
        assertEquals(pjsip_status_code.PJSIP_SC_BUSY_HERE, second.getInfo().getLastStatusCode());
        assertSame(call, SipProfile.getInstance().getCall());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void slidingLeftRejectsTheIncomingCallAsMissed() throws Exception {
        ActivityController<CallActivity> controller = ring();
        CallActivity screen = controller.get();
        MyCall call = SipProfile.getInstance().getCall();
        // Dropping on the left target rejects the call with 486 Busy Here and closes the screen.
        drag(screen, R.id.container_left);
        assertEquals(pjsip_status_code.PJSIP_SC_BUSY_HERE, call.getInfo().getLastStatusCode());
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertFalse(screen.ringtonePlayer.isPlaying());
        assertEquals("Missed call", callLog().get(0).getCallType());
        // The next call from the dialer is an outgoing one again.
        Robolectric.buildActivity(CallActivity.class, new Intent(context, CallActivity.class).putExtra("DialedNumber", "1002")).setup();
        // The new current call goes to the dialed number at the saved server.
        assertEquals("sip:1002@127.0.0.1", SipProfile.getInstance().getCall().getInfo().getRemoteUri());
    }
}
