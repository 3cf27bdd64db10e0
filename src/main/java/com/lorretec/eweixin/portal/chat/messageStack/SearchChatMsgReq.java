package com.lorretec.eweixin.portal.chat.messageStack;

import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.messageStack.Req;

/** Searches the user's messages on the server for a keyword: the latest sessions with hits, at most count of them. */
public class SearchChatMsgReq extends Req {

    public SearchChatMsgReq() {
        url = "chat/search";
        rspClass = SearchChatMsgRsp.class;
        setParam("userId", UserManager.getInstance().getCurrUserID());
    }

    public void setKeyword(String keyword) {
        setParam("keyword", keyword);
    }

    public void setCount(int count) {
        setParam("count", count);
    }
}
