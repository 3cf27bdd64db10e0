package com.lorretec.eweixin.portal.messageStack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A web-API request: the path under the web server's address, its parameters and the class of its
 * answer. MessageStack sends it.
 */
public class Req {
    protected String url;
    protected Class<? extends Rsp> rspClass;
    final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void setParam(String key, Object value) {
        params.put(key, value);
    }
}
