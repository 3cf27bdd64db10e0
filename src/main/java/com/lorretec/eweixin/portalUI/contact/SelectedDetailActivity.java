package com.lorretec.eweixin.portalUI.contact;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

import java.util.ArrayList;

/**
 * The current choose session's selection: the sticky members (fixed, greyed) and the selected
 * ones, each with a remove mark; a tap takes a selected member out. The choose screen below shows
 * the change when it is back.
 */
public class SelectedDetailActivity extends TitleManageActivity {
    private LinearLayout list;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.contact_list_activity);
        setTitleName(getString(R.string.contacts_selected_title));
        list = (LinearLayout) findViewById(R.id.contact_list);
        showList();
    }

    private void showList() {
        list.removeAllViews();
        for (ChatGroupMember m : ChooseUtil.getInstance().getStickyList()) {
            ShowDeptActivity.addRow(list, m.name).setTextColor(Color.GRAY);
        }
        final ArrayList<ChatGroupMember> selected = ChooseUtil.getInstance().getSelectList();
        for (final ChatGroupMember m : selected) {
            ShowDeptActivity.addRow(list, m.name + "  ✕").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected.remove(m);
                    showList();
                }
            });
        }
    }
}
