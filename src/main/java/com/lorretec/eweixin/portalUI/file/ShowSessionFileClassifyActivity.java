/*
 * Shows a list of files taken from one chat session's messages, passed in through the starting
 * Intent as a serialized list, and acts on a tapped row according to the visit type. childOnCreate
 * sets up the views and reads the visit type and title, then onResume calls initData, which
 * rebuilds the adapter from the Intent each time the screen returns. In file-browser mode a row
 * tap opens a preview, and a per-row icon opens an action sheet for forwarding or history that
 * works on the row index the adapter remembers. In any other mode a tap hands the converted file
 * to FileChooser instead.
 */
package com.lorretec.eweixin.portalUI.file;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.log.Log;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.commonUI.swipe.SwipeLayout;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.file.DownloadRecordManager;
import com.lorretec.eweixin.portal.file.FileChooser;
import com.lorretec.eweixin.portal.file.IMFileInfo;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.funcplugin.workspace.RoundActionSheet;

import java.util.List;

/**
 * 根据分类展示会话消息中的文件，如文本，PDF,word.....
 *
 */

public class ShowSessionFileClassifyActivity extends TitleManageActivity{

    /**
     * Redraws the list only for a message whose what is 1; any other message gets just the base
     * handling.
     */
    Handler handler;
    private ListView mList;
    private ClassifyAdapter classifyAdapter;
    private String localSessionID;
    /** 某个会话的详情 */
    private ChatSession sessionInfo;
    private LinearLayout notDataWidget;
    /**
     * Starts as FILE_BROWSER and is replaced in childOnCreate by the Intent's type extra; it
     * decides both the row-tap action and whether each row shows its select icon.
     */
    private DownloadRecordManager.VISIT_TYPE visitType = DownloadRecordManager.VISIT_TYPE.FILE_BROWSER;

    @Override
    protected void childOnCreate(){
        super.childOnCreate();
        setContentView(R.layout.m07_filemanage_classify_activity);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                if(msg.what == 1){
                    classifyAdapter.notifyDataSetChanged();
                }
            }
        };

        mList = (ListView) findViewById(com.jrmf360.rplib.R.id.tv_no_trade);
        notDataWidget = (LinearLayout)findViewById(com.jrmf360.rplib.R.id.data);

        // The extra carries an enum ordinal. A missing extra falls back to FILE_BROWSER's ordinal,
        // a value of 0 maps to values()[0], and a number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        int type = getIntent().getIntExtra("type", DownloadRecordManager.VISIT_TYPE.FILE_BROWSER.ordinal());
        visitType = DownloadRecordManager.VISIT_TYPE.values()[type];

        String title = getIntent().getStringExtra("title");
        setTitleName(title);
    }

    @Override
    protected void onClickBack(){
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Rebuilding on every resume reloads the list from the Intent's extras after returning
        // from the preview or history screens.
        initData();
    }

    private void initData(){
        // Sort and MIME type also arrive as ordinals, so an out-of-range value throws when it
        // indexes values().
        int sortType = getIntent().getIntExtra("sortType", 0);
        KKFile.SORT_TYPE sortEnum = KKFile.SORT_TYPE.values()[sortType];

        int mimeType = getIntent().getIntExtra("mimeType", 0);
        KKFile.MIME_TYPE mimeTypeEnum = KKFile.MIME_TYPE.values()[mimeType];

        localSessionID = getIntent().getStringExtra("localSessionID");
        // Kept in a field because both the row-tap handler and the action sheet pass it to
        // convertIMFileToKKFile.
        sessionInfo = ChatModule.getInstance().getSessionInfo(localSessionID);
        List<IMFileInfo> list = (List<IMFileInfo>)getIntent().getSerializableExtra("classify_list");
        // For a null or empty list, the empty-state layout replaces the list, and no adapter or
        // click listener is set up on this pass.
        if(list == null || list.size() <= 0){
            mList.setVisibility(View.GONE);
            notDataWidget.setVisibility(View.VISIBLE);
            return;
        }

        classifyAdapter = new ClassifyAdapter();
        classifyAdapter.setData(list);
        mList.setAdapter(classifyAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The ListView position is used directly as the index into the adapter's list.
                IMFileInfo imFileInfo = classifyAdapter.getItem(position);
                if(imFileInfo == null){
                    return;
                }

                KKFile kkFile = IMFileInfo.convertIMFileToKKFile(sessionInfo, imFileInfo);
                Log.error("ADC"," ShowSessionFileClassifyActivity kkFile:"+kkFile.toString());

                // Browser mode opens the preview screen with the file tagged as coming from the
                // file manager. Any other mode only records the file as the chosen one in
                // FileChooser and stays on this screen.
                if(visitType == DownloadRecordManager.VISIT_TYPE.FILE_BROWSER){
                    Intent intent = new Intent();
                    intent.setClass(context, ShowFilePreviewActivity.class);
                    kkFile.from_activity_type = KKFile.FROM_ACTIVITY_TYPE.FILE_MANAGER;
                    intent.putExtra("kkFileObj", kkFile);
                    intent.putExtra("localSessionId", localSessionID);
                    ShowSessionFileClassifyActivity.this.context.startActivity(intent);
                }else{
                    FileChooser.setChooseFilePath(kkFile);
                }
            }
        });
    }

    /**
     * Acts on the row index the adapter last recorded, so the select icon's click sets that index
     * before calling this.
     */
    private void showActionSheet(){
        RoundActionSheet actionSheet = new RoundActionSheet(this);
        actionSheet.addMenu(new String[] { getString(R.string.m07_record_action_sheet_menu_sendmsg), getString(
                R.string.m07_record_action_sheet_menu_history), getString(R.string.m07_record_action_sheet_menu_cancel) },
                -1);
        actionSheet.setOnItemClickListener(new RoundActionSheet.OnItemClickListener(){
            @Override
            public void onItemClick(int position){
                // Menu positions follow the array order above: 0 forwards the file, 1 opens its
                // history, and 2, the cancel entry, matches neither branch and does nothing.
                int index = classifyAdapter.getCurrentIndex();
                if(index >= 0){
                    IMFileInfo imFileInfo = classifyAdapter.getItem(index);
                    KKFile tempKkFile = IMFileInfo.convertIMFileToKKFile(sessionInfo, imFileInfo);
                    if(tempKkFile != null){
                        if(position == 0){
                            ChatModule.getInstance().forwardFileMessage(tempKkFile, null);
                        }else if(position == 1){
                            Intent intent = new Intent(context, FileHistoryListActivity.class);
                            intent.putExtra("kkFileObj", tempKkFile);
                            intent.putExtra("localSessionID", localSessionID);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        actionSheet.show();
    }

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder{

        public TextView tv_name;
        public TextView tv_info;
        public ImageView iv_icon;
        public ImageView icon_available;
        public ImageView iv_icon_select;
        public TextView stateText;
        public Button deleteButton;
    }

    /**
     * Holds the list passed to setData by reference. setData must run before the adapter is
     * attached, because getCount and getView read the list and the inflater that it sets.
     */
    class ClassifyAdapter extends BaseAdapter{

        private List<IMFileInfo> imFileList;
        private LayoutInflater inflater;

        public void setData(List<IMFileInfo> _list){
            this.imFileList = _list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            return imFileList.size();
        }

        @Override
        public IMFileInfo getItem(int i){
            return imFileList.get(i);
        }

        @Override
        public long getItemId(int i){
            return i;
        }

        /**
         * Every call, for a new or a recycled row, disables swiping, reapplies the size
         * strategies, and resets icons, visibility and click listeners, so a recycled row keeps no
         * state from its previous position.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent){

            ViewHolder holder;

            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.m07_session_file_item, null);
                holder.tv_name = (TextView)convertView.findViewById(com.jrmf360.rplib.R.id.camera);
                holder.tv_info = (TextView)convertView.findViewById(com.jrmf360.rplib.R.id.mute);
                holder.iv_icon = (ImageView)convertView.findViewById(com.jrmf360.rplib.R.id.person_signature_sign);
                holder.icon_available = (ImageView)convertView.findViewById(com.jrmf360.rplib.R.id.universe_more);
                holder.iv_icon_select = (ImageView)convertView.findViewById(com.jrmf360.rplib.R.id.ll_attachment);
                holder.stateText = (TextView)convertView.findViewById(R.id.state_text);
                holder.deleteButton = (Button)convertView.findViewById(com.jrmf360.rplib.R.id.scan_code_layout);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe);
            swipeLayout.setSwipeEnabled(false);

            LinearLayout itemLayout = (LinearLayout)convertView.findViewById(com.jrmf360.rplib.R.id.iv_add_bc);
            LayoutSizeStrategy itemLayoutSizeStrategy = new LayoutSizeStrategy(0, 60, 64, 68);
            itemLayoutSizeStrategy.refreshSelf(itemLayout);

            ImageSizeStrategy imageSizeStrategy = new ImageSizeStrategy(40);
            imageSizeStrategy.refreshSelf(holder.iv_icon);

            TextSizeStrategy textSizeStrategy = new TextSizeStrategy(16);
            textSizeStrategy.refreshSelf(holder.tv_name);

            textSizeStrategy = new TextSizeStrategy(13);
            textSizeStrategy.refreshSelf(holder.tv_info);

            holder.icon_available.setBackgroundResource(R.drawable.m07_file_avaiable);
            holder.stateText.setVisibility(View.GONE);

            final IMFileInfo imFileInfo = imFileList.get(position);

            holder.tv_name.setText(imFileInfo.getFileName());

            // Each row shows the name, the info text, a type icon picked from the MIME type and,
            // in browser mode, the select icon; the availability icon and the status text stay
            // hidden.
            holder.icon_available.setVisibility(View.GONE);
            holder.iv_icon.setBackgroundResource(KKFile.getMineTypeIconRes(imFileInfo.getMimeType()));
            holder.iv_icon_select.setBackgroundResource(R.drawable.m07_download_success);

            String fileInfo = imFileInfo.buildFileInfo(context);

            holder.tv_info.setText(fileInfo);

            if(visitType == DownloadRecordManager.VISIT_TYPE.FILE_BROWSER){
                holder.iv_icon_select.setVisibility(View.VISIBLE);
                holder.iv_icon_select.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Records the row, refreshes the list, then opens the action sheet that
                        // reads this index. The listener captures this call's final position,
                        // which is why it is set again on every bind.
                        setCurrentIndex(position);
                        notifyDataSetChanged();
                        showActionSheet();
                    }
                });
            }else{
                holder.iv_icon_select.setVisibility(View.GONE);
            }

            // Only records the row index, the same value showActionSheet later reads.
            holder.deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    setCurrentIndex(position);
                }
            });

            return convertView;
        }

        /**
         * The last row chosen through the select icon or the delete button; it is 0 until one of
         * them sets it.
         */
        private int index;

        private void setCurrentIndex(int _index){
            this.index = _index;
        }

        private int getCurrentIndex(){
            return this.index;
        }
    }

}
