/*
 * Builds the list of files shown for one chat session from its stored messages, and turns one
 * entry into a KKFile for the file screens. getSessionFiles reads the session's messages through
 * ChatModule, keeps the file messages whose content is a MessageResFile, copies their fields and
 * sorts them by send time. convertIMFileToKKFile maps the sender and the session type onto
 * KKFile's action and origin, and turns seconds into milliseconds.
 */
package com.lorretec.eweixin.portal.file;

import android.content.Context;

import com.lorretec.common.log.FileUtil;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chat.MessageResFile;
import com.lorretec.eweixin.util.TimeUtil;
import com.selnotix.kkplus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A file sent in a chat session: its file message's file, sender and time. */
public class IMFileInfo implements Serializable {
    public String localSessionId;
    public int localMsgId;
    public int msgId;
    public String fileName;
    public String fileUri;
    public String filePath;
    public long fileSize;
    public int senderId;
    public String senderName;
    /** Seconds. */
    public long sendTime;

    /** The files of a session's stored file messages (deleted ones left out), newest first. */
    public static ArrayList<IMFileInfo> getSessionFiles(String localSessionId) {
        ArrayList<IMFileInfo> files = new ArrayList<IMFileInfo>();
        ChatSession session = ChatModule.getInstance().getSessionInfo(localSessionId);
        if (session == null) {
            return files;
        }
        // At least 300 messages are asked for, more when the session's maxMessageIndex is larger:
        // an index of 120 gives 300, and 450 gives 450.
        int count = Math.max(session.maxMessageIndex, 300);
        List<ChatSessionMessage> messages = ChatModule.getInstance().getSessionMessages(localSessionId, count + 0.99f, count);
        // Newest first: the sort below keeps the later of two files sent in the same second first.
        Collections.reverse(messages);
        for (ChatSessionMessage m : messages) {
            // The instanceof check guards the cast below, so a file message whose content is not a
            // MessageResFile is skipped.
            if (m.contentType == EContentType.File && m.localMsgType != 16 && m.contentObj instanceof MessageResFile) {
                MessageResFile res = (MessageResFile) m.contentObj;
                IMFileInfo f = new IMFileInfo();
                f.localSessionId = localSessionId;
                f.localMsgId = m.localMsgID;
                f.msgId = m.msgID;
                f.fileName = res.filename;
                f.fileUri = res.uri;
                f.filePath = res.filepath;
                f.fileSize = res.size;
                f.senderId = m.senderId;
                f.senderName = m.senderName;
                f.sendTime = m.sendTime;
                files.add(f);
            }
        }
        // Sorts by sendTime, largest first. Long.compare gives the order without the overflow that
        // subtracting two longs could cause.
        Collections.sort(files, new Comparator<IMFileInfo>() {
            @Override
            public int compare(IMFileInfo a, IMFileInfo b) {
                return Long.compare(b.sendTime, a.sendTime);
            }
        });
        return files;
    }

    /** The file as a KKFile of the session: from its sender in a one-to-one chat, else from the group. */
    public static KKFile convertIMFileToKKFile(ChatSession session, IMFileInfo info) {
        if (info == null) {
            return null;
        }
        KKFile file = new KKFile();
        // Joins the session id and the local message id, such as "s1_42", so the same local
        // message id in two sessions gives two different ids.
        file.localId = info.localSessionId + "_" + info.localMsgId;
        file.name = info.fileName;
        file.url = info.fileUri;
        file.path = info.filePath;
        file.size = info.fileSize;
        file.mimeType = KKFile.getMineTypeFromName(info.fileName);
        // KKFile keeps milliseconds: a sendTime of 60 becomes 60000.
        file.createTime = info.sendTime * 1000L;
        file.actionType = info.senderId == UserManager.getInstance().getCurrUserID()
                ? KKFile.ACTION_TYPE.SEND : KKFile.ACTION_TYPE.RECEIVER;
        // A null session counts as one-to-one, so fromValue is the sender and session.typeId is
        // never read from null.
        boolean p2p = session == null || session.sessionType == EMessageSessionType.P2P;
        file.formType = p2p ? KKFile.FROM_TYPE.PERSON : KKFile.FROM_TYPE.GROUP;
        file.fromValue = p2p ? info.senderId : session.typeId;
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public KKFile.MIME_TYPE getMimeType() {
        // valueOf cannot miss, because getMineTypeFromName always returns the name of a MIME_TYPE
        // constant, OTHER when nothing matches.
        return KKFile.MIME_TYPE.valueOf(KKFile.getMineTypeFromName(fileName));
    }

    /** Size, time and sender for the file's row. */
    public String buildFileInfo(Context context) {
        // TimeUtil gets milliseconds, and a null sender name becomes an empty string.
        return context.getString(R.string.m07_file_info, FileUtil.formetFileSize(fileSize),
                TimeUtil.getTimeStr("yyyy-MM-dd HH:mm", sendTime * 1000L), senderName == null ? "" : senderName);
    }
}
