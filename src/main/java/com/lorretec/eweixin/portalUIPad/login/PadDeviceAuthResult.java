package com.lorretec.eweixin.portalUIPad.login;

/** The state of the automatic device authorisation, shared by the guide and the auth result. */
public class PadDeviceAuthResult {
    public boolean isUseDeviceAuth;
    public boolean isDeviceAuthFinish;
    public boolean isSuccess;
    public boolean isYH;
    public boolean isNeedBind;
}
