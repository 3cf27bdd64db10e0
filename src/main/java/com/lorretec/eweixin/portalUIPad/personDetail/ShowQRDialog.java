package com.lorretec.eweixin.portalUIPad.personDetail;

import android.app.Activity;
import android.content.Context;

import com.lorretec.eweixin.commonUI.containerframework.BaseContainer;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.containerframework.Event;
import com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine.ShowQRItem;
import com.lorretec.eweixin.portalUIPad.setting.TitleManagePopDialog;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;

/** My QR code as a pad pop-dialog panel: shows ShowQRItem (with its own title bar); its back pops the panel. */
public class ShowQRDialog extends TitleManagePopDialog {
    private ShowQRItem item;

    public ShowQRDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreateView() {
        item = new ShowQRItem((Activity) context);
        // The item's finish asks its parent: here the parent pops this panel.
        item.setParentContainer(new BaseContainer((Activity) context) {
            @Override
            protected void handleEvent(Event event) {
            }

            @Override
            public void handleChildItemFinish(BaseItem child) {
                PopDialogManager.getInstance().back();
            }
        });
        item.onCreate();
        setContentView(item.getView());
        setFilletBg();
    }

    @Override
    public void onResume() {
        item.onResume();
    }

    @Override
    public void onDestory() {
        item.onDestroy();
    }

    @Override
    public String getItemId() {
        return "ShowQR";
    }
}
