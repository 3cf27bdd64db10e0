/*
 * Opens the device's mail app with a prefilled feedback mail. The row's tap fills the
 * pad_feedback_subject template with the app name and the visible version from ClientUpdateModule.
 * It then addresses a mailto: URI to the pad_feedback_address string and starts it. When no app
 * handles that intent, a toast says so instead. The header button ends the item.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.portalUI.utils.CustemToast;

/** Help and feedback: the feedback goes out as an e-mail from the device's mail app. */
public class FeedBackItem extends BaseItem {

    public FeedBackItem(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {
        View view = View.inflate(context, R.layout.pad_my_feedback, null);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.m05_str_mysettingnormal_help_feedback);
        view.findViewById(R.id.symbol_row_one_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.pad_feedback_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app name and visibleVersion, joined by one space, become the template's
                // format argument.
                String subject = context.getString(R.string.pad_feedback_subject,
                        context.getString(R.string.m05_str_clientupdate_app_name) + " "
                                + ClientUpdateModule.getInstance().getCurrentVersion().visibleVersion);
                // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle mail, so
                // general share targets are not offered.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.pad_feedback_address)))
                        .putExtra(Intent.EXTRA_SUBJECT, subject);
                // startActivity throws ActivityNotFoundException when nothing resolves the intent;
                // catching it turns that case into a toast instead of a crash.
                try {
                    context.startActivity(mail);
                } catch (ActivityNotFoundException e) {
                    CustemToast.showToast(context, context.getString(R.string.pad_feedback_no_mail));
                }
            }
        });
        return view;
    }
}
