/*
 * Shows the current user's card: avatar, name, position and a QR code generated from the user ID.
 * getItemView inflates the layout and initUI binds the views, sets the title, wires the back arrow
 * and fills the card. The user is looked up through UserManager's current ID and ContactModule. If
 * no contact record exists, the card is left as inflated.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.QRcodeUtil;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogAnimation;

public class ShowQRItem extends BaseItem {

    private ImageView qrIcon;
    private ImageView icon;
    private TextView name;
    private TextView jobName;
    private TextView title;
    
    
    
    public ShowQRItem(Activity activity){
        super(activity);
    }
    
    @Override
    public View getItemView(){
        View view = View.inflate(this.context, R.layout.pad_my_show_qr_layout, null);
        initUI(view);
        return view;
    }
    
    void initUI(View view){

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_out);
        // Setting a click listener makes the outer layout clickable, so taps on it are consumed
        // here and do nothing.
        ll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

            }
        });
        qrIcon = (ImageView) view.findViewById(R.id.ln_signature);
        icon = (ImageView) view.findViewById(R.id.user_domain_back_name);
        name = (TextView) view.findViewById(R.id.not_available_flag);
        jobName = (TextView) view.findViewById(R.id.read_status);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.r_m05_l_show_qr_code));
        ImageView back = (ImageView) view.findViewById(R.id.symbol_row_one_7);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The exit animation is started on this item's view before finish removes the
                // item.
                PopDialogAnimation.executeAnimation(PopDialogAnimation.AnimationType.DEFAULT, getView(), true);
                finish();
            }
        });
        
        PersonInfo person = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
        // Without a contact record the method returns before setting the avatar, texts or QR
        // image, so they stay as the layout defines them.
        if(person == null)
            return;
        icon.setBackgroundDrawable(new BitmapDrawable(ContactModule.getInstance().getPersonIcon(person.userID, person.userName)));
        name.setText(person.getNameN18i());
        // A null or empty position falls back to the no-position string.
        if(person.getPositionN18i() != null && !"".equals(person.getPositionN18i())){
            jobName.setText(person.getPositionN18i());
        }else{
            jobName.setText(context.getResources().getString(R.string.m05_str_mysetting_noposition));
        }
        Bitmap qrBitmap = null;
        try {
            // The encoded text is the fixed prefix "10" followed by the user ID, so an ID of 42
            // yields "1042". The size is 200 dp converted to pixels.
            qrBitmap = QRcodeUtil.genQRCode("10"+person.userID, AndroidUtil.dip2px(context, 200));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If genQRCode threw, qrBitmap is still null when it reaches this line.
        qrIcon.setBackgroundDrawable(new BitmapDrawable(qrBitmap));  
    }
    
    /**
     * Registers resize rules by view ID: two IDs get one text rule, the name another, the avatar
     * an image rule, and one layout a layout rule.
     */
    @Override
    protected void addRefreshStrategy(){
        TextSizeStrategy texts16 = new TextSizeStrategy(16);
        viewRefresher.addStrategy(R.id.ln_telpho, texts16);
        viewRefresher.addStrategy(R.id.read_status, texts16);
        
        TextSizeStrategy texts18 = new TextSizeStrategy(18);
        viewRefresher.addStrategy(R.id.not_available_flag, texts18);
        
        ImageSizeStrategy image = new ImageSizeStrategy(60, 60, 70);
        viewRefresher.addStrategy(R.id.user_domain_back_name,image);
        
        LayoutSizeStrategy double80 = new LayoutSizeStrategy(0, 80, 80, 90);
        viewRefresher.addStrategy(R.id.ln_shortnum, double80);
    }
    
   

}
