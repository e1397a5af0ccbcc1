/*
 * Wraps a pjsua2 call so its state and media callbacks reach the static observer; on each media
 * change it also wires the call's audio to the sound device.
 */
package com.renmevik.hdgold.sipcore.engine;

import android.util.Log;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;

public class MyCall extends Call {

    public MyCall(MyAccount acc, int callId) {
        super(acc, callId);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        MyApp.observer.notifyCallState(this);
    }

    /**
     * Connects the call's audio with the sound device both ways: microphone to call, call to speaker.
     */
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        try {
            // Index -1 asks pjsua2 for the call's first audio media.
            AudioMedia audio = getAudioMedia(-1);
            AudDevManager devices = Endpoint.instance().audDevManager();
            devices.getCaptureDevMedia().startTransmit(audio);
            audio.startTransmit(devices.getPlaybackDevMedia());
        } catch (Exception e) {
            Log.e("MyCall", "onCallMediaState", e);
        }
        // Outside the try, so the observer hears of the media change even when wiring the audio
        // fails.
        MyApp.observer.notifyCallMediaState(this);
    }
}
