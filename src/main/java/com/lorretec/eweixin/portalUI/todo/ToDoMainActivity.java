package com.lorretec.eweixin.portalUI.todo;

import com.lorretec.easymi.was.webruntime.Was;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;

/**
 * A to-do app's session (extras localSessionId, appId): its messages are marked read and the app
 * opens its start page, the to-do list, in the web-app runtime.
 */
public class ToDoMainActivity extends EWeixinManagedActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        final ChatSession session = ChatModule.getInstance().getChatSession(getIntent().getStringExtra("localSessionId"));
        if (session != null && session.userReadIndex < session.maxMessageIndex) {
            new Thread() {
                @Override
                public void run() {
                    ChatModule.getInstance().markMessageReaded(EMessageSessionType.App, session.localSessionId,
                            session.serverSessionId, session.maxMessageIndex);
                }
            }.start();
        }
        Was.getInstance().loadApp(String.valueOf(getIntent().getIntExtra("appId", 0)), "");
        finish();
    }
}
