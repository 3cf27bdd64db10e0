/*
 * Lets the user choose one of three font styles with a seek bar. initUI reads the saved style from
 * SettingModule and places the 0–200 bar at 0, 100 or 200 for styles 0, 1 or 2. OnSeekBarListener
 * snaps every progress value to the nearest of those three stops. setLayoutStyle saves the style
 * only when it differs from lastStyle. Every progress callback also sends a text size change
 * broadcast.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.portal.setting.SettingModule;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;

public class TextSizeItem extends BaseItem {

    public static final String TAG = "TextSizeActivity";
    private ImageView back;
    private TextView title;
    /**字体大小*/
    private TextView text;
    private SeekBar seek;
    
    /**
     * The saved font style, read once in initUI to place the bar.
     */
    private int style = 0;
    
    /**上次的view风格*/
    private int lastStyle = 0;
    
    public TextSizeItem(Activity activity){
        super(activity);
    }
    
    @Override
    public View getItemView(){
        View view = View.inflate(this.context, R.layout.pad_my_activity_setting_text_size, null);
        initUI(view);
        return view;
    }
    
    private void initUI(View view){
       
        back = (ImageView) view.findViewById(R.id.symbol_row_one_7);
        back.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Logs this activity's index in the ActivityManager stack, then removes this item.
            	Log.error("ABC", "index: " + ActivityManager.getInstance().findObjectIndex(context.getClass()));
            	finish(); 
            }
        });
        title = (TextView) view.findViewById(R.id.title);
        title.setText(view.getResources().getString(R.string.m05_str_textsize_title));
        
        style = SettingModule.getInstance().getFontStyle();
        seek = (SeekBar) view.findViewById(R.id.sslErrorHint);
        // The progress drawable is replaced, and copying the current drawable's bounds gives the
        // new one the same rectangle.
        Drawable seekBarPro=context.getResources().getDrawable(R.drawable.font_type_bg_3);
        Rect bounds = seek.getProgressDrawable().getBounds();
        seekBarPro.setBounds(bounds);
        Log.debug(TAG, bounds.toString());
        seek.setProgressDrawable(seekBarPro);
        //调整的区间范围
        seek.setMax(200);
        // This runs before the listener is attached, so it triggers no callback.
        seek.setProgress(0);
        
        // The listener is attached before the switch, so the initial positioning passes through
        // onProgressChanged. Style 0 leaves progress at 0, so no callback fires for it.
        seek.setOnSeekBarChangeListener(new OnSeekBarListener());
        //初始化时根据值定位
        switch(style){
        case 0:
            seek.setProgress(0);
            break;
        case 1:
            seek.setProgress(100);
            break;
        case 2:
            seek.setProgress(200);
            break;
        default : break;
        }
        
        text = (TextView) view.findViewById(R.id.I_login_user_icon);
        
    }
    
    class OnSeekBarListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
            
            // Values 0–49 snap to 0, 50–149 snap to 100, and 150 or more snap to 200. For example,
            // 120 becomes 100 with style 1. The setProgress call re-enters this method with the
            // snapped value, which lands in the same band, so setLayoutStyle returns early there.
            if(progress < 50){
                seekBar.setProgress(0);
                setLayoutStyle(0);
                
            }else if(progress >= 50 && progress < 150){
                seekBar.setProgress(100);
                setLayoutStyle(1);
                
            }else if(progress >= 150){
                seekBar.setProgress(200);
                setLayoutStyle(2);
            }
            
            // The broadcast goes out on every callback, including the nested one caused by
            // snapping, even when the style did not change.
            EWeixinBroadcastSender.getInstance().sendTextSizeChangeBC();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            
        }
        
    }
    
    /**
     * Skips the save when the style equals lastStyle, so repeated callbacks within one band write
     * SettingModule only once.
     */
    private void setLayoutStyle(int style){
        if(style == lastStyle){
            return;
        }
        this.lastStyle = style;
        Log.debug(TAG, "style - "+style);
        SettingModule.getInstance().setFontStyle(style);
    }

    /**
     * Registers one text rule for the three sample text IDs and one image rule for three image IDs
     * with viewRefresher.
     */
    @Override
    protected void addRefreshStrategy(){
        TextSizeStrategy title = new TextSizeStrategy(18);
        viewRefresher.addStrategy(R.id.text_size_info1, title);
        viewRefresher.addStrategy(R.id.text_size_info2, title);
        viewRefresher.addStrategy(R.id.text_size_info3, title);
        
       
        ImageSizeStrategy image = new ImageSizeStrategy(50, 50, 60);
        viewRefresher.addStrategy(R.id.lanbot, image);
        viewRefresher.addStrategy(R.id.selectButton, image);
        viewRefresher.addStrategy(R.id.chat_tips, image);
    }
    
   
    

}
