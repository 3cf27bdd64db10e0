/*
 * Picks out of a merged record's resource list those whose server address is named by one
 * message's content. The content JSON is read by message type into a set of addresses, and the
 * resource list is then filtered against that set, keeping its order. A shared instance comes from
 * getInstance.
 */
package com.lorretec.eweixin.portalUI.item;

import com.lorretec.common.log.Log;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.MessageRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Finds which resources of a merged record belong to one of its messages. */
public class MergrMsgResUtils {
    private static MergrMsgResUtils instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized MergrMsgResUtils getInstance() {
        if (instance == null) {
            instance = new MergrMsgResUtils();
        }
        return instance;
    }

    /** The resources of all (in their order) whose server address the message's content names. */
    public ArrayList<MessageRes> getMessageResList(EContentType type, String json, ArrayList<MessageRes> all) {
        Set<String> urls = new HashSet<String>();
        try {
            JSONObject content = new JSONObject(json);
            // Types not named here add no address and so yield an empty list.
            switch (type) {
                case PicText:
                case ChatMsgCustomEmoji:
                    addItemUrls(content, urls);
                    break;
                case Reply:
                    for (String key : new String[]{"replyContent", "replyedContent"}) {
                        if (content.has(key)) {
                            // Each reply part is parsed again from its toString, so it is read
                            // whether stored as a nested object or as a JSON string.
                            addItemUrls(new JSONObject(content.get(key).toString()), urls);
                        }
                    }
                    break;
                case UrlCard:
                    urls.add(content.optString("picUrl"));
                    break;
                case File:
                    urls.add(content.optString("uri"));
                    break;
                case Location:
                    // The map address is rebuilt from the coordinates through the same builder the
                    // location item uses, so it matches the resource saved for that picture.
                    urls.add(LocationItemView.generateMapImageUrl(content.optString("longitude"), content.optString("latitude")));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Addresses gathered before the error still take part in the filter.
            Log.error("MergrMsgResUtils", "content not read: " + json, e);
        }
        // optString gives "" for a missing key; dropping it keeps resources with an empty address
        // from matching.
        urls.remove("");
        ArrayList<MessageRes> list = new ArrayList<MessageRes>();
        for (MessageRes res : all) {
            // E.g. addresses {a, b} and resources with server URLs b, c, a keep the first and
            // third.
            if (urls.contains(res.serverURL)) {
                list.add(res);
            }
        }
        return list;
    }

    private static void addItemUrls(JSONObject content, Set<String> urls) {
        JSONArray items = content.optJSONArray("content");
        // A missing or non-array "content" adds nothing; each object item adds its "uri" and
        // "uri_h".
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                urls.add(item.optString("uri"));
                urls.add(item.optString("uri_h"));
            }
        }
    }
}
