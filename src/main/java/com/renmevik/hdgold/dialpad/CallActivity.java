/*
 * Drives the screen for a single SIP call through pjsua2: it places an outgoing call or shows a
 * drag-to-answer panel for an incoming one, then follows the call's invite states until it ends.
 * State arrives through notifyCallState from PjSipService, is kept in the static lastCallInfo and
 * is rendered by updateCallState on the UI thread; refreshCallInfo does the same from the call
 * held by SipProfile. CONFIRMED starts a self-reposting duration timer and the sensor path, and
 * DISCONNECTED stops the timer, restores normal audio, writes a call-log row and finishes the
 * activity. Audio mode, microphone mute and speakerphone are system-wide AudioManager settings, so
 * the hang-up, decline and disconnect paths put them back.
 */
package com.renmevik.hdgold.dialpad;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmevik.hdgold.R;
import com.renmevik.hdgold.calllog.db.DBHandlerCallLog;
import com.renmevik.hdgold.calllog.utils.StoreCallLog;
import com.renmevik.hdgold.contacts.utils.ContactUtils;
import com.renmevik.hdgold.contacts.utils.StoredContacts;
import com.renmevik.hdgold.main.Application;
import com.renmevik.hdgold.main.utils.Connectivity;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.engine.SipProfile;
import com.renmevik.hdgold.sipcore.service.PjSipService;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Acts as its own sensor listener, as the click listener for the five call buttons, and as the
 * call listener that onCreate registers with PjSipService and onDestroy removes.
 */
public class CallActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, PjSipService.CallListener {

    /**
     * Within this class handler_ is only ever set to null, in onDestroy.
     */
    public static Handler handler_;
    /**
     * The power, wake-lock and sensor objects are static, so a later CallActivity instance
     * replaces whatever an earlier one set when it runs setupProximitySensor.
     */
    private static PowerManager powerManager;
    private static PowerManager.WakeLock wakeLock;
    private static SensorManager mSensorManager;
    private static Sensor mSensor;
    /**
     * Most recent call info, shared across instances; refreshCallInfo falls back on it once
     * SipProfile has no call, and registerSensor registers only while it is non-null.
     */
    private static CallInfo lastCallInfo;
    @Bind(R.id.callview_callerName)
    TextView callerNameView;
    @Bind(R.id.callview_callDuration)
    TextView callStatusView;
    @Bind(R.id.icon)
    CircleImageView callerPhoto;
    @Bind(R.id.callview_hangup_button)
    ImageButton hangupButton;
    @Bind(R.id.call_loudSpeaker_button)
    Button loudSpeakerButton;
    @Bind(R.id.call_mute_button)
    Button muteButton;
    @Bind(R.id.call_dtmf_button)
    Button dtmfButton;
    @Bind(R.id.container_accept)
    ConstrainedDragAndDropView acceptContainer;
    @Bind(R.id.image_accept)
    View imageAccept;
    @Bind(R.id.content)
    RippleBackground rippleBackground;
    @Bind(R.id.container_call_control)
    LinearLayout callControlContainer;
    @Bind(R.id.call_hold_button)
    Button holdButton;
    Animation shakeAnimation;
    AdView adView;
    /**
     * Created only for incoming calls in configureAudio; answerCall stops it, and onDestroy stops
     * and releases it.
     */
    MediaPlayer ringtonePlayer;
    /**
     * These toggle flags start false for each new activity and are not read back from the audio
     * system or the SIP stack.
     */
    boolean speakerOn = false;
    boolean muted = false;
    boolean onHold = false;
    /**
     * Formatted duration that goes into the call log; it stays 00:00:00 until the timer ticks,
     * which is how an unanswered incoming call ends up logged as missed.
     */
    private String CallDuration = "00:00:00";
    /**
     * Counts timer ticks, not real seconds: each tick adds one whatever interval it was scheduled
     * with.
     */
    private int time_counter = 0;
    /**
     * Starts as the public constant; on versions before Lollipop, setupProximitySensor overwrites
     * it with the value read by reflection.
     */
    private int proximityWakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    private AudioManager audio;
    private String CallInitiatedTime = "";
    /**
     * Fallback text shown when updateCallState picks no status for an update; every status it does
     * pick replaces it.
     */
    String lastStatusText = "Calling..";
    private Handler timerHandler = new Handler();
    /**
     * One timer tick advances the counter, refreshes the label and reschedules itself. The delay
     * is the profile's min-in-sec value divided by 60 and multiplied by 1000 ms, so 45 gives
     * round(750.0) = 750 ms and a displayed minute passes in 45 real seconds. An empty or
     * unparsable value keeps 1000 ms.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            time_counter++;
            CallDuration = ConvertSecondToHHMMString(time_counter);
            // runOnUiThread runs the block at once when already on the UI thread, and posts it
            // otherwise.
            CallActivity.this.runOnUiThread(new Runnable() {
                public void run() {

                    callStatusView.setVisibility(View.VISIBLE);
                    callStatusView.setText(ConvertSecondToHHMMString(time_counter));

                }
            });
            // onDestroy sets timerHandler to null, so a tick that runs afterwards still counts but
            // no longer reposts, which ends the loop.
            if (timerHandler != null) {
                int interval = 1000;
                String minInSecStr = SipProfile.getInstance().getMinInSec();
                minInSecStr = minInSecStr.trim();
                if (!TextUtils.isEmpty(minInSecStr)) {
                    try {
                        interval = Math.round(Float.parseFloat(minInSecStr) / 60 * 1000);
                        Log.e("interval", "" + interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                timerHandler.postDelayed(this, interval);
            }
        }
    };

    /**
     * Formats a second count as a time of day in UTC so the device zone adds no offset: 3725 gives
     * 01:02:05. The HH field wraps at a full day, so 86400 gives 00:00:00 again.
     */
    private String ConvertSecondToHHMMString(int seconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(seconds * 1000L));
    }

    /**
     * Shows the contact name and photo for the number when contacts may be read, and otherwise the
     * bare number. A null or empty name falls back to the number, and a missing photo leaves the
     * existing image in place.
     */
    private void UpdateUI(String number) {
        try {
            String formatedNumber = formatPhoneNumber(number);
            String[] perms = {Manifest.permission.READ_CONTACTS};
            ContactUtils contactUtils = new ContactUtils(this);
            if (hasPermissions(this, perms)) {
                String name = contactUtils.getName(formatedNumber);

                if (name != null && !name.equals(""))
                    callerNameView.setText(name);
                else
                    callerNameView.setText(formatedNumber);

                Bitmap bm = contactUtils.getLargeContactsPhoto(formatedNumber);
                if (bm != null) {
                    callerPhoto.setImageBitmap(bm);
                }
            } else {
                callerNameView.setText(formatedNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Microphone mute is set on the AudioManager, outside the SIP call, which is why hangupCall,
     * declineCall and the DISCONNECTED branch all clear it.
     */
    private void toggleMute() {
        if (!muted) {
            audio.setMicrophoneMute(true);
            Drawable top = getResources().getDrawable(R.mipmap.ic_mute_on);
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            muted = true;
        } else {
            audio.setMicrophoneMute(false);
            muted = false;
            Drawable top = getResources().getDrawable(R.mipmap.ic_mute);
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    /**
     * Both branches first put audio into communication mode, then change the speakerphone route,
     * the icon and the flag.
     */
    private void toggleSpeakerPhone() {

        if (!speakerOn) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Drawable top = getResources().getDrawable(R.mipmap.ic_speaker_off);
            loudSpeakerButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            audio.setSpeakerphoneOn(true);
            speakerOn = true;
        } else {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Drawable top = getResources().getDrawable(R.mipmap.ic_speaker);
            loudSpeakerButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            audio.setSpeakerphoneOn(false);
            speakerOn = false;
        }
    }

    /**
     * Extracts the user part of a SIP URI that may carry a quoted display name and angle brackets.
     * For "\"Office\" <sip:1234@host>", group 1 is Office and group 2 is 1234, so 1234 is
     * returned. With an empty user part the display name is used instead; if both are empty, or
     * the pattern does not match the whole string, the input comes back unchanged.
     */
    private String formatPhoneNumber(String number) {
        String pattern = "^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(number);
        if (m.matches()) {
            if (!TextUtils.isEmpty(m.group(2))) {
                number = m.group(2);
            } else if (!TextUtils.isEmpty(m.group(1))) {
                number = m.group(1);
            }
        }
        return number;
    }

    /**
     * Returns true below Android M, when context or the array is null, and when the array is
     * empty; otherwise it returns false as soon as one permission is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The DTMF keypad dialog gets the pjsua call id, which onClick takes from the current call.
     */
    private void showDialpad(int currentCallAccountId) {

        DtmfDialogFragment dialogFragment = DtmfDialogFragment.newInstance(currentCallAccountId);
        dialogFragment.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * Builds and stores one call-log row from the call info and the timer's duration. The duration
     * is read and then reset to 00:00:00, so any later row from the same screen records zero. The
     * name is chosen before the leading 000 is stripped, so 0001234 is stored as number 1234 while
     * an unknown caller's name stays 0001234.
     */
    private void updateCallLog(CallInfo callInfo) {
        Log.e("inserted number--", callInfo.getRemoteUri() + "-duration-" + CallDuration);
        String callNumber = formatPhoneNumber(callInfo.getRemoteUri());
        String callDuration = CallDuration;
        CallDuration = "00:00:00";
        StoreCallLog storeCallLog = new StoreCallLog();
        StoredContacts storedContacts = ContactUtils.getContactNameAndPhotoUri(callNumber);
        DBHandlerCallLog db = new DBHandlerCallLog(getApplicationContext());
        if (storedContacts.name != null && !storedContacts.name.equalsIgnoreCase("")) {
            storeCallLog.setName(storedContacts.name);
        } else {
            storeCallLog.setName(callNumber);
        }

        if (callNumber.startsWith("000")) {
            callNumber = callNumber.substring(3);
        }
        storeCallLog.setNumber(callNumber);
        storeCallLog.setImageUri(storedContacts.photoUri);
        storeCallLog.setDatetime(CallInitiatedTime);
        Log.e("CallInitiatedTime-", CallInitiatedTime);
        storeCallLog.setDuration(callDuration);

        // An incoming call with zero duration never reached a timer tick, so it is logged as
        // missed; an outgoing call is logged as dialed whatever its duration.
        if (SipProfile.getInstance().isInComingCall()) {
            if (callDuration.equalsIgnoreCase("00:00:00")) {
                storeCallLog.setCallType("Missed call");
            } else {
                storeCallLog.setCallType("Incoming call");
            }
        } else {
            storeCallLog.setCallType("Dialed call");
        }

        db.add(storeCallLog);
    }

    /**
     * Maps one invite state to the status line and the visible controls. CONFIRMED shows the call
     * controls and registers the sensor. DISCONNECTED restores audio, stops the sensor, logs the
     * call, drops it from SipProfile and finishes the activity.
     */
    private void updateCallState(CallInfo callInfo) {
        String status = "";
        try {
            if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                status = getString(R.string.call_in_calling_state);
                callStatusView.setText(status);
            } else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                // An EARLY update with any code other than 183 Progress or 180 Ringing leaves
                // status empty, so the last status text is shown again at the end.
                if (callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PROGRESS) {
                    status = getString(R.string.call_in_calling_state);
                } else if (callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_RINGING) {
                    status = getString(R.string.call_ringing_state);
                }
                callStatusView.setText(status);
            } else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                status = getString(R.string.call_in_connecting_state);
                callStatusView.setText(status);
            } else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                status = getString(R.string.call_in_confirmed_state);
                callStatusView.setText(status);
                callControlContainer.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                acceptContainer.setVisibility(View.GONE);
                registerSensor();
            } else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {

                // Audio and the sensor are reset first, so they are restored even if a later step
                // in this branch throws.
                audio.setMicrophoneMute(false);
                audio.setSpeakerphoneOn(false);
                audio.setMode(AudioManager.MODE_NORMAL);
                unregisterSensor();

                // For 603 Decline and 200 OK the text is computed but never set on the view. Since
                // status is then non-empty, the fallback at the end does not set it either, and
                // the view keeps its previous text.
                if (callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_DECLINE) {
                    status = getString(R.string.call_disconnected_by_caller);
                } else if (callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_OK) {
                    status = getString(R.string.call_disconnected_by_other_side);
                } else if (callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_NOT_FOUND) {
                    status = getString(R.string.not_found);
                    callStatusView.setText(status);
                } else if (callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR) {
                    status = "internal server error";
                    callStatusView.setText(status);
                } else if (callInfo.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PAYMENT_REQUIRED) {
                    status = "Payment Required";
                    callStatusView.setText(status);
                    // The thread handling this update pauses for one second here before the call
                    // is logged and the screen closes.
                    Thread.sleep(1000);
                } else {
                    status = "call disconnected..Please Wait";
                    callStatusView.setText(status);
                }
                // declineCall sends it too.
                Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.BALANCE_UPDATE).sendToTarget();

                // With the listener detached, a tap on the hang-up button does nothing while the
                // screen closes.
                hangupButton.setOnClickListener(null);

                // The log row is written before setCall(null) and finish; its duration comes from
                // the timer field, not from this info.
                updateCallLog(callInfo);
                SipProfile.getInstance().setCall(null);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status.length() > 0) {
            lastStatusText = status;
        } else {
            callStatusView.setText(lastStatusText);
        }

    }

    /**
     * Reads fresh info from SipProfile's call and renders it. With no call it renders the stored
     * lastCallInfo instead; if that is null too, updateCallState catches the exception and just
     * shows the last status text.
     */
    void refreshCallInfo() {
        if (SipProfile.getInstance().getCall() != null) {
            try {
                lastCallInfo = SipProfile.getInstance().getCall().getInfo();
                updateCallState(lastCallInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateCallState(lastCallInfo);
        }
    }

    /**
     * Switches to the incoming layout: the accept panel is shown, the call controls are hidden,
     * hang-up is made invisible, and the ripple, shake and drag targets are set up. The drop
     * listener resets the handle image for target 0, answers for 1 and rejects with 486 through
     * hangupCall for 2; configureAudio then starts the ringtone.
     */
    void showIncomingUi() {
        acceptContainer.setVisibility(View.VISIBLE);
        callControlContainer.setVisibility(View.GONE);
        hangupButton.setVisibility(View.INVISIBLE);
        rippleBackground.startRippleAnimation();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
        imageAccept.startAnimation(shakeAnimation);
        acceptContainer.setDragHandle(findViewById(R.id.image_accept));
        acceptContainer.addDropTarget(findViewById(R.id.container_middle));
        acceptContainer.addDropTarget(findViewById(R.id.container_right));
        acceptContainer.addDropTarget(findViewById(R.id.container_left));

        acceptContainer.setDropListener(new ConstrainedDragAndDropView.DropListener() {
            @Override
            public void onDrop(int dropTargetId, View dragHandle) {
                if (dropTargetId == 0) {
                    imageAccept.setBackgroundResource(R.mipmap.btn_normal);
                } else if (dropTargetId == 1) {
                    imageAccept.clearAnimation();
                    answerCall();
                } else if (dropTargetId == 2) {
                    imageAccept.clearAnimation();
                    hangupCall();
                }
            }
        });

        configureAudio();
    }

    /**
     * For an outgoing call, audio goes straight into communication mode on the earpiece. For an
     * incoming call a looping ringtone is prepared, using the system default ringtone when both
     * listed permissions are held and a packaged resource URI otherwise.
     */
    void configureAudio() {

        if (!SipProfile.getInstance().isInComingCall()) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audio.setSpeakerphoneOn(false);
        } else {
            ringtonePlayer = new MediaPlayer();
            if (hasPermissions(this, Manifest.permission.SEND_SMS, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                try {
                    ringtonePlayer.setDataSource(this, defaultRingtoneUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Uri NOTIFICATION_URI = Uri.parse("android.resource://com.renmevik.symlex/2131165184");
                    ringtonePlayer.setDataSource(this, NOTIFICATION_URI);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The ringtone plays only when the ring stream volume is above zero; at zero the
            // player is created but never prepared or started.
            if (audio.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringtonePlayer.setLooping(true);
                try {
                    ringtonePlayer.prepare();
                    ringtonePlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * From Lollipop on, it acquires the proximity wake lock at once and registers no sensor
     * listener here. Earlier versions read the level constant by reflection, create the lock
     * without acquiring it, and leave acquiring and releasing to onSensorChanged through the
     * proximity sensor.
     */
    void setupProximitySensor() {
        Log.e("Sensor", "Sensor Enabled");
        try {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                // This keepCpuRun(true) is undone by keepCpuRun(false) in unregisterSensor.
                Application.getInstance().keepCpuRun(true);

            } else {
                try {
                    // Yeah, this is hidden field.
                    proximityWakeLockLevel = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }

                wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                if (mSensorManager != null) {

                    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    Application.getInstance().keepCpuRun(true);
                    // registerSensor needs lastCallInfo, and onCreate calls this method before
                    // refreshCallInfo, so registration here depends on info left over from an
                    // earlier call; the CONFIRMED state calls registerSensor again.
                    registerSensor();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers with 200 OK and stops the ringtone. The panel switch below runs even when answering
     * throws, for example when SipProfile holds no call.
     */
    void answerCall() {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        try {
            SipProfile.getInstance().getCall().answer(prm);
            if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        acceptContainer.setVisibility(View.GONE);
        callControlContainer.setVisibility(View.VISIBLE);
        hangupButton.setVisibility(View.VISIBLE);
    }

    /**
     * Requests RECORD_AUDIO with request code 2 when it is not granted, or shows a toast when the
     * platform says a rationale is due. It does not wait for the answer, so onCreate carries on at
     * once.
     */
    public void getAudioPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.RECORD_AUDIO)) {

                // Show an explanation to the user.
                Toast.makeText(getApplicationContext(), "Please let me permission", Toast.LENGTH_SHORT).show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                        2);
            }
        }
    }

    /**
     * Local time with a 12-hour clock and an AM/PM marker, stored as the call's log time; onCreate
     * takes it when the screen opens, not when the call connects.
     */
    public String getTimeDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        Calendar cal = Calendar.getInstance();

        return dateFormat.format(cal.getTime());
    }

    /**
     * Rejects with 486 Busy Here. It does not finish the activity; that waits for the DISCONNECTED
     * state update, which reaches this screen only while the call is still the current one.
     */
    void hangupCall() {
        // The audio reset happens before the SIP hang-up, and also when there is no current call.
        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);
        audio.setMode(AudioManager.MODE_NORMAL);
        if (SipProfile.getInstance().getCall() != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            try {
                SipProfile.getInstance().getCall().hangup(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the hang-up button is tapped. The log row is written while the call info can still
     * be read, before hangup and delete. The call is then removed from SipProfile and a balance
     * update is sent, and the screen closes even when no call existed.
     */
    void declineCall() {
        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);
        audio.setMode(AudioManager.MODE_NORMAL);

        if (SipProfile.getInstance().getCall() != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                updateCallLog(SipProfile.getInstance().getCall().getInfo());
                SipProfile.getInstance().getCall().hangup(prm);
                SipProfile.getInstance().getCall().delete();
                SipProfile.getInstance().setCall(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.BALANCE_UPDATE).sendToTarget();
        }
        finish();
    }

    /**
     * The flag and the icon change right after holdCall or unHoldCall, with no result read back.
     */
    void toggleHold() {
        if (!onHold) {
            SipProfile.getInstance().holdCall();
            Drawable top = getResources().getDrawable(R.mipmap.ic_hold_off);
            holdButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            onHold = true;
        } else {
            SipProfile.getInstance().unHoldCall();
            Drawable top = getResources().getDrawable(R.mipmap.ic_hold);
            holdButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            onHold = false;
        }

    }

    /**
     * The info is stored for refreshCallInfo, and each posted update handles its own info.
     */
    @Override
    public void notifyCallState(final CallInfo info) {
        try {
            lastCallInfo = info;
            CallActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallState(info);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timer control runs on the calling thread after the UI update has been handed to
        // runOnUiThread. CONFIRMED posts the first tick with the same interval rule as the
        // runnable, and DISCONNECTED removes any pending tick, so the counter stops at its last
        // value.
        if (info != null) {
            if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                Log.e(getClass().getName(), "PJSIP_INV_STATE_CONFIRMED");

                int interval = 1000;
                String minInSecStr = SipProfile.getInstance().getMinInSec();
                minInSecStr = minInSecStr.trim();
                if (!TextUtils.isEmpty(minInSecStr)) {
                    try {
                        interval = Math.round(Float.parseFloat(minInSecStr) / 60 * 1000);
                        Log.e("interval", "" + interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                timerHandler.postDelayed(runnable, interval);
            } else if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                Log.e(getClass().getName(), "PJSIP_INV_STATE_DISCONNECTED");
                timerHandler.removeCallbacks(runnable);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The hang-up button goes to declineCall, which ends the call with 603 Decline and closes at
     * once, while a drop on target 2 of the incoming panel goes to hangupCall with 486. The keypad
     * opens only while there is a current call.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_dtmf_button:
                if (SipProfile.getInstance().getCall() != null) {
                    showDialpad(SipProfile.getInstance().getCall().getId());
                }
                break;
            case R.id.call_mute_button:
                toggleMute();
                break;
            case R.id.call_loudSpeaker_button:
                toggleSpeakerPhone();
                break;
            case R.id.callview_hangup_button:
                declineCall();
                break;
            case R.id.call_hold_button:
                toggleHold();
                break;
        }
    }

    /**
     * Order matters: views are bound before their listeners are set, audio is fetched before
     * showIncomingUi reaches configureAudio, and the outgoing call is placed before
     * refreshCallInfo reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call);
        ButterKnife.bind(this);
        getAudioPermission();
        CallInitiatedTime = getTimeDate();

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        hangupButton.setOnClickListener(this);
        loudSpeakerButton.setOnClickListener(this);
        dtmfButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);

        // With no DialedNumber extra, no call is placed and the name view is not filled.
        String callerNumber = getIntent().getStringExtra("DialedNumber");

        setupProximitySensor();
        if (SipProfile.getInstance().isInComingCall()) {
            showIncomingUi();
            if (callerNumber != null) {
                UpdateUI(callerNumber);
            }
        } else if (callerNumber != null) {
            SipProfile.getInstance().makeCallWithOptions(callerNumber);
            UpdateUI(callerNumber);
        }

        refreshCallInfo();


//////Ad Hooks.//////
        ZemSettings zemSettings = new ZemSettings(this);

        adView = findViewById(R.id.adView);
        // Ads load only when there is a connection and the ads setting equals 1; otherwise the
        // view is hidden.
        if (Connectivity.isConnected(this) && zemSettings.getIsShowAds() == 1) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

        } else
            adView.setVisibility(View.GONE);


        // The listener is registered last, so state changes before this point reach the screen
        // only through the refreshCallInfo call above.
        PjSipService.setCallListener(this);
    }

    /**
     * Undoes the setup: sensor and wake lock, call listener, timer reposting, ringtone and audio
     * mode. Only the mode is reset here; mute and speakerphone are cleared on the hang-up, decline
     * and disconnect paths.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSensor();

        handler_ = null;
        PjSipService.removeCallListener();
        timerHandler = null;
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
        audio.setMode(AudioManager.MODE_NORMAL);

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Volume keys adjust the voice-call stream and are consumed. Every other key returns false
     * without calling the superclass, so this method handles none of them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * A reading of exactly 0 counts as near and holds the proximity wake lock so the screen turns
     * off; any other reading releases it.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Log.e("Distance of face", " " + sensorEvent.values[0]);
        if (sensorEvent.values[0] == 0) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Registers this activity for proximity readings only while lastCallInfo is set, and asks the
     * application to keep the CPU running.
     */
    public void registerSensor() {
        if (lastCallInfo != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            Application.getInstance().keepCpuRun(true);
            Log.e("Sensor", "Sensor Registered");
        } else Log.e("Sensor", "Last Call Info Null");
    }

    /**
     * Runs from both the DISCONNECTED branch and onDestroy, so it can run twice for one call; the
     * null and isHeld checks keep the second release from failing.
     */
    public void unregisterSensor() {
        // From Lollipop no listener was registered, so only the log runs. The wake lock and the
        // CPU keep-awake are released on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Log.e("Sensor", "Sensor Unregistered");
        else
            mSensorManager.unregisterListener(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        Application.getInstance().keepCpuRun(false);
    }


}
