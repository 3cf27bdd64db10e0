/*
 * Shows the signed-in user's own profile and lets the user change parts of it. On each resume the
 * cached profile is drawn at once, while a background thread syncs it from the server and posts
 * what 0 to the handler, which draws it again. initUI binds and fills the views, then
 * setShowAndEdit reads a JSON control config that decides which rows are visible and which can be
 * edited. An avatar change runs from the action sheet, through the camera or a single-pick album
 * (whose answer arrives as a local broadcast), into tempFile. From there the system crop writes
 * tempFile_output, and a background upload posts what 1 with the outcome. Editable text rows open
 * PersonEditActivity with a field key and a length limit.
 */
package com.lorretec.eweixin.portalUI.setting;

import Ice.StringHolder;

import KK.EUserSex;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.BitmapUtil;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.util.IOUtil;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.user.UserModule;
import com.lorretec.eweixin.commonUI.refresher.BaseRefreshStrategy;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.language.LanguageManager;
import com.lorretec.eweixin.portal.permisson.PermissionResultCallBack;
import com.lorretec.eweixin.portal.permisson.PermissonCheckModule;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.chat.ShowAlbumDetailActivity;
import com.lorretec.eweixin.portalUI.chat.util.AlbumHelper;
import com.lorretec.eweixin.portalUI.chat.util.MediaItem;
import com.lorretec.eweixin.portalUI.chat.util.SendImageCache;
import com.lorretec.eweixin.portalUI.funcplugin.workspace.RoundActionSheet;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.lorretec.eweixin.portalUI.utils.WaittingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * context and viewRefresher, used throughout, are not declared here and so come from
 * TitleManageActivity; childOnCreate and addRefreshStrategy override its hooks.
 */
public class PersonDetailActivity extends TitleManageActivity {

    /**
     * Besides logging, TAG is sent as the album picker's request code, so the broadcast receiver
     * can tell its own reply from replies meant for other screens.
     */
    public static final String TAG = "PersonDetailActivity";

    /**
     * The current user's profile; replaced on every resume and after each sync reply, and read by
     * the click listeners and the upload thread.
     */
    private PersonInfo info;

    private ImageView sexChange;
    private ImageView emailChange;
    private LinearLayout number_line;
    private TextView dept;
    private TextView numberTitleName;
    private LinearLayout dept_line;
    private LinearLayout pos_line;
    private TextView posTitleName;
    private LinearLayout region_line;
    private ImageView regionChange;
    /**
     * Created afresh in initUI whenever the user has a department; getDeptInfo appends to it, so
     * it must be set before that method runs.
     */
    private StringBuilder deptInfosb;

    /**
     * Values sent as the "str" extra to PersonEditActivity to tell it which field to edit.
     */
    public static final String SIGN = "EditSignature";
    private static final String SHORTNUM = "EditShortNum";
    private static final String TELEPHONE = "EditTelephone";
    private static final String PHONE = "EditPhone";
    private static final String EMAIL = "EditEmail";
    private static final String REGION = "EditRegion";


    /**
     * 设置签名
     */
    private LinearLayout sign_line;
    /**
     * Edit markers such as this one start hidden and are shown by setShowAndEdit only for editable
     * fields.
     */
    private ImageView iconChange;
    /**
     * 设置头像
     */
    //选择图片菜单
    RoundActionSheet actionSheet;

    /**
     * Runs on the main thread. what 1 is the avatar result, with arg1 the upload code and arg2 the
     * modPerson code. what 0 means the profile sync has finished. The waiting dialog is closed for
     * the avatar result, so it always ends after an upload.
     */
    private Handler handler = new Handler() {
        // Runs on the thread that built the handler; the handler is a field initializer, so that
        // is the thread that created the activity.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                WaittingDialog.endWaittingDialog();
                if (msg.arg1 == 0 && msg.arg2 == 0) {
                    // Re-reads the person so that getPersonIcon loads from files the upload thread
                    // just wrote after it cleared the icon cache.
                    int userid = UserModule.getInstance().getCurrUserID();
                    PersonInfo pi = ContactModule.getInstance().getPerson(userid);
                    Bitmap bitmap = ContactModule.getInstance().getPersonIcon(pi.userID, pi.userName);
                    icon.setImageBitmap(bitmap);
                    CustemToast.showToast(PersonDetailActivity.this, getResources().getString(R.string.m05_str_persondetail_icon_upload_succ));

                } else if (msg.arg1 == -999) {
                    CustemToast.showToast(PersonDetailActivity.this, getResources().getString(R.string.m05_str_persondetail_compress_icon_err));
                } else {
                    // Any other result shows both codes, for example upload code 5 and modPerson
                    // code 0 append "5|0".
                    CustemToast.showToast(PersonDetailActivity.this, getResources().getString(R.string.m05_str_persondetail_icon_upload_fail) + msg.arg1 + "|" + msg.arg2);
                }
            } else if (msg.what == 0) { //同步用户个人信息返回
                // The sync thread has finished; if the person is still unknown the screen is left
                // as it is, otherwise every row is rebuilt.
                PersonInfo synced = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
                if (synced == null) return;
                info = synced;
                initUI();
            }

        }
    };

    private ImageView icon;
    /**
     * Source image for cropping, set in initUI to <external cache dir>/<userID>.png; the camera
     * writes here and the album pick is copied here.
     */
    protected String tempFile;
    public static final int REQUEST_MASK = 50000;
    public static final int REQUEST_SELECT_PICTURE = 50001;
    /**
     * A photo result leads to doCrop; a crop result leads to the upload or to cleanup in
     * onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 50002;
    public static final int REQUEST_CROP_PHOTO = 50003;
    /**
     * Menu labels filled by loadResStr before initActionSheet builds the menu.
     */
    String res_str_take_camera;
    String res_str_cancel;
    String res_str_get_pic_from_ablum;
    String res_str_choose_pic_hint;
    private ImageView telephoneChange;

    private LinearLayout icon_line;
    private LinearLayout sex_line;
    private LinearLayout short_no_line;
    private LinearLayout telephone_line;
    private LinearLayout email_line;
    private LinearLayout aliasName_line;

    /**
     * Holds one inflated row per phone number, rebuilt by setCellPhoneNumber.
     */
    private LinearLayout phoneLayout;//电话号码数组
    private ImageView signChange;
    private ImageView shortnoChange;

    /**
     * Local broadcasts stay inside the app process; the receiver is registered in childOnCreate
     * and removed in onDestroy.
     */
    private LocalBroadcastManager mLocalBroadcastManager;


    /**
     * Gets the album picker's answer, because the picker is started with startActivity and not for
     * a result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("kk.send_multi_pics")) {
                Log.info(TAG, "onReceive ACTION_SEND_MULTI_PICS ");
                //多选返回
                String requestCode = intent.getStringExtra("kk.send_multi_pics_requestcode");
                // Only replies carrying this screen's TAG are handled.
                if (requestCode != null && requestCode.equals(TAG)) {
                    ArrayList<String> paths = intent.getStringArrayListExtra("kk.send_multi_pics_list");
                    // An empty list means nothing was picked; the picker was opened with
                    // single_select, so only the first path is used.
                    if (paths.size() == 0) {
                        return;
                    }
                    String path = paths.get(0);
                    try {
                        // doCrop always crops tempFile, so the picked image is copied there first
                        // and any old file is replaced.
                        boolean ret = copyFile(path, tempFile, true);
                        Log.debug(TAG, "copyFile = " + ret);
                        doCrop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Must run before initActionSheet, which reads these strings.
     */
    protected void loadResStr() {

        res_str_take_camera = getResources().getString(R.string.m05_str_persondetail_take_camera);
        res_str_cancel = getResources().getString(R.string.m05_str_persondetail_cancel);
        res_str_get_pic_from_ablum = getResources().getString(R.string.m05_str_persondetail_ablum_pic);
        res_str_choose_pic_hint = getResources().getString(R.string.m05_str_persondetail_choose_pic_hint);
    }

    protected void initActionSheet() {
        actionSheet = new RoundActionSheet(this);
        // Items are numbered in this order: 0 camera, 1 album, 2 cancel; the listener acts only on
        // 0 and 1.
        actionSheet.addMenu(new String[]{res_str_take_camera, res_str_get_pic_from_ablum, res_str_cancel}, 2);
        actionSheet.setOnItemClickListener(new RoundActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {//take a photo
                    // The camera opens only after CAMERA permission is granted; a denial does
                    // nothing.
                    PermissonCheckModule.getInstance().checkPermission(Manifest.permission.CAMERA, new PermissionResultCallBack() {
                        @Override
                        public void onResult(boolean result) {
                            if (result){
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // From API 24 a FileProvider content URI is passed, because file
                                // URIs given to other apps fail there; the authority is the
                                // package name plus ".fileProvider" and must match a declared
                                // provider.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(tempFile)) : Uri.fromFile(new File(tempFile)));
                                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                            }
                        }
                    });

                } else if (index == 1) { //从相册选择
                    // Clears the shared image selection cache so the picker starts with nothing
                    // selected.
                    SendImageCache.getInstance().clearAllSendImageRelevantCache();
                    AlbumHelper helper = AlbumHelper.getHelper();
                    // Collects the paths of the items AlbumHelper returns for the "recent photos"
                    // list the picker shows.
                    List<MediaItem> phoneList = helper.getOneHundredPhoto(context).albumList;
                    ArrayList<String> iconPaths = new ArrayList<String>();
                    for (MediaItem item : phoneList) {
                        iconPaths.add(item.mediaPath);
                    }

                    Log.error("ADC", "iconPaths:" + iconPaths.size());

                    Intent intent = new Intent(PersonDetailActivity.this, ShowAlbumDetailActivity.class);
                    intent.putStringArrayListExtra("icon_list", iconPaths);
                    intent.putExtra("album_name", getString(R.string.m_02_str_recent_photo));
                    intent.putExtra("single_select", true);
                    // The picker returns this value as kk.send_multi_pics_requestcode in its
                    // broadcast.
                    intent.putExtra("request_code", TAG);

                    startActivity(intent);
                }
            }
        });
    }//end initActionSheet

    /**
     * Registers the receiver before the action sheet can open the picker.
     */
    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.person_detail_layout);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("kk.send_multi_pics");   //系统内部广播
        mLocalBroadcastManager.registerReceiver(receiver, filter);

        //初始化字符串资源
        loadResStr();
        initActionSheet();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops broadcasts from reaching an activity that has been destroyed.
        if (mLocalBroadcastManager != null && receiver != null) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Runs each time the screen returns, so changes made in PersonEditActivity or SetSexActvity
     * show up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //同步自己的用户信息
        new Thread(){
            @Override
            public void run() {
                ContactModule.getInstance().syncPerson(new int[]{UserManager.getInstance().getCurrUserID()});
                handler.sendEmptyMessage(0);
            }
        }.start();

        info = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
        // With no cached person nothing is drawn yet; the sync reply may fill the screen later.
        if (info == null) return;

        initUI();

    }

    /**
     * Called on every resume and on every sync reply, so it finds the views again, resets all
     * texts and ends by reapplying the visibility and edit rules.
     */
    void initUI() {
        // The file name depends only on userID, so each avatar change reuses the same source file.
        tempFile = context.getExternalCacheDir().getAbsolutePath() + "/" + info.userID + ".png";

        icon_line = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.hint);
        icon = (ImageView)findViewById(com.jrmf360.rplib.R.id.user_domain_back_name);
        iconChange = (ImageView)findViewById(com.jrmf360.rplib.R.id.no_app_msg_hint);
        sign_line = (LinearLayout)findViewById(R.id.sign_line);
        TextView sign = (TextView)findViewById(com.jrmf360.rplib.R.id.chat_setting);
        signChange = (ImageView)findViewById(R.id.sign_icon);
        TextView name = (TextView)findViewById(com.jrmf360.rplib.R.id.paint_max);
        aliasName_line = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.fiter_FrameLayout);
        TextView alias_name = (TextView)findViewById(R.id.tv_alias_name);
        LinearLayout show_qr_line = (LinearLayout) findViewById(R.id.show_qr_line);
        sex_line = (LinearLayout)findViewById(R.id.sex_line);
        TextView sex = (TextView)findViewById(R.id.sex);
        sexChange = (ImageView)findViewById(R.id.sex_icon);
        phoneLayout = (LinearLayout) findViewById(com.jrmf360.rplib.R.id.pad_root_view);
        short_no_line = (LinearLayout)findViewById(R.id.short_no_line);
        TextView short_number = (TextView)findViewById(com.jrmf360.rplib.R.id.labels);
        shortnoChange = (ImageView)findViewById(R.id.short_no_icon);
        telephone_line = (LinearLayout)findViewById(R.id.telephone_line);
        TextView telephone = (TextView)findViewById(R.id.telephone);
        telephoneChange = (ImageView)findViewById(R.id.telephone_icon);
        email_line = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.alert_hit_msg);
        TextView email = (TextView)findViewById(com.jrmf360.rplib.R.id.album_size);
        emailChange = (ImageView)findViewById(com.jrmf360.rplib.R.id.alert_msg);
        number_line = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.about_infotips);
        numberTitleName = (TextView)findViewById(com.jrmf360.rplib.R.id.about_more);
        TextView number_name = (TextView)findViewById(R.id.tv_number_name);
        dept_line = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.save);
        dept = (TextView)findViewById(com.jrmf360.rplib.R.id.setting_server_more_info);
        pos_line = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.app_msg_title);
        posTitleName = (TextView)findViewById(R.id.tv_title);
        TextView position = (TextView)findViewById(com.jrmf360.rplib.R.id.pad_app_icon);
        region_line = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.close);
        TextView region = (TextView)findViewById(com.jrmf360.rplib.R.id.title_content);
        regionChange = (ImageView)findViewById(com.jrmf360.rplib.R.id.layout_setting_line);


        setTitleName(getResources().getString(R.string.r_m05_l_str_persondetail_data));

        // The avatar is looked up by user ID and the localized name.
        icon.setImageBitmap(ContactModule.getInstance().getPersonIcon(info.userID,info.name_i18n.value()));

        String path = ContactModule.getInstance().getPersonIconPath(info.userID);
        File file = new File(path);
        // File.length gives 0 when the icon file does not exist, which this log shows.
        Log.error(TAG,"info.userID: " + info.userID + " path:" + path + " file.length:" + file.length());


        sign.setText(info.signature);


        name.setText(info.getNameN18i());

        // The alias is set only when it is non-empty; otherwise the text from the layout stays.
        if (!TextUtils.isEmpty(info.aliasName))
            alias_name.setText(info.aliasName);
        // A null or UnKnown sex shows "unknown", Female shows "female", and any other value shows
        // "male".
        sex.setText(info.sex == null || info.sex == EUserSex.UnKnown ? getResources().getString(R.string.r_m05_l_str_sex_unknowed) :
                (info.sex == EUserSex.Female ?
                        getResources().getString(R.string.r_m05_l_str_sex_female) :
                        getResources().getString(R.string.r_m05_l_str_sex_male)));

        //设置电话
        setCellPhoneNumber(phoneLayout);

        short_number.setText(info.shortNo);
        telephone.setText(info.telephone);
        email.setText(info.email);
        if (!TextUtils.isEmpty(info.jobNumber)){
            number_name.setText(info.jobNumber);
        }

        // Department ID 0 means no department, so the field is blanked.
        if (info.departmentID == 0) {
            dept.setText("");

        } else {
            // Shows the department's own name first, then replaces it with the visible department
            // string when that string is non-empty.
            DeptInfo deptInfo = ContactModule.getInstance().getDepartment(info.departmentID);
            if(deptInfo != null){
                dept.setText(deptInfo.departmentName);
            }
            deptInfosb = new StringBuilder();
            String deptInfo1 = ContactModule.getInstance().getUserVisibleDeptString(ContactModule.getInstance().getDepartment(info.departmentID));
            Log.error(TAG, "deptInfo = " + deptInfo1);
            if (!TextUtils.isEmpty(deptInfo1)) {
                dept.setText(deptInfo1);
            }

        }

        // A position "Manager" with description "Sales" shows "Manager(Sales)"; an empty or null
        // description shows "Manager".
        String posStr = info.getPositionN18i() + (isEmpty(info.positionDesc) ? "" : "(" + info.positionDesc + ")");
        Log.error(TAG, "position = " + posStr);
        position.setText(posStr);
        // A null region shows as empty text.
        region.setText(!isEmpty(info.region) ? info.region : "");

        show_qr_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonDetailActivity.this, ShowQRActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 退出
         */
        TextView exit = (TextView) findViewById(com.jrmf360.rplib.R.id.symbol_row_one_7);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dept_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        "1".equals(ConfigManager.getInstance().getGlobalConfig("kk_config_show_user_alias"));

        UserSettingModule.getInstance().getKKConfigPhoto();

        UserSettingModule.getInstance().getKKConfigContact();
        UserSettingModule.getInstance().getKKConfigSignature();


        // Must come after setCellPhoneNumber, because it attaches click handlers to the rows in
        // phoneViewList.
        setShowAndEdit();
    }

    /**
     * 设置电话号码
     */
    private void setCellPhoneNumber(ViewGroup viewGroup) {
        // Old rows and list entries are removed first; initUI runs repeatedly, so without this the
        // rows would pile up.
        viewGroup.removeAllViews();
        phoneViewList.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        // With numbers, one row is built per number; with none, a single blank row keeps the
        // section present.
        if (!isEmptyArray(info.phone_arr)) {
            for (int i = 0; i < info.phone_arr.length; i++) {
                View phoneView = inflater.inflate(R.layout.item_mine_person_phone_num, null);
                TextView tvPhoneNumber = (TextView) phoneView.findViewById(com.jrmf360.rplib.R.id.del_tip);
                TextView phone = (TextView) phoneView.findViewById(R.id.tv_phone);
                tvPhoneNumber.setText(info.phone_arr[i]);
                viewGroup.addView(phoneView);
                phoneViewList.add(phoneView);
                // The inflated rows are not part of the screen's registered strategies, so size 17
                // is applied to each row's text views here.
                BaseRefreshStrategy strategy = new TextSizeStrategy(17);
                strategy.refreshSelf(tvPhoneNumber);
                strategy.refreshSelf(phone);
            }
        } else {
            View phoneView = inflater.inflate(R.layout.item_mine_person_phone_num, null);
            TextView tvPhoneNumber = (TextView) phoneView.findViewById(com.jrmf360.rplib.R.id.del_tip);
            TextView phone = (TextView) phoneView.findViewById(R.id.tv_phone);
            tvPhoneNumber.setText("");
            viewGroup.addView(phoneView);
            phoneViewList.add(phoneView);
            BaseRefreshStrategy strategy = new TextSizeStrategy(17);
            strategy.refreshSelf(tvPhoneNumber);
            strategy.refreshSelf(phone);
        }
    }

    /**
     * True for null or "", so a null field can be handled without a separate null check.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
    private boolean isEmptyArray(String[] str) {
        return str == null || str.length == 0;
    }

    /**
     * The phone rows currently on screen; filled by setCellPhoneNumber and read by setShowAndEdit.
     */
    private List<View> phoneViewList = new ArrayList<>();

    /**
     * One listener serves every phone row, so the edit screen gets only the PHONE key and a
     * 36-character limit, not which number was tapped.
     */
    View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PersonDetailActivity.this, PersonEditActivity.class);
            intent.putExtra("str", PHONE);
            intent.putExtra("count_limit", 36);
            startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.info(TAG, "onActivityResult requestCode >> " + requestCode + " resultCode >> " + resultCode);


        // A cancelled crop deletes the source image and rescans its path so the media index drops
        // it.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_CROP_PHOTO) {
            Log.info(TAG, "REQUEST_CROP_PHOTO canceled !");
            FileUtil.deleteFile(tempFile);
            FileUtil.scanMediaFile(context, tempFile);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROP_PHOTO) {
            // The dialog opened here is closed by the handler's what 1 branch.
            WaittingDialog.initWaittingDialog(this, getResources().getString(R.string.m05_str_persondetail_icon_uploading));
            //修改图片大小

            new Thread() {
                public void run() {

                    // icon_ret starts at -999, so if scaling fails no upload happens and the
                    // handler shows the compress error.
                    int icon_ret = -999;
                    int setInfo_ret = 0;
                    StringHolder errorcode = new StringHolder();
                    // The upload runs only if getScaledBitmap reports success at 1000 by 1000.
                    boolean scale_ret = BitmapUtil.getScaledBitmap(tempFile_output, 1000, 1000);

                    if (scale_ret) {
                        // The upload fills errorcode, and its value is passed to modPerson below.
                        icon_ret = ContactModule.getInstance().uploadPersonIcon(info.userID, tempFile_output, errorcode);
                    }

                    //保存头像到资源路径
                    if (icon_ret == 0) {
                        // After a successful upload the cropped image is copied to the source icon
                        // path; a copy error is printed but does not change icon_ret.
                        String src_path = ContactModule.getInstance().getPersonSrcIconPath(UserManager.getInstance().getCurrUserID());
                        try {
                            copyFile(tempFile_output, src_path, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        // The person record is updated with the value returned by the upload; a
                        // non-zero result goes to the handler as arg2, with icon_ret still 0.
                        setInfo_ret = ContactModule.getInstance().modPerson(info, errorcode.value);
                        if (setInfo_ret == 0) {
                            String dest_icon_path = ContactModule.getInstance().getPersonIconPath(UserManager.getInstance().getCurrUserID());
                            try {
                                // A 100 by 100 version is copied to the icon path; only if both
                                // steps succeed is the icon cache cleared, otherwise icon_ret
                                // becomes -999.
                                boolean ret = BitmapUtil.getScaledBitmap(tempFile_output, 100, 100);
                                if (ret) {
                                    ret = copyFile(tempFile_output, dest_icon_path, true);
                                }
                                // The source image is no longer needed once the record update has
                                // succeeded, so it is deleted and the media index rescanned.
                                FileUtil.deleteFile(tempFile);
                                FileUtil.scanMediaFile(context, tempFile);

                                if (ret && ret) {
                                    ContactModule.getInstance().delPersonIconCache(info.userID);

                                } else {
                                    // 小图生成或保存失败按压缩失败处理
                                    icon_ret = -999;
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                icon_ret = -999;
                                FileUtil.deleteFile(tempFile);
                                FileUtil.scanMediaFile(context, tempFile);
                            }
                        }
                    }


                    // A result is posted on every path, so the handler can close the waiting
                    // dialog; for example, all steps passing sends what 1, arg1 0, arg2 0.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = icon_ret;
                    msg.arg2 = setInfo_ret;
                    handler.sendMessage(msg);
                }
            }.start();

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
            // A photo taken with the camera is already in tempFile, so it goes straight to
            // cropping.
            doCrop();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Output of the latest crop, set by doCrop and read by the upload thread.
     */
    private String tempFile_output;

    /**
     * Crops tempFile into a new image file through the system crop action; the result comes back
     * as REQUEST_CROP_PHOTO.
     */
    void doCrop() {

        Log.debug(TAG, "doCrop");
        // A new output file is made for each crop.
        File outputFile = FileUtil.createImageFile(this, true);
        tempFile_output = outputFile.getAbsolutePath();
        final Intent intent = new Intent("com.android.camera.action.CROP");

        // From API 24 the crop app gets read and write grants for the content URI it is handed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // From API 30 the input is a FileProvider URI; before that FileUtil supplies a content URI
        // for the image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(tempFile)), "image/*");
        } else {
            intent.setDataAndType(FileUtil.getImageContentUri(context, new File(tempFile)), "image/*");
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        // Asks for a square 1:1 crop written to EXTRA_OUTPUT as PNG; return-data false keeps the
        // bitmap out of the result Intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * Returns false and leaves the destination untouched when the source is missing, is not a
     * regular file, or cannot be read.
     */
    public boolean copyFile(String oldPath, String newPath, boolean isReplace) throws IOException {
        boolean result = false;
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (!oldFile.exists()) {
            return result;
        }
        if (!oldFile.isFile()) {
            return result;
        }
        if (!oldFile.canRead()) {
            return result;
        }

        // With isReplace the old destination is deleted before it is written.
        if (newFile.exists() && isReplace) {
            newFile.delete();
        }
        InputStream inputStream =  null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(oldFile);
            fileOutputStream = new FileOutputStream(newFile);
            // Copies in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = inputStream.read((buffer))) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileOutputStream.flush();
            result = true;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        } finally {
            IOUtil.closeInputStream(inputStream);
            IOUtil.closeOutputStream(fileOutputStream);
        }
        return result;
    }

    /**
     * Builds the department path from the root down by recursing into the parent before appending,
     * for example parent "HQ" and child "Sales" give "HQ-Sales"; recursion stops when
     * getDepartment returns null.
     */
    private String getDeptInfo(int deptID) {
        DeptInfo deptInfo = ContactModule.getInstance().getDepartment(deptID);
        if (deptInfo != null) {
            getDeptInfo(deptInfo.parentID);
            deptInfosb.append(deptInfo.departmentName + "-");
            // The last character is the trailing "-" added above, so it is cut off.
            return deptInfosb.toString().substring(0, deptInfosb.length() - 1);
        }
        return "";
    }

    /**
     * The config maps each field key to an array: [0] shows the row when it is 1, [1] allows
     * editing when it is 1, and [3] holds localized titles. Any missing key or cast failure jumps
     * to the catch, so later fields keep their layout defaults.
     */
    private void setShowAndEdit() {
        String config = UserSettingModule.getInstance().getKKConfigPersonInfoControl();

        try{
            Map vInfo = (Map) JSONParser.parse2(config);
            //头像
            Object[] icon = (Object[]) vInfo.get("icon");
            // The avatar row has no visibility flag here; only its edit marker and its tap to the
            // action sheet depend on the config.
            if(checkEditable(icon)){
                iconChange.setVisibility(View.VISIBLE);
                icon_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.show();
                }
            });
            }

            //个性签名
            Object[] signature = (Object[]) vInfo.get("signature");
            sign_line.setVisibility(checkIsShow(signature)?View.VISIBLE:View.GONE);
            // An editable signature opens the editor with a 64-character limit.
            if(checkEditable(signature)){
                signChange.setVisibility(View.VISIBLE);
                sign_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonDetailActivity.this, PersonEditActivity.class);
                        intent.putExtra("str", SIGN);
                        intent.putExtra("count_limit", 64);
                        startActivity(intent);
                    }
                });
            }

            //别名
            Object[] aliasName = (Object[]) vInfo.get("aliasName");
            aliasName_line.setVisibility(checkIsShow(aliasName)? View.VISIBLE:View.GONE);
            if(checkEditable(aliasName)){

            }

            //性别
            Object[] sex = (Object[]) vInfo.get("sex");
            sex_line.setVisibility(checkIsShow(sex)? View.VISIBLE:View.GONE);
            if(checkEditable(sex)) {
                sexChange.setVisibility(View.VISIBLE);
                sex_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(PersonDetailActivity.this, SetSexActvity.class);
                    // Sex is passed as an enum ordinal, and null is sent as UnKnown's ordinal.
                    intent1.putExtra("sex", info.sex == null ? EUserSex.UnKnown.ordinal() : info.sex.ordinal());
                    intent1.putExtra("id", info.userID);
                    startActivity(intent1);
                }
            });
            }

            //手机
            Object[] phone = (Object[]) vInfo.get("phone");
            phoneLayout.setVisibility(checkIsShow(phone)? View.VISIBLE:View.GONE);
            if(checkEditable(phone)) {
                // Each current phone row gets the shared listener and shows its edit marker.
                if (phoneViewList != null) {
                    for (int i = 0; i < phoneViewList.size(); i++) {
                        View phoneView = phoneViewList.get(i);
                        ImageView ivPhoneNumberChanging = (ImageView) phoneView.findViewById(com.jrmf360.rplib.R.id.pad_app_defaltcontainor);
                        phoneView.setOnClickListener(phoneClickListener);
                        ivPhoneNumberChanging.setVisibility(View.VISIBLE);
                    }
                }
            }

            //短号
            Object[] shortNo = (Object[]) vInfo.get("shortNo");
            short_no_line.setVisibility(checkIsShow(shortNo)? View.VISIBLE:View.GONE);
            // The short number and the landline below both use a 16-character limit.
            if(checkEditable(shortNo)) {
                shortnoChange.setVisibility(View.VISIBLE);
                short_no_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonDetailActivity.this, PersonEditActivity.class);
                        intent.putExtra("str", SHORTNUM);
                        intent.putExtra("count_limit", 16);
                        startActivity(intent);
                    }
                });
            }

            //电话
            Object[] telephone = (Object[]) vInfo.get("telephone");
            telephone_line.setVisibility(checkIsShow(telephone)? View.VISIBLE:View.GONE);
            if(checkEditable(telephone)) {
                telephoneChange.setVisibility(View.VISIBLE);
                telephone_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonDetailActivity.this, PersonEditActivity.class);
                        intent.putExtra("str", TELEPHONE);
                        intent.putExtra("count_limit", 16);
                        startActivity(intent);
                    }
                });
            }

            //email
            Object[] email = (Object[]) vInfo.get("email");
            email_line.setVisibility(checkIsShow(email)? View.VISIBLE:View.GONE);
            // Email and region both use a 64-character limit.
            if(checkEditable(email)){
                emailChange.setVisibility(View.VISIBLE);
                email_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonDetailActivity.this, PersonEditActivity.class);
                        intent.putExtra("str", EMAIL);
                        intent.putExtra("count_limit", 64);
                        startActivity(intent);
                    }
                });
            }

            //jobNumber
            Object[] jobNumber = (Object[]) vInfo.get("jobNumber");
            number_line.setVisibility(checkIsShow(jobNumber)? View.VISIBLE:View.GONE);
            if(checkEditable(jobNumber)){

            }
            // The job-number title may be replaced with a localized name from the config.
            checkShowAfterEdit(jobNumber, numberTitleName);

            //department
            Object[] department = (Object[]) vInfo.get("department");
            dept_line.setVisibility(checkIsShow(department)? View.VISIBLE:View.GONE);
            if(checkEditable(department)){

            }

            //position
            Object[] position = (Object[]) vInfo.get("position");
            pos_line.setVisibility(checkIsShow(position)? View.VISIBLE:View.GONE);
            if(checkEditable(position)){

            }
            checkShowAfterEdit(position, posTitleName);

            //location
            Object[] location = (Object[]) vInfo.get("location");
            region_line.setVisibility(checkIsShow(location)? View.VISIBLE:View.GONE);
            if(checkEditable(location)) {
                regionChange.setVisibility(View.VISIBLE);
                region_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonDetailActivity.this, PersonEditActivity.class);
                        intent.putExtra("str", REGION);
                        intent.putExtra("count_limit", 64);
                        startActivity(intent);
                    }
                });
            }



        }catch(Exception e){
            Log.error(TAG,"",e);
        }
    }

    /**
     * Expects an Integer at index 1; a null array or a wrong type throws, and setShowAndEdit
     * catches it.
     */
    private boolean checkEditable(Object[] obj){
        return 1 == (Integer) obj[1];
    }

    private boolean checkIsShow(Object[] obj){
        return 1 == (Integer) obj[0];
    }

    /**
     * obj[3] holds names in the order zh_cn, zh_hk, en; any other language, or an empty name,
     * leaves the title unchanged.
     */
    private void checkShowAfterEdit(Object[] obj,TextView textView){
        Object[] titleName = (Object[]) obj[3];
        String name = "";
        LanguageManager.Language currLanguage = LanguageManager.getInstance().getCurrLanguage();
        if(currLanguage == LanguageManager.Language.en){
            name = (String)titleName[2];
        } else if(currLanguage == LanguageManager.Language.zh_hk){
            name = (String)titleName[1];
        } else if(currLanguage == LanguageManager.Language.zh_cn){
            name =  (String)titleName[0];
        }
        if(!TextUtils.isEmpty(name)){
            textView.setText(name);
        }
    }

    /**
     * Registers size strategies by view ID: size 17 for row titles, 15 for values, 40 for the
     * avatar image, and LayoutSizeStrategy objects for row heights.
     */
    @Override
    protected void addRefreshStrategy() {
        TextSizeStrategy textSizeStrategy = new TextSizeStrategy(17);
        viewRefresher.addStrategy(R.id.tv_icon, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_qrcode, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_name, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_sign, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_title, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_dept_name, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_phone, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_short_number, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_landline_telephone, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_email, textSizeStrategy);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.layout_fuction_line, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_gender, textSizeStrategy);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.about_more, textSizeStrategy);
        viewRefresher.addStrategy(R.id.tv_title, textSizeStrategy);
        viewRefresher.addStrategy(R.id.show_qr_tv, textSizeStrategy);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.exitrelativelayout, textSizeStrategy);

        TextSizeStrategy textSizeStrategy15 = new TextSizeStrategy(15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.chat_setting, textSizeStrategy15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.paint_max, textSizeStrategy15);
        viewRefresher.addStrategy(R.id.tv_alias_name, textSizeStrategy15);
        viewRefresher.addStrategy(R.id.sex, textSizeStrategy15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.labels, textSizeStrategy15);
        viewRefresher.addStrategy(R.id.telephone, textSizeStrategy15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.album_size, textSizeStrategy15);
        viewRefresher.addStrategy(R.id.tv_number_name, textSizeStrategy15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.setting_server_more_info, textSizeStrategy15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.pad_app_icon, textSizeStrategy15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.title_content, textSizeStrategy15);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.del_tip, textSizeStrategy15);

        ImageSizeStrategy imageSizeStrategy = new ImageSizeStrategy(40);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.user_domain_back_name, imageSizeStrategy);

        // Rows that share a strategy object share the same size settings.
        LayoutSizeStrategy layoutSizeStrategy = new LayoutSizeStrategy(0,65,67,69);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.hint, layoutSizeStrategy);
        LayoutSizeStrategy layoutSizeStrategy1 = new LayoutSizeStrategy(0,60,64,68);
        viewRefresher.addStrategy(R.id.sign_line, layoutSizeStrategy1);
        LayoutSizeStrategy layoutSizeStrategy2 = new LayoutSizeStrategy(0,45,47,49);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.app_msg_layout, layoutSizeStrategy2);
        viewRefresher.addStrategy(R.id.short_no_line, layoutSizeStrategy2);
        viewRefresher.addStrategy(R.id.telephone_line, layoutSizeStrategy2);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.alert_hit_msg, layoutSizeStrategy2);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.controlButton, layoutSizeStrategy2);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.close, layoutSizeStrategy2);
        viewRefresher.addStrategy(R.id.show_qr_line, layoutSizeStrategy2);
    }
}
