package com.lorretec.eweixin.portalUI.item;

import com.lorretec.common.log.Log;
import com.lorretec.eweixin.portal.chat.EContentType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A merged chat record: {..., msgArray:[{contentType, content, msgIdx, senderID, senderName, sendTime}]}. */
public class MergeItemBean {
    public List<SubMsgInfo> msgArray = new ArrayList<SubMsgInfo>();

    /** One message of the record: its kind and its content as JSON text. */
    public static class SubMsgInfo {
        public EContentType contentType;
        public String contentString;
    }

    /** The record's messages; none when the JSON can't be read. */
    public static MergeItemBean parseJson2Bean(String json) {
        MergeItemBean bean = new MergeItemBean();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("msgArray");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SubMsgInfo info = new SubMsgInfo();
                info.contentType = EContentType.valueOf(item.getInt("contentType"));
                info.contentString = item.get("content").toString();
                bean.msgArray.add(info);
            }
        } catch (JSONException e) {
            Log.error("MergeItemBean", "merged record not read", e);
        }
        return bean;
    }
}
