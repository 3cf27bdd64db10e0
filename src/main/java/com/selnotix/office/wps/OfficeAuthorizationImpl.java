/*
 * Binder-side implementation of the OfficeAuthorization AIDL stub that answers each authorization
 * request with a fixed string.
 */
package com.selnotix.office.wps;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeAuthorization;

/**
 * <p>内容摘要: 向Office反馈授权串</p>
 */
public class OfficeAuthorizationImpl extends OfficeAuthorization.Stub {

    protected MOfficeClientService service = null;

    public OfficeAuthorizationImpl(MOfficeClientService service) {
        this.service = service;
    }

    @Override
    public int getAuthorization(String[] authorization) throws RemoteException {
        // Uses slot 0 of the caller's array as an out-parameter. The array must have at least one
        // element, or an ArrayIndexOutOfBoundsException is thrown.
        authorization[0] = "YOUR_AUTHORIZATION_STRING";
        // Returns zero on every call, whatever the input.
        return 0;
    }
}
