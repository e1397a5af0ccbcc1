/*
 * Stores the app's account, server and call settings in one private SharedPreferences file and
 * reads them back through paired getters and setters. Each setter only stages a value in a single
 * editor. Nothing reaches storage, or becomes visible to the getters, until save() commits the
 * staged batch. Each getter reads its key with the matching field as the default, writes the
 * result back into that field and returns it, so a field's initial value is what a getter yields
 * for a key that was never saved. Several keys differ from their field and method names, and the
 * key string alone decides what is read and written.
 */
package com.renmevik.hdgold.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Android hands back the same preferences object for the same file name within a process, so every
 * instance reads the same stored values. Each instance has its own editor, though, so save() on
 * one instance does not commit values staged through another.
 */
public class ZemSettings {
    /**
     * Opened once in the constructor and never reassigned, so every getter's null branch applies
     * only if this stays null.
     */
    private SharedPreferences _prefs = null;
    /**
     * One editor is shared by every setter, so staged edits pile up here until the next save() and
     * are then written together.
     */
    private SharedPreferences.Editor _editor = null;

    /**
     * These fields start as the fallback values the getters pass to the preferences, then act as a
     * cache of the last value each getter read.
     */
    private String _balanceLink = "";
    private String _header = "";
    private String _footer = "";
    private String _ivr = "";
    private String _accImage = "";
    private String _OppCode = "";
    private String _SipUser = "";
    private String _SipPass = "";
    private String _chat_ip = "";
    private String _sip_ip = "";
    /**
     * Read and written under the key "_sip_transport", not a key named after the field. Until a
     * value is saved, getDefaultConfig() returns this 3.
     */
    private int _defaultConfig = 3;
    private String _api_ip = "";

    private String _tlsProxy = "";

    private String _signUpState = "";

    private String _email = "";
    private String _pin = "";
    private String _balance = "";

    private String _sip_turn_ip = "";
    private String _udpProxy = "";

    private String _pTime = "";
    private String _lastDialedNumber = "";

    private String _accHolderName = "";

    private boolean _addIpStatus = false;
    /**
     * Because this starts as true, getIsSoundOn() yields true on a fresh install, while vibration,
     * set just below, defaults to false.
     */
    private boolean _isSoundOn = true;
    private boolean _isVibrationOn = false;

    private String _ppd = "";
    private String _encryptionKey = "";
    private String _ddp = "";

    private String _min_in_sec = "";

    /**
     * For example, with nothing stored, getConfigurationType() asks getInt("configurationType", 3)
     * and gets 3. After setConfigurationType(2) and save(), it gets 2 and leaves this field at 2.
     */
    private int configurationType = 3;
    /**
     * Defaults to 1 when the key is missing, but getIsShowAds() returns 0 when the preferences
     * object is null.
     */
    private int _showAds = 1;

    private boolean _isExited = false;
    private boolean _useTurn = false;
    private boolean _isCallLogNeedLoad = false;
    private boolean _isOutgoingCall = false;
    private boolean _accountCreated = false;

    /**
     * MODE_PRIVATE keeps the file readable only by this app's own user ID. The editor is created
     * here once, so setters never need to open one themselves.
     */
    public ZemSettings(Context context) {
        _prefs = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        _editor = _prefs.edit();
    }

    /**
     * Uses commit(), which writes to disk synchronously on the calling thread and returns a
     * success flag that is dropped here. Setters called without a later save() leave the stored
     * data, and every getter's result, unchanged.
     */
    public void save() {
        if (_editor != null) {
            _editor.commit();
        }
    }

    /**
     * The value is kept under "_proxy_port", so any other code reading that key directly gets this
     * UDP proxy value.
     */
    public String getUDPProxy() {
        if (_prefs == null)
            return "";
        else
            return _udpProxy = _prefs.getString("_proxy_port", _udpProxy);
    }

    public void setUDPProxy(String v) {
        if (_editor != null) {
            _editor.putString("_proxy_port", v);
        }
    }

    public String getPpd() {
        if (_prefs == null)
            return "";
        else
            return _ppd = _prefs.getString("_ppd", _ppd);
    }

    public void setPpd(String v) {
        if (_editor != null) {
            _editor.putString("_ppd", v);
        }
    }

    public String getLastDialedNumber() {
        if (_prefs == null)
            return "";
        else
            return _lastDialedNumber = _prefs.getString("_lastDialedNumber", _lastDialedNumber);
    }

    /**
     * Like every setter, this is not visible to getLastDialedNumber() until save() runs. Calling
     * the getter straight after this still returns the previously committed number.
     */
    public void setLastDialedNumber(String v) {
        if (_editor != null) {
            _editor.putString("_lastDialedNumber", v);
        }
    }

    /**
     * When the preferences object is null this returns false, even though the field default is
     * true. The two fallbacks do not agree.
     */
    public boolean getIsSoundOn() {
        if (_prefs == null)
            return false;
        else
            return _isSoundOn = _prefs.getBoolean("_isSoundOn", _isSoundOn);
    }

    public void setIsSoundOn(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_isSoundOn", v);
        }
    }

    public boolean getIsVibrationOn() {
        if (_prefs == null)
            return false;
        else
            return _isVibrationOn = _prefs.getBoolean("_isVibrationOn", _isVibrationOn);
    }

    public void setIsVibrationOn(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_isVibrationOn", v);
        }
    }

    /**
     * Unlike most keys here, "signUpState" has no leading underscore. Writing under "_signUpState"
     * would leave get_signup_state() reading the old value.
     */
    public void set_signup_state(String v) {
        if (_editor != null) {
            _editor.putString("signUpState", v);
        }
    }

    public String get_signup_state() {
        if (_prefs == null)
            return "";
        else
            return _signUpState = _prefs.getString("signUpState", _signUpState);
    }

    public boolean get_useTurn() {
        if (_prefs == null)
            return false;
        else
            return _useTurn = _prefs.getBoolean("_useTurn", _useTurn);
    }

    public void set_useTurn(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_useTurn", v);
        }
    }

    public boolean get_AddIpStatus() {
        if (_prefs == null)
            return false;
        else
            return _addIpStatus = _prefs.getBoolean("_addIpStatus", _addIpStatus);
    }

    public void set_AddIpStatus(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_addIpStatus", v);
        }
    }

    /**
     * Stored under "_turn_port", even though the method and field names say "ip". The string is
     * kept exactly as given.
     */
    public String get_sip_turn_ip() {
        if (_prefs == null)
            return "";
        else
            return _sip_turn_ip = _prefs.getString("_turn_port", _sip_turn_ip);
    }

    public void set_sip_turn_ip(String v) {
        if (_editor != null) {
            _editor.putString("_turn_port", v);
        }
    }

    public String get_api_ip() {
        if (_prefs == null)
            return "";
        else
            return _api_ip = _prefs.getString("_api_ip", _api_ip);
    }

    public void set_api_ip(String v) {
        if (_editor != null) {
            _editor.putString("_api_ip", v);
        }
    }

    public String get_min_in_sec() {
        if (_prefs == null)
            return "";
        else
            return _min_in_sec = _prefs.getString("_min_in_sec", _min_in_sec);
    }

    public void set_min_in_sec(String v) {
        if (_editor != null) {
            _editor.putString("_min_in_sec", v);
        }
    }

    public String get_balance() {
        if (_prefs == null)
            return "";
        else
            return _balance = _prefs.getString("_balance", _balance);
    }

    public void set_balance(String v) {
        if (_editor != null) {
            _editor.putString("_balance", v);
        }
    }

    public String get_pTime() {
        if (_prefs == null)
            return "";
        else
            return _pTime = _prefs.getString("_pTime", _pTime);
    }

    public void set_pTime(String v) {
        if (_editor != null) {
            _editor.putString("_pTime", v);
        }
    }

    /**
     * Read back from the key "_pin" into the _pin field, and returned as the plain string that was
     * set.
     */
    public String get_secret_pin() {
        if (_prefs == null)
            return "";
        else
            return _pin = _prefs.getString("_pin", _pin);
    }

    public void set_secret_pin(String v) {
        if (_editor != null) {
            _editor.putString("_pin", v);
        }
    }

    /**
     * The key "_eee" shares no text with the method or field name. Renaming it would make the
     * getter fall back to the empty-string default.
     */
    public String getEncryptionKey() {
        if (_prefs == null)
            return "";
        else
            return _encryptionKey = _prefs.getString("_eee", _encryptionKey);
    }

    public void setEncryptionKey(String v) {
        if (_editor != null) {
            _editor.putString("_eee", v);
        }
    }

    public String getDdp() {
        if (_prefs == null)
            return "";
        else
            return _ddp = _prefs.getString("_ddp", _ddp);
    }

    public void setDdp(String v) {
        if (_editor != null) {
            _editor.putString("_ddp", v);
        }
    }

    public String getAccountHolderName() {
        if (_prefs == null)
            return "";
        else
            return _accHolderName = _prefs.getString("_accHolderName", _accHolderName);
    }

    public void setAccountHolderName(String v) {
        if (_editor != null) {
            _editor.putString("_accHolderName", v);
        }
    }

    /**
     * Returns 1 when the preferences object is null, but otherwise falls back to the field's
     * starting value of 3, so the two paths give different defaults.
     */
    public int getConfigurationType() {
        if (_prefs == null)
            return 1;
        else
            return configurationType = _prefs.getInt("configurationType", configurationType);
    }

    public void setConfigurationType(int v) {
        if (_editor != null) {
            _editor.putInt("configurationType", v);
        }
    }

    public boolean getIsExited() {
        if (_prefs == null)
            return false;
        else
            return _isExited = _prefs.getBoolean("_isExited", _isExited);
    }

    public void setIsExited(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_isExited", v);
        }
    }

    /**
     * The value is an int, not a boolean, so callers compare against numbers. It is 1 until
     * something else is saved.
     */
    public int getIsShowAds() {
        if (_prefs == null)
            return 0;
        else
            return _showAds = _prefs.getInt("_showAds", _showAds);
    }

    public void setIsShowAds(int v) {
        if (_editor != null) {
            _editor.putInt("_showAds", v);
        }
    }

    /**
     * The stored key "_sip_transport" and the method name differ. Here too the null branch returns
     * 1, while a missing key yields the field default of 3.
     */
    public int getDefaultConfig() {
        if (_prefs == null)
            return 1;
        else
            return _defaultConfig = _prefs.getInt("_sip_transport", _defaultConfig);
    }

    public void setDefaultConfig(int v) {
        if (_editor != null) {
            _editor.putInt("_sip_transport", v);
        }
    }

    public String get_SipIp() {
        if (_prefs == null)
            return "";
        else
            return _sip_ip = _prefs.getString("_SipIp", _sip_ip);
    }

    public void set_SipIp(String v) {
        if (_editor != null) {
            _editor.putString("_SipIp", v);
        }
    }

    /**
     * Stored under "_SipProxy", so this TLS proxy value and the UDP proxy under "_proxy_port" are
     * separate entries.
     */
    public String getTLSProxy() {
        if (_prefs == null)
            return "";
        else
            return _tlsProxy = _prefs.getString("_SipProxy", _tlsProxy);
    }

    public void setTLSProxy(String v) {
        if (_editor != null) {
            _editor.putString("_SipProxy", v);
        }
    }

    public String get_chat_ip() {
        if (_prefs == null)
            return "";
        else
            return _chat_ip = _prefs.getString("_chat_ip", _chat_ip);
    }

    public void set_chat_ip(String v) {
        if (_editor != null) {
            _editor.putString("_chat_ip", v);
        }
    }

    public String getOppCode() {
        if (_prefs == null)
            return "";
        else
            return _OppCode = _prefs.getString("_OppCode", _OppCode);
    }

    public void setOppCode(String v) {
        if (_editor != null) {
            _editor.putString("_OppCode", v);
        }
    }

    public String getSipUser() {
        if (_prefs == null)
            return "";
        else
            return _SipUser = _prefs.getString("_SipUser", _SipUser);
    }

    public void setSipUser(String v) {
        if (_editor != null) {
            _editor.putString("_SipUser", v);
        }
    }

    public String getSipPass() {
        if (_prefs == null)
            return "";
        else
            return _SipPass = _prefs.getString("_SipPass", _SipPass);
    }

    public void setSipPass(String v) {
        if (_editor != null) {
            _editor.putString("_SipPass", v);
        }
    }

    /**
     * A missing "_accountCreated" key reads as false, so a fresh install reports no account until
     * setIsAccountCreated(true) is followed by save().
     */
    public boolean isAccountCreated() {
        if (_prefs == null)
            return false;
        else
            return _accountCreated = _prefs.getBoolean("_accountCreated", _accountCreated);
    }

    public void setIsAccountCreated(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_accountCreated", v);
        }
    }

    public String getaccImage() {
        if (_prefs == null)
            return "";
        else
            return _accImage = _prefs.getString("_accImage", _accImage);
    }

    public void setaccImage(String v) {
        if (_editor != null) {
            _editor.putString("_accImage", v);
        }
    }

    public String getIvr() {
        if (_prefs == null)
            return "";
        else
            return _ivr = _prefs.getString("_ivr", _ivr);
    }

    public void setIvr(String v) {
        if (_editor != null) {
            _editor.putString("_ivr", v);
        }
    }

    public String getHeader() {
        if (_prefs == null)
            return "";
        else
            return _header = _prefs.getString("_header", _header);
    }

    public void setHeader(String v) {
        if (_editor != null) {
            _editor.putString("_header", v);
        }
    }

    public String getBalanceLink() {
        if (_prefs == null)
            return "";
        else
            return _balanceLink = _prefs.getString("_balanceLink", _balanceLink);
    }

    public void setBalanceLink(String v) {
        if (_editor != null) {
            _editor.putString("_balanceLink", v);
        }
    }

    public String getFooter() {
        if (_prefs == null)
            return "";
        else
            return _footer = _prefs.getString("_footer", _footer);
    }

    public void setFooter(String v) {
        if (_editor != null) {
            _editor.putString("_footer", v);
        }
    }

    public String getEmail() {
        if (_prefs == null)
            return "";
        else
            return _email = _prefs.getString("_email", _email);
    }

    public void setEmail(String v) {
        if (_editor != null) {
            _editor.putString("_email", v);
        }
    }

    /**
     * Each call reads the committed value again, so a flag set and saved elsewhere through another
     * instance's editor shows up here on the next call.
     */
    public boolean get_isOutgoingCall() {
        if (_prefs == null)
            return false;
        else
            return _isOutgoingCall = _prefs.getBoolean("_isOutgoingCall", _isOutgoingCall);
    }

    public void set_isOutgoingCall(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_isOutgoingCall", v);
        }
    }

    /**
     * The method says "Loading", but the key is "_isCallLogNeedLoad". Both this getter and its
     * setter must use that exact string.
     */
    public boolean get_isCallLogNeedLoading() {
        if (_prefs == null)
            return false;
        else
            return _isCallLogNeedLoad = _prefs.getBoolean("_isCallLogNeedLoad", _isCallLogNeedLoad);
    }

    /**
     * Staged only. The flag reaches storage on the next save(), together with any other values
     * staged since the last commit.
     */
    public void set_isCallLogNeedLoading(boolean v) {
        if (_editor != null) {
            _editor.putBoolean("_isCallLogNeedLoad", v);
        }
    }
}
