// Stand-in for the WPS Office client SDK's OfficeOutputStream (cn.wps.moffice.client), an AIDL
// interface, which is not served: the stream the app writes a document into for WPS to open.
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeOutputStream {
    int write(byte[] buffer, int offset, int length) throws RemoteException;

    void close() throws RemoteException;
}
