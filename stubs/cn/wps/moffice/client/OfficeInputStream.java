// Stand-in for the WPS Office client SDK's OfficeInputStream (cn.wps.moffice.client), an AIDL
// interface, which is not served: the document's bytes WPS hands back when it saves.
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeInputStream {
    /** Fills buffer, puts the count in readBytes[0]; a result < 0 or a count <= 0 ends the stream. */
    int read(byte[] buffer, int[] readBytes) throws RemoteException;
}
