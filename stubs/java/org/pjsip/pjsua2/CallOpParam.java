// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

public class CallOpParam {
    private pjsip_status_code statusCode;
    private final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code value) {
        statusCode = value;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }

    public CallSetting getOpt() {
        return opt;
    }
}
