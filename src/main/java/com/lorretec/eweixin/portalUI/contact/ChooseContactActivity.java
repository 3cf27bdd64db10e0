/*
 * Builds one level of the choose screen from the directory and keeps its rows in step with the
 * session's shared selection in ChooseUtil. setActivityContentView fills members from
 * ContactModule, departments first; setAdapterData reads members and the selection to redraw every
 * row. selectAll and each box tap change the selection through the base screen's methods, after
 * which the rows are redrawn.
 */
package com.lorretec.eweixin.portalUI.contact;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.ContactUtil;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The choose screen: one department of the directory (extra "deptId", 0 for the top), its
 * sub-departments and persons with check boxes. A department's name opens its own choose screen
 * over this one; all of them share the selection in ChooseUtil. In single mode (extra
 * "singleMode") a tap on a person picks that person and completes.
 */
public class ChooseContactActivity extends BaseSelectActivity {
    private int deptId;
    private LinearLayout list;
    /** The members of this level: its departments, then its persons. */
    private final List<ChatGroupMember> members = new ArrayList<ChatGroupMember>();

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.choose_contact_activity);
        // A missing extra gives 0, the top level; when no department is found the plain title is
        // used.
        deptId = getIntent().getIntExtra("deptId", 0);
        DeptInfo dept = ContactModule.getInstance().getDepartment(deptId);
        setTitleName(dept == null ? getString(R.string.contacts_choose_title) : dept.departmentName);
        list = (LinearLayout) findViewById(R.id.choose_list);
        // Departments can be ticked only outside single mode; selectable() and the box visibility
        // both follow this flag.
        canSelectDept = !isSingleMode;
        for (DeptInfo d : ContactModule.getInstance().getSubDepartments(deptId)) {
            ChatGroupMember m = new ChatGroupMember();
            // A department is wrapped as a member with its department ID and DEPARTMENT type, so
            // the same rows and selection serve both kinds.
            m.memberID = d.departmentID;
            m.name = d.departmentName;
            m.type = ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
            members.add(m);
        }
        for (PersonInfo p : ContactModule.getInstance().getDepartmentPersons(deptId)) {
            ChatGroupMember m = new ChatGroupMember();
            m.memberID = p.userID;
            m.name = p.getNameN18i();
            m.type = ChatGroupMember.ChatGroupMemberType.PERSON;
            members.add(m);
        }
    }

    /** The select-all box was changed: every member of this level is added, or taken out. */
    @Override
    protected void selectAll(View view) {
        ArrayList<ChatGroupMember> selected = ChooseUtil.getInstance().getSelectList();
        if (allSelectCB.isChecked()) {
            // Only members not yet selected are collected, so ticking select-all twice adds no
            // duplicates.
            List<ChatGroupMember> toAdd = new ArrayList<ChatGroupMember>();
            for (ChatGroupMember m : selectable()) {
                if (!ContactUtil.isChatGroupMemberListContainsMember(selected, m)) {
                    toAdd.add(m);
                }
            }
            // The limit is checked on the whole would-be total before anything is added, so the
            // level goes in entirely or not at all: 2 sticky, 3 selected and 4 new pass 9.
            if (isMoreThanMax(ChooseUtil.getInstance().getStickyList().size() + selected.size() + toAdd.size())) {
                // Redrawing returns the rows to the unchanged selection.
                setAdapterData();
                return;
            }
            for (ChatGroupMember m : toAdd) {
                addContactorMemberAndRefreshScreenAll(m, contactorImageCallback);
            }
        } else {
            // Clearing removes each selectable member of this level; members of other levels stay
            // selected.
            for (ChatGroupMember m : selectable()) {
                removeContactorMemberAndRefreshScreenAll(m);
            }
        }
        refreshSelectedInfo();
        setAdapterData();
        changeNumber();
    }

    /** Redraws the rows with their check boxes from the shared selection, and the select-all row. */
    @Override
    protected void setAdapterData() {
        ArrayList<ChatGroupMember> selected = ChooseUtil.getInstance().getSelectList();
        // Rows are rebuilt from scratch on every call, so each redraw reflects the current
        // selection.
        list.removeAllViews();
        boolean allChecked = true;
        for (final ChatGroupMember m : members) {
            View row = getLayoutInflater().inflate(R.layout.choose_contact_item, list, false);
            final CheckBox box = (CheckBox) row.findViewById(R.id.choose_item_check);
            TextView name = (TextView) row.findViewById(R.id.choose_item_name);
            boolean dept = m.type == ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
            if (dept) {
                name.setText(m.name + "  ›");
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The next level opens on top with the same mode and works on the same
                        // shared selection.
                        startActivity(new Intent(ChooseContactActivity.this, ChooseContactActivity.class)
                                .putExtra("deptId", m.memberID).putExtra("singleMode", isSingleMode));
                    }
                });
            } else {
                name.setText(m.name);
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSingleMode) {
                            // Single mode keeps one member: the shared selection is emptied before
                            // this person is added and the choice completes.
                            ChooseUtil.getInstance().getSelectList().clear();
                            ChooseUtil.getInstance().getSelectList().add(m);
                            selectComplete();
                        } else {
                            // In multi mode a name tap clicks the box, which toggles it and runs
                            // its listener just as a direct tap would.
                            box.performClick();
                        }
                    }
                });
            }
            boolean checked = ContactUtil.isChatGroupMemberListContainsMember(selected, m);
            box.setChecked(checked);
            // Boxes are hidden in single mode, and on department rows when departments can't be
            // ticked.
            box.setVisibility(isSingleMode || (dept && !canSelectDept) ? View.GONE : View.VISIBLE);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already holds the state after the tap.
                    checkBoxCallback.onCheckedChanged(m, box.isChecked());
                }
            });
            // Only visible boxes decide select-all, so hidden department boxes don't keep it
            // unticked; with no members allChecked stays true.
            if (box.getVisibility() == View.VISIBLE && !checked) {
                allChecked = false;
            }
            list.addView(row);
        }
        setAllSelectText(selectable().isEmpty(), allChecked);
        // Single mode hides the select-all row after its text is set.
        if (isSingleMode) {
            allSelectLine.setVisibility(View.GONE);
        }
    }

    /** The bottom bar already shows the selection's counts. */
    @Override
    protected void setSelectButtonText() {
    }

    private List<ChatGroupMember> selectable() {
        List<ChatGroupMember> list = new ArrayList<ChatGroupMember>();
        for (ChatGroupMember m : members) {
            // Persons are always selectable; departments only when canSelectDept is set.
            if (m.type == ChatGroupMember.ChatGroupMemberType.PERSON || canSelectDept) {
                list.add(m);
            }
        }
        return list;
    }
}
