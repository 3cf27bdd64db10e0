package com.lorretec.eweixin.portal.rtc;

import java.io.Serializable;

/** A user's account on the call service: its name, the token it joins calls with, the service's app key. */
public class RtcAccount implements Serializable {
    private final String rtcAccount;
    private final String token;
    private final String appKey;

    public RtcAccount(String rtcAccount, String token, String appKey) {
        this.rtcAccount = rtcAccount;
        this.token = token;
        this.appKey = appKey;
    }

    public String getRtcAccount() {
        return rtcAccount;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }
}
