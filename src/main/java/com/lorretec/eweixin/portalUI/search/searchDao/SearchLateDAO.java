package com.lorretec.eweixin.portalUI.search.searchDao;

import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSearchInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUI.search.SearchSingleTypeBaseActivity;

/** The persons reached from a search (called or chatted with): kept in the search page's log under their names. */
public class SearchLateDAO {

    public static void setSearchLateBen(PersonInfo person) {
        ChatSearchInfo log = new ChatSearchInfo();
        log.type = SearchSingleTypeBaseActivity.LOG_TYPE;
        log.keyword = person.getNameN18i();
        ChatModule.getInstance().insertChatSearchLog(log);
    }
}
