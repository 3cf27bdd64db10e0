/*
 * Builds the current user's QR screen. childOnCreate sets the layout and title, looks up the
 * user's PersonInfo through ContactModule by the current user id, and shows its name. It then
 * draws a QR code of "10" plus that user id, sized 200 dp.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.QRcodeUtil;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

/** My QR code: my name and a code of "10" followed by my user id, which others scan to find me. */
public class ShowQRActivity extends TitleManageActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.show_qr_activity);
        setTitleName(getString(R.string.profile_qrcode));
        PersonInfo person = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
        ((TextView) findViewById(R.id.qr_name)).setText(person.getNameN18i());
        // If making the code fails, the failure is only logged and the image stays unset; the name
        // is already shown by then.
        try {
            ((ImageView) findViewById(R.id.qr_image)).setImageBitmap(
                    QRcodeUtil.genQRCode("10" + person.userID, AndroidUtil.dip2px(this, 200)));
        } catch (Exception e) {
            Log.error("ShowQRActivity", "QR code not made", e);
        }
    }
}
