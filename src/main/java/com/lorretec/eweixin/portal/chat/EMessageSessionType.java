package com.lorretec.eweixin.portal.chat;

/** A chat session's kind; in KK.EMessageSessionType's order, value() is the ordinal (the server's int). */
public enum EMessageSessionType {
    P2P, Group, Discuss, Service, SigService, App, Broadcast, SMS, FeaturePlugin;

    public int value() {
        return ordinal();
    }

    /** The kind with this value; null for an unknown one. */
    public static EMessageSessionType valueOf(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
