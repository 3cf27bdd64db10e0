package com.lorretec.eweixin.portal.chat;

/** The outcome of forwarding a file: code −1 nobody chosen, −2 refused by the user levels (msg says why), −3 the file is gone. */
public interface ForwardResultCallBack {
    void onForwardResult(int code, String msg);
}
