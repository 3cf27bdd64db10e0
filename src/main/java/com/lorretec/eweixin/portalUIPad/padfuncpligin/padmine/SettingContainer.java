/*
 * Builds the pad settings page as the root of a stack container and routes each row to a pushed
 * detail item. getContentView inflates the layout, then initView caches the row views, initData
 * fills their labels and the version text, and initListener wires the clicks. Five rows each push
 * a newly built item. The exit row asks for confirmation in an action sheet and then starts an
 * asynchronous logout. The logout callback posts its return code to handler, which closes the
 * waiting dialog and either returns to the root activity or reports the error.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.eweixin.commonUI.containerframework.Event;
import com.lorretec.eweixin.commonUI.containerframework.StackContainer;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portalUI.funcplugin.workspace.ActionSheet;
import com.lorretec.eweixin.portalUI.setting.gesture.CheckPassWordDialog;
import com.lorretec.eweixin.portalUI.utils.WaittingDialog;
import com.lorretec.eweixin.util.CommonHitDialog;

public class SettingContainer extends StackContainer{

    private final String TAG = "MySettingNormal";
    private TextView notificationName;
    private TextView universeName;
    private TextView patternName;
    private TextView helpName;
    //客户端有新版本时，在 设置->关于 后面显示的提示图标
    private ImageView aboutSmallIcon;
    private TextView exitName;
    private TextView aboutName;
    private TextView title;
    private TextView notificationSpace;
    private TextView aboutInfotips; 
   
   
    private ImageView notificationImg;
    private ImageView universeImg;
    private ImageView patternImg;
    private ImageView helpImg;
    private ImageView aboutImg;
    private ImageView back = null;
    
    
    private LinearLayout notificationLayout;
    private LinearLayout universeLayout;
    private LinearLayout patternLayout;
    private LinearLayout helpLayout;
    private LinearLayout aboutLayout;
    private LinearLayout exitLayout;
    
    private boolean mHasIMMoudle = false;
    
    public SettingContainer(Activity context){
        super(context);
    }
    
    @Override
    public View getContentView(){
        // With a null root the layout is inflated detached, so the returned view has no parent
        // until the caller attaches it.
        View view = View.inflate(this.context, R.layout.pad_my_setting_common, null);
        // The order is required: initData and initListener dereference the fields that initView
        // assigns, so calling either one first would throw a NullPointerException.
        initView(view);
        initData();
        initListener();
        return view;
    }
    
    /**
     * Each row builds a new item on every click, tags it with an item ID string and hands it to
     * pushItem, so the pushed item is shown on this container's stack. The exit row only opens a
     * confirmation sheet.
     */
    private void initListener() {
        notificationLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
               
                NewMsgNotifyItem item = new NewMsgNotifyItem(context);
                item.setItemID("MineSettingItem");
                pushItem(item);
            }
        });
        
        universeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
               
                MySettingCommonItem item = new MySettingCommonItem(context);
                item.setItemID("MySettingCommonItem");
                pushItem(item);
            }
        });
        
        patternLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
               
                GestureEntryViewItem item = new GestureEntryViewItem(context);
                item.setItemID("GestureEntryViewItem");
                pushItem(item);
            }
        });      
        
        helpLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
             
                FeedBackItem item = new FeedBackItem(context);
                item.setItemID("FeedBackItem");
                pushItem(item);
            }
        });
        
        aboutLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                ClientUpdateNewItem item = new ClientUpdateNewItem(context);
                item.setItemID("ClientUpdateItem");
                pushItem(item);
            }
        });
        
        
        exitLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // Labels are read from resources on each click, so they follow the current locale
                // at the time of the tap.
                String logoutText = context.getResources().getString(R.string.m05_str_mysettingnormal_logout);
                String cancel = context.getResources().getString(R.string.m05_str_mysettingnormal_quit_button_cancel);
                ActionSheet actionSheet = new ActionSheet(context);
                actionSheet.setTitle(context.getResources().getString(R.string.m05_str_mysettingnormal_quit_hint));
                actionSheet.setTextColor(0xffff4d4d);
                // Menu index 0 is the logout label and index 1 is cancel; the listener below
                // relies on this order.
                actionSheet.addMenu(new String[] {logoutText, cancel} , 1);
                actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    
                    @Override
                    public void onItemClick(int index) {
                        // Only index 0 starts the logout. Cancel, or any other index, does nothing
                        // here.
                        if(index == 0){
                            
                            // The waiting dialog is opened before the logout request. Every result
                            // reaches handler, which ends the dialog whether the logout succeeded
                            // or failed.
                            WaittingDialog.initWaittingDialog(context, context.getResources().getString(R.string.m05_str_mysettingnormal_communicating));
                            UserManager.getInstance().logout(new DEngineCallBack() {
                                
                                @Override
                                public void callBack(int retCode, Object data) {
                                    // The callback runs the UI work indirectly: the return code
                                    // rides in arg1 to handler, and its handleMessage runs on the
                                    // Looper of the thread that constructed this container.
                                    Message msg = handler.obtainMessage();
                                    msg.arg1 = retCode; 
                                    handler.sendMessage(msg);
                                }
                            });
                        }
                    }
                });
                actionSheet.show();
               
            }
        });
        
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread running this field initializer.
     * Only msg.arg1, the logout return code, is read.
     */
    Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            WaittingDialog.endWaittingDialog();
        
            Log.e("ABC", "msg:" + msg.arg1);
            // A return code of 0 counts as success: this container is finished and the activity
            // stack is unwound to its root. Any other code shows a long toast. For example, code 5
            // shows the error text followed by "retCode : 5".
            if(msg.arg1 == 0) {
                finish();
                ActivityManager.getInstance().backToRoot();
            } else{
                Toast.makeText(context, context.getResources().getString(R.string.m05_str_mysettingnormal_logout_err) + "retCode : " + msg.arg1,Toast.LENGTH_LONG).show();
            }
        }
        
    };
    /**
     * Fills the labels from string resources and shows the client's visible version beside the
     * about row.
     */
    private void initData() {
        title.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_setting));
        notificationName.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_newmsg_notify));
        universeName.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_common_title));
        patternName.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_password_lock));
        helpName.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_help_feedback));
        aboutName.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_about));
        aboutInfotips.setText(ClientUpdateModule.getInstance().getCurrentVersion().visibleVersion);
        exitName.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_logout));
        aboutInfotips.setText(ClientUpdateModule.getInstance().getCurrentVersion().visibleVersion);
        // The update icon is only ever made visible here, when the update module reports that a
        // newer client is needed. Otherwise it keeps the visibility set in the layout.
        if( ClientUpdateModule.getInstance().checkNeedUpdateClient() ){
            
            aboutSmallIcon.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Caches the views for each row, usually a clickable layout, a label and an arrow image. Which
     * row a view belongs to is set by these lookups, not by the ID names.
     */
    private void initView(View view) {
        Log.i(TAG, "initView()");
        back = (ImageView) view.findViewById(R.id.symbol_row_one_7);
        // The shared title bar's back arrow is hidden on this page, so this page shows no back
        // action of its own.
        back.setVisibility(View.GONE);
        
        title = (TextView) view.findViewById(R.id.title);
        notificationSpace = (TextView) view.findViewById(R.id.fuction_name);
        
        notificationLayout = (LinearLayout) view.findViewById(R.id.et_message);
        notificationName = (TextView) view.findViewById(R.id.layout_fuction);
        notificationImg = (ImageView) view.findViewById(R.id.vpn_more);
        
        universeLayout = (LinearLayout) view.findViewById(R.id.tv_left);
        universeName = (TextView) view.findViewById(R.id.universe_name);
        universeImg = (ImageView) view.findViewById(R.id.universe_more);
        
        patternLayout = (LinearLayout) view.findViewById(R.id.layout_pswd);
        patternName = (TextView) view.findViewById(R.id.tv_filename);
        patternImg = (ImageView) view.findViewById(R.id.containor);
        
        helpLayout = (LinearLayout) view.findViewById(R.id.tv_amount_for_show);
        helpName = (TextView) view.findViewById(R.id.gestureentry_setting_text);
        helpImg = (ImageView) view.findViewById(R.id.ll_iteminfo);
        
        aboutLayout = (LinearLayout) view.findViewById(R.id.tv_forget_pswd);
        aboutName = (TextView) view.findViewById(R.id.buttons03_search);
        // aboutSmallIcon is the update indicator that initData may reveal.
        aboutSmallIcon = (ImageView) view.findViewById(R.id.buttons04);
        aboutInfotips = (TextView) view.findViewById(R.id.buttons02_search);
        aboutImg = (ImageView) view.findViewById(R.id.buttons03);
        
        exitLayout = (LinearLayout) view.findViewById(R.id.tv_group_member_num);
        exitName = (TextView) view.findViewById(R.id.cencel);
        
    }
    /**
     * Container events are ignored by this page.
     */
    @Override
    public void handleEvent(Event arg0) {
    
    }
    
    /**
     * Registers resize rules with viewRefresher by view ID. The six row labels share one text
     * rule, the version text has its own, the six row layouts share one layout rule, and two
     * further IDs share an icon rule.
     */
    @Override
    protected void addRefreshStrategy(){
        TextSizeStrategy titleStrategy = new TextSizeStrategy(18);
        viewRefresher.addStrategy(R.id.layout_fuction, titleStrategy);
        viewRefresher.addStrategy(R.id.universe_name, titleStrategy);
        viewRefresher.addStrategy(R.id.tv_filename, titleStrategy);
        viewRefresher.addStrategy(R.id.gestureentry_setting_text, titleStrategy);
        viewRefresher.addStrategy(R.id.buttons03_search, titleStrategy);
        viewRefresher.addStrategy(R.id.cencel, titleStrategy);
        
        TextSizeStrategy textStrategy = new TextSizeStrategy(16);
        viewRefresher.addStrategy(R.id.buttons02_search, textStrategy);
        
        LayoutSizeStrategy containor = new LayoutSizeStrategy(0, 50, 52, 54);
        viewRefresher.addStrategy(R.id.layout_pswd,containor);
        viewRefresher.addStrategy(R.id.et_message,containor);
        viewRefresher.addStrategy(R.id.tv_left, containor);
        viewRefresher.addStrategy(R.id.tv_amount_for_show,containor);
        viewRefresher.addStrategy(R.id.tv_forget_pswd, containor);
        viewRefresher.addStrategy(R.id.tv_group_member_num, containor);
        
        LayoutSizeStrategy icon = new LayoutSizeStrategy(0, 20, 20, 30);
        viewRefresher.addStrategy(R.id.gestureenty_switch_btn,icon);
        viewRefresher.addStrategy(R.id.sure, icon);
    }
    
    /**
     * Builds a hint dialog that cannot be dismissed by touching outside it. Only the sure button
     * closes it; cancel leaves it open.
     */
    private void showHitDialog() {
        final CommonHitDialog dialog = new CommonHitDialog(context);
        dialog.setContentStr(context.getResources().
                getString(R.string.m05_l_admin_force_start_gesture_password));
        dialog.setTitleStr(context.getResources().
                getString(R.string.m05_l_hint));
        dialog.isCancelableOnTouchOutside(false);
        dialog.setClickListener(new CommonHitDialog.OnPopuClickListener() {
            @Override
            public void onSureClick() {
                dialog.dismiss();
            }
            
            @Override
            public void onCancelClick() {
                
            }
        }).show();
    }
    /**
     * Builds a password check dialog. Sure dismisses the dialog instance passed to the callback,
     * and cancel does nothing here.
     */
    private void showDialog() {
        CheckPassWordDialog dialog = new CheckPassWordDialog(context);
        dialog.setTitleStr(context.getResources().
                getString(R.string.m05_l_hint));
        dialog.setClickListener(new com.lorretec.eweixin.portalUI.setting.gesture.CheckPassWordDialog.OnPopuClickListener() {
            
            @Override
            public void onSureClick(CheckPassWordDialog dialog,String password) {
                dialog.dismiss();
            }
            
            @Override
            public void onCancelClick() {
            }
        }).show();
    }
}
