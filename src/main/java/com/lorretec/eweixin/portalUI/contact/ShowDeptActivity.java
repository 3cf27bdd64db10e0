/*
 * Browses the directory one department at a time: the screen lists the sub-departments of the
 * requested ID, then its persons, as plain rows made by addRow. A department row starts another
 * instance of this screen for that department, so each level stacks on the last and back goes up
 * one level; a person row opens ShowPersonDetailActivity with the user's ID. addRow is also used
 * by the selected-detail screen.
 */
package com.lorretec.eweixin.portalUI.contact;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.common.util.AndroidUtil;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

/**
 * The department browser: the department of extra "init_deptId" (0: the top of the directory),
 * its sub-departments, which open the same way, and its persons, which open their contact card.
 */
public class ShowDeptActivity extends TitleManageActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.contact_list_activity);
        int deptId = getIntent().getIntExtra("init_deptId", 0);
        DeptInfo dept = ContactModule.getInstance().getDepartment(deptId);
        // When no department is found for the ID, the title is the main contacts text.
        setTitleName(dept == null ? getString(R.string.main_contacts) : dept.departmentName);
        LinearLayout list = (LinearLayout) findViewById(R.id.contact_list);
        for (final DeptInfo d : ContactModule.getInstance().getSubDepartments(deptId)) {
            addRow(list, d.departmentName + "  ›").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ShowDeptActivity.this, ShowDeptActivity.class).putExtra("init_deptId", d.departmentID));
                }
            });
        }
        for (final PersonInfo p : ContactModule.getInstance().getDepartmentPersons(deptId)) {
            addRow(list, p.getNameN18i()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ShowDeptActivity.this, ShowPersonDetailActivity.class).putExtra("userID", p.userID));
                }
            });
        }
    }

    /** Adds a plain text row to a list of the contact screens. */
    static TextView addRow(LinearLayout list, String text) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(0xFF333333);
        row.setBackgroundColor(0xFFFFFFFF);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The 16 left padding and 52 row height go through AndroidUtil.dip2px; the bottom margin
        // does not, so the gap between rows stays one pixel.
        row.setPadding(AndroidUtil.dip2px(list.getContext(), 16), 0, 0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AndroidUtil.dip2px(list.getContext(), 52));
        lp.bottomMargin = 1;
        list.addView(row, lp);
        // The row is returned so callers can add a click listener or a text colour.
        return row;
    }
}
