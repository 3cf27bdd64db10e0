/*
 * Builds the person pane with name and account labels and opens a PersonDetailDialog through
 * PopDialogManager on a tap. The labels are filled in onResume, not getItemView, from the current
 * user that UserManager returns. addRefreshStrategy registers text sizes for the two labels with
 * the item's viewRefresher.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portalUIPad.personDetail.PersonDetailDialog;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;

/** The pad "Me" page's person pane: the logged-in user's avatar, name and account; a tap opens the profile. */
public class PersonContainer extends BaseItem {
    /**
     * Both labels are null until getItemView runs.
     */
    private TextView name;
    private TextView account;

    public PersonContainer(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {
        View view = View.inflate(context, R.layout.pad_my_person, null);
        name = (TextView) view.findViewById(R.id.pad_person_name);
        account = (TextView) view.findViewById(R.id.pad_person_account);
        // A tap on me opens my profile.
        view.findViewById(R.id.pad_person_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push shows the profile as a pop-dialog panel; each tap makes a new dialog
                // object.
                PopDialogManager.getInstance().push(new PersonDetailDialog(context));
            }
        });
        return view;
    }

    /** Read on each showing, so a changed name shows. */
    @Override
    public void onResume() {
        User user = UserManager.getInstance().getUserByID(UserManager.getInstance().getCurrUserID());
        // Only name is checked, since account is set in the same getItemView call and so both are
        // non-null together. A missing user leaves the labels unchanged.
        if (user != null && name != null) {
            name.setText(user.getUserRealName());
            account.setText(user.getLoginNameForShow());
        }
    }

    @Override
    protected void addRefreshStrategy() {
        // 20 for the name and 16 for the account; these ids must match those in pad_my_person.
        viewRefresher.addStrategy(R.id.pad_person_name, new TextSizeStrategy(20));
        viewRefresher.addStrategy(R.id.pad_person_account, new TextSizeStrategy(16));
    }
}
