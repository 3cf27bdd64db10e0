/*
 * Shows the current user's value for one profile field, lets it be edited, and saves a changed
 * copy to the server through the static save, which SetSexActvity uses too. childOnCreate picks
 * the title and text by the field name. save(String) puts the trimmed text into the same field of
 * a fresh copy. save(Activity, PersonInfo) sends that copy on a thread, then closes the screen or
 * shows the error code. A field name matching none of the six leaves the title and text empty and
 * saves the profile unchanged.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.selnotix.kkplus.R;

/**
 * Edits one field of my profile (extra "str": EditSignature, EditShortNum, EditTelephone,
 * EditPhone, EditEmail or EditRegion; "count_limit": the most characters). Save writes the
 * profile to the server and closes the screen; the mobile numbers are edited comma-separated.
 */
public class PersonEditActivity extends TitleManageActivity {
    private String field;
    private EditText text;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.person_edit_activity);
        field = getIntent().getStringExtra("str");
        text = (EditText) findViewById(R.id.profile_edit_text);
        // The limit defaults to 64 characters; the filter also applies to the setText below, so a
        // longer stored value shows cut.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntent().getIntExtra("count_limit", 64))});
        PersonInfo info = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
        if ("EditSignature".equals(field)) {
            setTitleName(getString(R.string.profile_signature));
            text.setText(info.signature);
        } else if ("EditShortNum".equals(field)) {
            setTitleName(getString(R.string.profile_short_no));
            text.setText(info.shortNo);
        } else if ("EditTelephone".equals(field)) {
            setTitleName(getString(R.string.profile_telephone));
            text.setText(info.telephone);
        } else if ("EditPhone".equals(field)) {
            setTitleName(getString(R.string.profile_phone));
            // Example: the numbers 123 and 456 show as "123,456".
            text.setText(info.phone_arr == null ? "" : TextUtils.join(",", info.phone_arr));
        } else if ("EditEmail".equals(field)) {
            setTitleName(getString(R.string.profile_email));
            text.setText(info.email);
        } else if ("EditRegion".equals(field)) {
            setTitleName(getString(R.string.profile_region));
            text.setText(info.region);
        }
        findViewById(R.id.profile_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(text.getText().toString().trim());
            }
        });
    }

    private void save(String value) {
        // The profile is read again and copied here, so only the edited field differs from the
        // values the directory holds.
        PersonInfo old = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
        final PersonInfo info = copy(old);
        if ("EditSignature".equals(field)) {
            info.signature = value;
        } else if ("EditShortNum".equals(field)) {
            info.shortNo = value;
        } else if ("EditTelephone".equals(field)) {
            info.telephone = value;
        } else if ("EditPhone".equals(field)) {
            // Commas with any spaces around them split the text: "123 , 456" gives 123 and 456.
            // Empty text gives no numbers at all, not one empty number.
            info.phone_arr = value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
        } else if ("EditEmail".equals(field)) {
            info.email = value;
        } else if ("EditRegion".equals(field)) {
            info.region = value;
        }
        save(this, info);
    }

    /** Saves the changed profile on the server; the screen closes once it took it. */
    static void save(final Activity screen, final PersonInfo info) {
        new Thread("ModPerson") {
            @Override
            public void run() {
                // modPerson blocks, so it runs on its own thread; 0 is taken as success, and any
                // other code goes into the failure toast.
                final int ret = ContactModule.getInstance().modPerson(info, null);
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ret == 0) {
                            // Only success closes the screen; on failure it stays open with the
                            // edited text, so Save can be pressed again.
                            screen.finish();
                        } else {
                            CustemToast.showToast(screen, screen.getString(R.string.profile_save_fail, ret));
                        }
                    }
                });
            }
        }.start();
    }

    /** A copy to change, so the directory keeps the old values until the server took the new ones. */
    static PersonInfo copy(PersonInfo old) {
        // Only the fields listed are carried over; a field added to PersonInfo is sent with its
        // default value unless it is copied here too.
        PersonInfo info = new PersonInfo();
        info.userID = old.userID;
        info.userName = old.userName;
        info.name_i18n = old.name_i18n;
        info.aliasName = old.aliasName;
        info.sex = old.sex;
        info.signature = old.signature;
        // The phone array is shared, not cloned; save(String) replaces it and never changes it in
        // place, so the directory's array stays as it was.
        info.phone_arr = old.phone_arr;
        info.shortNo = old.shortNo;
        info.telephone = old.telephone;
        info.email = old.email;
        info.jobNumber = old.jobNumber;
        info.departmentID = old.departmentID;
        info.position = old.position;
        info.positionDesc = old.positionDesc;
        info.region = old.region;
        return info;
    }
}
