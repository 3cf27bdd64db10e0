package com.lorretec.easymi.portal.clientUpdate;

/** A client version: the installed one, or the newer one the server offers. */
public class ClientVersion {
    /** "v<major>.<minor>.<patch>…" */
    public String code;
    public String visibleVersion;
    public long packageSize;
    /** The build number; "" + innerCode is the key of its package download. */
    public int innerCode;
    /** MD5 of the package, in hex. */
    public String digest;

    public ClientVersion() {
    }
}
