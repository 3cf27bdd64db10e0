package com.lorretec.easymi.engine.interfaceLayer;

/** Result of an asynchronous engine call; called on a worker thread. */
public interface DEngineCallBack {
    /**
     * @param retCode 0 means ok, else the server's or a local error code
     * @param obj     the call's result, or null
     */
    void callBack(int retCode, Object obj);
}
