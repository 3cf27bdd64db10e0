package com.lorretec.easymi.engine.interfaceLayer;

/** The connection to the KK server, as the UI sees it. */
public interface CommunicatorManagerInterface {
    /** State of the command link; sent as the Serializable extra "easyMI.cmdConnState". */
    enum ConnState {
        CONNECT, CONNECTING, UN_CONNECT
    }
}
