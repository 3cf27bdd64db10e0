package com.lorretec.eweixin.portal.rtc;

/** The outcome of an RTC call: code 0 with its data, or an error code. */
public class ResultObj<T> {
    public final int code;
    public final T data;

    public ResultObj(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
