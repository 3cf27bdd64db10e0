package com.lorretec.eweixin.util;

import android.content.Context;

import com.lorretec.common.json.JSONParser;
import com.selnotix.kkplus.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reads a reply message: {replyContent, replyedID, replyedName, replyedMsgId, replyedMsgIndex,
 * replyedContentType, replyedContent}, where replyContent (the reply's own text content) and
 * replyedContent (the replied-to message's content) are message contents, as objects or JSON text.
 */
public class ReplyJsonUtils {

    /** The reply's own content items ({type:0,text}, {type:1,uri,...}, {type:2,replyMemberName,...}). */
    public static Object[] getReplyContentObjArray(String json) {
        return items(part(json, "replyContent"));
    }

    /** The replied-to message's content items; none when its content has no item list (a file, a location...). */
    public static Object[] getReplyedContentObjArray(String json) {
        return items(part(json, "replyedContent"));
    }

    /** The server id of the replied-to message; 0 when not given. */
    public static int getReplyedMsgID(String json) {
        try {
            return new JSONObject(json).optInt("replyedMsgId");
        } catch (Exception e) {
            return 0;
        }
    }

    /** The reply's own content as JSON text; null when the JSON is not a reply. */
    public static String getReplyContentString(String json) {
        return part(json, "replyContent");
    }

    /** The reply's own content as a line of text (pictures as the picture hint); "" when unreadable. */
    public static String getReplyContentTextString(String json, Context context) {
        StringBuilder text = new StringBuilder();
        for (Object o : getReplyContentObjArray(json)) {
            Map<?, ?> item = (Map<?, ?>) o;
            Object type = item.get("type");
            if (Integer.valueOf(0).equals(type)) {
                text.append(item.get("text"));
            } else if (Integer.valueOf(1).equals(type)) {
                text.append(context.getString(R.string.m02_last_msg_hint_pic));
            } else if (Integer.valueOf(2).equals(type)) {
                text.append('@').append(item.get("replyMemberName")).append('\u0001');
            }
        }
        return text.toString();
    }

    private static String part(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static Object[] items(String content) {
        try {
            Object items = JSONParser.parse(content).get("content");
            return items instanceof Object[] ? (Object[]) items : new Object[0];
        } catch (JSONException e) {
            return new Object[0];
        }
    }
}
