package com.lorretec.eweixin.portal.rtc;

import com.lorretec.eweixin.portal.messageStack.Req;

/** Asks for the call the user is in or is called to, if any. */
public class RtcGetOnGoingReq extends Req {

    public RtcGetOnGoingReq(int userId) {
        this.url = "rtc/ongoing";
        rspClass = RtcGetOnGoingRsp.class;
        setParam("userId", userId);
    }
}
