/*
 * Hands out one favourite's resources by position through a shared instance, reading them all
 * through CollectDAO on each call.
 */
package com.lorretec.eweixin.portal.collect;

import com.lorretec.eweixin.portal.chat.MessageRes;

import java.util.List;

/** The user's favourites. */
public class CollectModule {
    private static CollectModule instance;

    public static synchronized CollectModule getInstance() {
        if (instance == null) {
            instance = new CollectModule();
        }
        return instance;
    }

    /** The favourite's index-th resource; null when it has fewer. */
    public MessageRes getCollectionResByMsgID(int msgId, int index) {
        List<MessageRes> list = CollectDAO.getAllCollectionResByMsgID(msgId);
        // Out of range, e.g. index 2 of a two-resource list or any negative index, gives null.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
