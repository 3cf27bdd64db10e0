/*
 * Marks my current sex with a tick on the male or female row and saves the row that is tapped.
 * onCreateView loads my PersonInfo from ContactModule. save runs modPerson on a background thread,
 * passing the current icon url so the icon is kept, and puts the old sex back on failure. The
 * result code reaches handler, which pops the panel and shows a toast on failure. When no person
 * is found, the rows get no listeners.
 */
package com.lorretec.eweixin.portalUIPad.personDetail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUIPad.setting.TitleManagePopDialog;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;
import com.lorretec.eweixin.portalUIPad.setting.utils.CustemToast;
import com.selnotix.kkplus.R;

import KK.EUserSex;

/**
 * Sets my sex on the pad: a tap on male or female writes the profile to the server (keeping the
 * icon) and goes back to the profile; a failure toast appends the server's code.
 */
public class SetSexDialog extends TitleManagePopDialog {
    /**
     * Loaded in onCreateView and shared with the save thread, which changes its sex field in
     * place.
     */
    private PersonInfo info;

    /**
     * Bound to the looper of the thread that builds the dialog, which lets the save thread hand
     * its result back to that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Goes back on every result. arg1 holds modPerson's return code, with 0 meaning
            // success; a code of 5 toasts the fail text followed by 5.
            PopDialogManager.getInstance().back();
            if (msg.arg1 != 0) {
                CustemToast.showToast(context,
                        context.getResources().getString(R.string.m05_str_personedit_save_fail) + msg.arg1);
            }
        }
    };

    public SetSexDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreateView() {
        setContentView(R.layout.pad_m05_set_sex_dialog);
        setTitleName(context.getResources().getString(R.string.profile_sex));
        setLeftStr(context.getResources().getString(R.string.pad_m05_str_setting_title_back));
        setFilletBg();
        info = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
        // With no person, both rows stay without listeners, so taps do nothing and save never sees
        // a null info.
        if (info == null) {
            return;
        }
        contentView.findViewById(R.id.pad_sex_male_tick).setVisibility(info.sex == EUserSex.Male ? View.VISIBLE : View.INVISIBLE);
        contentView.findViewById(R.id.pad_sex_female_tick).setVisibility(info.sex == EUserSex.Female ? View.VISIBLE : View.INVISIBLE);
        contentView.findViewById(R.id.pad_sex_male_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(EUserSex.Male);
            }
        });
        contentView.findViewById(R.id.pad_sex_female_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(EUserSex.Female);
            }
        });
    }

    private void save(final EUserSex sex) {
        new Thread("ModPerson") {
            @Override
            public void run() {
                // The new sex is written into info before the call and restored when modPerson
                // returns nonzero, so a failed save leaves info as it was.
                EUserSex old = info.sex;
                info.sex = sex;
                int modRet = ContactModule.getInstance().modPerson(info,
                        ContactModule.getInstance().getPersonIconUrlById(info.userID));
                if (modRet != 0) {
                    info.sex = old;
                }
                // The what value 1 is not read by handleMessage; only arg1, the return code, is
                // used.
                handler.obtainMessage(1, modRet, 0).sendToTarget();
            }
        }.start();
    }

    @Override
    public String getItemId() {
        return "SetSex";
    }
}
