/*
 * Base for choose screens: it reads single mode from the intent, registers each screen with
 * ChooseUtil for its lifetime, and turns the final selection into a broadcast. selectComplete
 * picks one of three paths: forward operations ask for confirmation, a request for user detail
 * first syncs the chosen people on a worker thread and resumes through handler, and anything else
 * completes at once. All paths reach executeComplete when they succeed. needShow and
 * recoverShowFlag throttle the over-limit dialog that isMoreThanMax shows.
 */
package com.lorretec.eweixin.portalUI.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.ListUtil;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.external.ExternalCallingModule;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.utils.AlertDialogs;
import com.lorretec.eweixin.portalUI.utils.ShareLocalDialogs;
import com.lorretec.eweixin.portalUI.utils.WaittingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class ChooseBaseActivity extends TitleManageActivity {
    public static final String TAG = "ChooseBaseActivity";
    protected boolean isSingleMode=false;
    protected Context curContext;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        // Reads the "singleMode" extra, which is false when the extra is absent.
        isSingleMode=getIntent().getBooleanExtra("singleMode",false);
        // Paired with removeChooseActivity in onDestroy, so the registration lasts as long as the
        // activity.
        ChooseUtil.getInstance().addChooseActivity(this);
        curContext=this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChooseUtil.getInstance().removeChooseActivity(this);
    }

    /**
     * 选择完成,多选
     */
    AlertDialogs dialog;
    public void selectComplete(){
        final ArrayList<ChatGroupMember> selectMemberList = ChooseUtil.getInstance().getSelectList();
        if(ChooseUtil.getInstance().getSelectOperatorSort()== ChooseUtil.SelectOperatorSort.FORWARD){
            // Joins the names with "、" and no trailing separator, e.g. A, B, C gives "A、B、C"; an
            // empty selection gives an empty string.
            String forwardMemberName="";
            for (int i = 0; i < selectMemberList.size(); i++) {
                forwardMemberName+=selectMemberList.get(i).name;
                if(i<selectMemberList.size()-1){
                    forwardMemberName+="、";
                }
            }
            // With no external calling action, a plain confirm dialog completes with a null extra
            // message; otherwise ShareLocalDialogs passes the entered text on as sendOtherMessage.
            if(ExternalCallingModule.getInstance().getCallingAction()==null) {
                final AlertDialogs dialog = new AlertDialogs(curContext);
                dialog.setTitle(getResources().getString(R.string.m03_confirm_forward));
                dialog.setMessage(forwardMemberName,true);
                dialog.setOnSureListenner(new AlertDialogs.OnButtonListenner(){

                    @Override
                    public void onSureListener(String forwardMemberName) {
                        executeComplete(null);
                    }

                    @Override
                    public void onCancleListener() {
                        // In single mode a cancel clears the shared selection, so the next pick
                        // starts empty.
                        if(isSingleMode)
                            selectMemberList.clear();
                    }
                });
                dialog.show(getWindow().getDecorView(),false,false);
            }else{
                final ShareLocalDialogs dialog = new ShareLocalDialogs(curContext);
                dialog.show(getWindow().getDecorView(),forwardMemberName);
                dialog.setOnSureListenner(new ShareLocalDialogs.OnButtonListenner(){

                    @Override
                    public void onSureListener(String info) {
                        executeComplete(info);
                    }

                    @Override
                    public void onCancleListener() {
                        if(isSingleMode)
                            selectMemberList.clear();
                    }
                });
            }
        }else {
            // Only person ids are synced; departments, groups and discussions are left out of
            // idArr.
            if(ChooseUtil.getInstance().getNeedUserDetail()){
                final List<Integer> list=new ArrayList<>();
                for (int i = 0; i < selectMemberList.size(); i++) {
                    ChatGroupMember member=selectMemberList.get(i);
                    if(member.type== ChatGroupMember.ChatGroupMemberType.PERSON) {
                        list.add(member.memberID);
                    }
                }
                final int[] idArr= ListUtil.toArray(list);
                WaittingDialog.initWaittingDialog(this,getResources().getString(R.string.m01_str_progress_loading));
                // syncPerson runs off the main thread; its result goes back through handler, which
                // closes the wait dialog and completes on the thread that created handler.
                new Thread(){
                    @Override
                    public void run() {
                        int result= ContactModule.getInstance().syncPerson(idArr);
                        Message m=handler.obtainMessage();
                        m.what=SYNC_PERSON_FINISH;
                        m.arg1=result;
                        handler.sendMessage(m);
                    }
                }.start();
            }else{
                executeComplete(null);
            }
        }
    }

    public void executeComplete(String sendOtherMessage){ //完成了选择 多选时
        final ArrayList<ChatGroupMember> selectMemberList = ChooseUtil.getInstance().getSelectList();
        ArrayList<ChatGroupMember> stickyMemberList=ChooseUtil.getInstance().getStickyList();
        // Sticky and selected members go out together in one broadcast, and then each registered
        // choose screen is finished.
        EWeixinBroadcastSender.getInstance().sendChooseContactorSelect(stickyMemberList,selectMemberList,sendOtherMessage);
        ChooseUtil.getInstance().finishAllChooseActivity();
    }

    public static final int SYNC_PERSON_FINISH= 1;
    /**
     * While true, isMoreThanMax may show its dialog; it is cleared when the cap is reached and
     * restored by recoverShowFlag.
     */
    boolean needShow=true;

    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SYNC_PERSON_FINISH:{
                    WaittingDialog.endWaittingDialog();
                    executeComplete(null);
                    break;
                }
            }
        };
    };

    /**
     * Restores needShow 500 ms later on handler's thread. Each call posts its own runnable, so an
     * earlier post can restore the flag sooner than 500 ms after a later call.
     */
    public void recoverShowFlag(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                needShow=true;
            }
        },500);
    }

    //判断是否大于最大值
    public boolean isMoreMax(int size) {
        int count = ChooseUtil.getInstance().getMaxAmount();
        if (count > 0  && size > count) {
            return true;
        }
        return false;
    }

    //判断是否超过最大值
    public boolean isMoreThanMax(int size){
        int count=ChooseUtil.getInstance().getMaxAmount();
        String prompt=ChooseUtil.getInstance().getOverAmountPrompt();
        if(count>0 && size> count){//超大
            if(dialog==null)
                dialog=new AlertDialogs(curContext);
            dialog.setTitle(getResources().getString(R.string.m03_prompt));
            dialog.setMessage(prompt);
            dialog.setOnSureListenner(new AlertDialogs.OnButtonListenner(){
                @Override
                public void onSureListener(String context) {}
                @Override
                public void onCancleListener() {}
            });
            if(needShow) {
                dialog.show(getWindow().getDecorView(),true,false);
            }
            if(size>=count){
                needShow=false;
                recoverShowFlag();
            }
            return true;
        }
        if(size>=count){
            needShow=false;
            recoverShowFlag();
        }
        return false;
    }
}
