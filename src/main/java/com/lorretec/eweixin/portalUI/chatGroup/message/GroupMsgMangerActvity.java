package com.lorretec.eweixin.portalUI.chatGroup.message;

import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

/** The group requests an offline push opens; no requests are kept, so it lists none. */
public class GroupMsgMangerActvity extends TitleManageActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.group_msg_manager_activity);
        setTitleName(getString(R.string.group_req_title));
    }
}
