// Stand-in for the WPS Office client SDK's OfficeAuthorization (cn.wps.moffice.client), an AIDL
// interface, which is not served: a plain interface whose Stub is the Binder the app's service returns.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.RemoteException;

public interface OfficeAuthorization {
    int getAuthorization(String[] authorization) throws RemoteException;

    abstract class Stub extends Binder implements OfficeAuthorization {
    }
}
