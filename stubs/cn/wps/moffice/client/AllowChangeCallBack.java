// Stand-in for the WPS Office client SDK's AllowChangeCallBack (cn.wps.moffice.client), an AIDL
// interface, which is not served; the app only takes it as a parameter.
package cn.wps.moffice.client;

public interface AllowChangeCallBack {
}
