/*
 * Process-wide application object that keeps a static reference to itself, a registry of UI
 * listener collections keyed by listener interface class, a handler for posting work, and control
 * of a CPU wake lock plus a Wi-Fi lock. Screens register with addUIListener and removeUIListener,
 * and senders such as MainActivity fetch the matching collection with getUIListeners and call each
 * entry. keepCpuRun(true) and keepCpuRun(false) work as a pair: the locks are kept in fields so a
 * later call can release what an earlier one acquired.
 */
package com.renmevik.hdgold.main;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.renmevik.hdgold.sipcore.service.OnBaseListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Application extends android.app.Application {


    private String TAG= "MyApplication";


    private final Handler handler;
    /**
     * One list per listener class, created on first lookup; add allows the same listener twice,
     * and remove drops only one matching entry.
     */
    private Map<Class<? extends OnBaseListener>, Collection<? extends OnBaseListener>> uiListeners;
    private static Application instance;

    public Application() {
        instance = this;
        uiListeners = new HashMap<>();
        // The framework constructs the Application on the main thread, so this handler posts to
        // the main looper.
        handler = new Handler();
    }
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock mCpuLock;

    /**
     * Throws IllegalStateException if called before the framework has constructed the Application.
     */
    public static Application getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }

        return instance;
    }

    private <T extends OnBaseListener> Collection<T> getOrCreateUIListeners(
            Class<T> clazz) {
        Collection<T> list = (Collection<T>) uiListeners.get(clazz);
        if (list == null) {
            list = new ArrayList<T>();
            uiListeners.put(clazz, list);
        }

        return list;
    }

    public <T extends OnBaseListener> void addUIListener(
            Class<T> clazz, T listener) {
        getOrCreateUIListeners(clazz).add(listener);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any other app code loads classes from them.
        MultiDex.install(this);
    }



    public <T extends OnBaseListener> Collection<T> getUIListeners(
            Class<T> clazz) {
        // The wrapper is a live read-only view, so later add or remove calls show through it, but
        // callers cannot modify the list through it.
        return Collections
                .unmodifiableCollection(getOrCreateUIListeners(clazz));
    }

    public void keepCpuRun(boolean keepCPU){
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Reuse the existing lock so that a held lock can be released later
        if(this.wifiLock == null) {
            WifiManager wifim = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.wifiLock = wifim.createWifiLock(WifiManager.WIFI_MODE_FULL, "SipSample Wifi Lock");
        }
        if(keepCPU){
            if(mCpuLock == null){
                mCpuLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SipSampleCpuLock");
                // If no wake lock can be created, the method returns before touching the Wi-Fi
                // lock.
                if(mCpuLock == null)
                    return;
                // With reference counting off, one release undoes any number of acquires, and the
                // isHeld checks make repeated calls have no further effect.
                mCpuLock.setReferenceCounted(false);
            }
            synchronized(mCpuLock){
                if(!mCpuLock.isHeld())
                    mCpuLock.acquire();
            }
            try{
                this.wifiLock.setReferenceCounted(false);
                synchronized (wifiLock) {
                    if(!this.wifiLock.isHeld()) {
                        this.wifiLock.acquire();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }



        }else{
            // Calling with false before any true call finds no CPU lock and does nothing with it.
            if(mCpuLock != null){
                synchronized (mCpuLock) {
                    if(mCpuLock.isHeld()){
                        Log.e(TAG,"releasePowerLock()");
                        mCpuLock.release();
                    }
                }
            }
            if(this.wifiLock != null){
                synchronized (wifiLock) {
                    if(this.wifiLock.isHeld()){
                        Log.e(TAG,"releasePowerLock()");
                        this.wifiLock.release();
                    }
                }
            }
            
        }
    }

    public <T extends OnBaseListener> void removeUIListener(
            Class<T> clazz, T listener) {
        getOrCreateUIListeners(clazz).remove(listener);
    }

    public void runOnUiThread(Runnable runnable) {
        // Queues the runnable on the main thread, even when called from that thread.
        handler.post(runnable);
    }
}
