package com.lorretec.eweixin.portal.external;

/** The pending request of an outside app that shares something through this app's choose screens. */
public class ExternalCallingModule {
    private static ExternalCallingModule instance;

    private Object callingAction;

    public static synchronized ExternalCallingModule getInstance() {
        if (instance == null) {
            instance = new ExternalCallingModule();
        }
        return instance;
    }

    /** The outside app's pending share request; null when there is none. */
    public synchronized Object getCallingAction() {
        return callingAction;
    }
}
