// Stand-in for the WPS Office client SDK's OfficeEventListener (cn.wps.moffice.client), an AIDL
// interface, which is not served: a plain interface whose Stub is the Binder the app's service returns.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.RemoteException;

public interface OfficeEventListener {
    int invoke(String action, String params) throws RemoteException;

    void onMenuAtion(String agent, String id) throws RemoteException;

    String getMenuText(String agent, String menuId) throws RemoteException;

    boolean isViewInVisible(String agent, ViewType viewType) throws RemoteException;

    boolean isActionAllowed(String agent, ActionType actionType) throws RemoteException;

    boolean isViewForbidden(String agent, ViewType viewType) throws RemoteException;

    boolean isValidPackage(String packageName, String signature) throws RemoteException;

    void setAllowChangeCallBack(AllowChangeCallBack callback) throws RemoteException;

    int onOpenFile(String filePath, OfficeOutputStream outputStream) throws RemoteException;

    int onCloseFile() throws RemoteException;

    int onSaveFile(OfficeInputStream inputStream, String filePath) throws RemoteException;

    abstract class Stub extends Binder implements OfficeEventListener {
    }
}
