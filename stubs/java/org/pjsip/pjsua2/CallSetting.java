// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

public class CallSetting {
    private long flag;

    public void setFlag(long value) {
        flag = value;
    }

    public long getFlag() {
        return flag;
    }
}
