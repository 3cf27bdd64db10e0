/*
 * Maps an implementation name to an IRtcManager: "nim2" gives a Nim2RtcManager built with the
 * context, and any other name gives null.
 */
package com.lorretec.eweixin.portal.rtc;

import android.content.Context;

import com.lorretec.eweixin.portal.rtc.nim2.Nim2RtcManager;

public class RtcImplFactory {
    public static IRtcManager getRtcImpl(String impl, Context context){
        if ("nim2".equals(impl)) {
            return new Nim2RtcManager(context);
        }
        return null;
    }
}
