package com.lorretec.eweixin.portal.chat;

/** The download state of a message's resource. */
public enum ResState {
    NORMAL, SUCCESS, DOWNLOADING, FAILED
}
