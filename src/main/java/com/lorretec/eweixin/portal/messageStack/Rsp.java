package com.lorretec.eweixin.portal.messageStack;

/**
 * A web-API answer. errorCode is the server's (0: success) or MessageStack's own when the server
 * could not be reached; parseData reads the answer's data only on success.
 */
public class Rsp {
    /** The server is not configured or could not be reached. */
    public static final int ERR_NETWORK = -1;
    /** The answer was not JSON. */
    public static final int ERR_PARSE = -2;

    public int errorCode;

    /** The answer as a Map (numbers as Integer, lists as Object[] of Map), or a String when it is none. */
    public void parseData(Object orgData) {
    }
}
