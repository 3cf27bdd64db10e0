package com.lorretec.eweixin.portalUI.collection;

import com.lorretec.eweixin.portal.chat.EContentType;

/** A favourite: a kept message's kind and content, and its resource (a MessageRes) when it has one. */
public class CollectionMsg {
    public int msgId;
    public EContentType contentType;
    public String content;
    public Object contentObjList;

    public int getMsgId() {
        return msgId;
    }

    public EContentType getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public Object getContentObjList() {
        return contentObjList;
    }
}
