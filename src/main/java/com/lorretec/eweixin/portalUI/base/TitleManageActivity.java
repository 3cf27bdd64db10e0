/*
 * Gives activities a shared title bar and a full-window watermark layer. After the base
 * setContentView runs, a watermark view is laid over the window's decor view, and if the layout
 * holds a title_layout view, the bar gets a skin or color background, a status-bar spacer under a
 * translucent status bar, and a layout listener that recenters the title. For a layout resource
 * id, initView also binds the back, title, icon and plus views, registers a local receiver that
 * reapplies the skin, and creates the Handler that the text and drawable setters post to.
 * Subclasses react to taps by overriding the empty click hooks.
 */
package com.lorretec.eweixin.portalUI.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.res.Res;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.UiUtil;
import com.lorretec.eweixin.portal.skin.SkinResManager;
import com.lorretec.eweixin.portal.watermark.WaterMarkManager;

/**
 * 带title的activity
 */
public class TitleManageActivity extends EWeixinManagedActivity {

    private TextView back;
    private TextView icon;
    private TextView plusIcon;
    private TextView title;
    private TextView titleEx;
    private LinearLayout titleBar;
    private Drawable backBg;
    private Drawable iconBg;
    private Drawable plusIconBg;
    private Drawable titleBarBg;
    private String titleName;
    private String backText;
    private String plusIconText;

    private TextView group_count;
    private TextView close;
    private LinearLayout title_line;
    private RelativeLayout title_content;
    private LinearLayout titleInside;
    /**
     * Created only in initView, on the thread that calls setContentView, so setter messages are
     * handled on that thread's looper. Until initView has run it is null, and every setter that
     * posts a message needs it.
     */
    private Handler handler;
    /**
     * Full-window overlay that carries the watermark drawable above the content; a subclass can
     * read or replace it.
     */
    protected RelativeLayout waterMarkLayer = null;//每个界面增加水印

    public String getBackText() {
        return backText;
    }

    /**
     * Stores the value before posting code 7, so the handler reads the latest backText when it
     * runs. The other text and drawable setters follow the same pattern, each with its own code,
     * and the handler in initView applies them.
     */
    public void setBackText(String backText) {
        this.backText = backText;
        Message message = handler.obtainMessage();
        message.what = 7;
        handler.sendMessage(message);
    }

    public TextView getIcon() {
        return icon;
    }

    public void setIcon(TextView icon) {
        this.icon = icon;
    }

    public TextView getPlusIcon() {
        return plusIcon;
    }

    public void setPlusIcon(TextView plusIcon) {
        this.plusIcon = plusIcon;
    }

    public Drawable getBackBg() {
        return backBg;
    }

    public void setBackBg(Drawable backBg) {
        this.backBg = backBg;
        Message message = handler.obtainMessage();
        message.what = 1;
        handler.sendMessage(message);
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
        Message message = handler.obtainMessage();
        message.what = 2;
        handler.sendMessage(message);
    }

    public Drawable getIconBg() {
        return iconBg;
    }


    public void setIconBg(Drawable iconBg) {
        this.iconBg = iconBg;
        Message message = handler.obtainMessage();
        message.what = 3;
        handler.sendMessage(message);
    }

    public Drawable getPlusIconBg() {
        return plusIconBg;
    }

    public void setPlusIconBg(Drawable plusIconBg) {
        this.plusIconBg = plusIconBg;
        Message message = handler.obtainMessage();
        message.what = 4;
        handler.sendMessage(message);
    }

    public String getPlusIconText() {
        return plusIconText;
    }

    public void setPlusIconText(String plusIconText) {
        this.plusIconText = plusIconText;
        Message message = handler.obtainMessage();
        message.what = 6;
        handler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        // The watermark drawable is fetched again on every resume rather than reusing the one set
        // at creation. Before setContentView has created the layer, nothing happens here.
        super.onResume();
        //增加水印
        if (waterMarkLayer != null)
            waterMarkLayer.setBackgroundDrawable(WaterMarkManager.getInstance().getWaterMarkDrawable());
    }

    @Override
    public void setContentView(int layout) {
        super.setContentView(layout);

        //增加水印
        if (waterMarkLayer == null) {
            // The layer is added once, as the last child of the decor view, with width and height
            // -1 (MATCH_PARENT), so it draws over the whole window on top of the content. A later
            // setContentView call reuses the existing layer.
            waterMarkLayer = new RelativeLayout(context);
            waterMarkLayer.setBackgroundDrawable(WaterMarkManager.getInstance().getWaterMarkDrawable());
            ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            decorView.addView(waterMarkLayer, -1, -1);
        }

        // Fetched before initView so the receiver can be registered there and unregistered in
        // onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(TitleManageActivity.this);
        View view = findViewById(R.id.title_layout);
        // Without a title_layout view, initView never runs, so the title views, the receiver and
        // the handler stay null.
        if (view == null)
            return;

        view.addOnLayoutChangeListener(layoutChangeListener);

        initView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        //增加水印
        if (waterMarkLayer == null) {
            waterMarkLayer = new RelativeLayout(context);
            waterMarkLayer.setBackgroundDrawable(WaterMarkManager.getInstance().getWaterMarkDrawable());
            ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            decorView.addView(waterMarkLayer, -1, -1);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(TitleManageActivity.this);
        // This variant styles the bar but never calls initView, so it binds no buttons and creates
        // no handler.
        View all_view = view.findViewById(R.id.title_layout);
        if (all_view == null) {
            return;
        }

        // A translucent status bar lets the layout draw under it, so the paint_min spacer below is
        // sized to push the title content down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
// Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TextView  tt = (TextView) view.findViewById(com.jrmf360.rplib.R.id.paint_min);
        if (tt != null){
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tt.getLayoutParams();
            // Spacer height equals the status bar height, so the visible bar starts just below the
            // system icons.
            linearParams.height=AndroidUtil.getStatusBarHeight(context);
            tt.setLayoutParams(linearParams);
            tt.setBackgroundColor(getResources().getColor(R.color.transparent_statebar_background));
        }

        all_view.addOnLayoutChangeListener(layoutChangeListener);
        // A skin drawable, when present, takes precedence over the configured colors.
        Drawable skin = SkinResManager.getInstance().getSkinResByType("skin_tab_title");
        if (skin != null) {
            all_view.setBackground(skin);
        } else {
            //蒙版绘制渐变色
            int colorEnd = Res.getInstance().getColor("skin_titlebar_bg_color_end");
            // -1 from Res marks that no end color is configured, so a single solid color is used.
            if (colorEnd == -1)//系统没有配置结束色
            {
                all_view.setBackgroundColor(getResources().getColor(R.color.skin_titlebar_bg_color));
            } else {
                int[] color = {getResources().getColor(R.color.skin_titlebar_bg_color), getResources().getColor(colorEnd)};
                // Two-stop gradient from the base title color on the left to the end color on the
                // right.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
                all_view.setBackground(gradientDrawable);
            }
        }
    }

    private void initView(View view) {
        titleBar = (LinearLayout) view;
        // Same translucent status bar and spacer setup as the View variant, but here the paint_min
        // view must exist, because its layout params are read without a null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
// Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TextView tt = (TextView) view.findViewById(com.jrmf360.rplib.R.id.paint_min);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tt.getLayoutParams();
        linearParams.height=AndroidUtil.getStatusBarHeight(context);
        tt.setLayoutParams(linearParams);
        tt.setBackgroundColor(getResources().getColor(R.color.transparent_statebar_background));

        Drawable skin = SkinResManager.getInstance().getSkinResByType("skin_tab_title");
        if (skin != null) {
            titleBar.setBackground(skin);
        } else {
            //蒙版绘制渐变色
            int colorEnd = Res.getInstance().getColor("skin_titlebar_bg_color_end");
            if (colorEnd == -1)//系统没有配置结束色
            {
                titleBar.setBackgroundColor(getResources().getColor(R.color.skin_titlebar_bg_color));
            } else {
                int[] color = {getResources().getColor(R.color.skin_titlebar_bg_color), getResources().getColor(colorEnd)};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
                titleBar.setBackground(gradientDrawable);
            }
        }

        // Every title button is looked up inside the title layout and wired to an overridable
        // hook, so subclasses never attach listeners themselves.
        back = (TextView) view.findViewById(com.jrmf360.rplib.R.id.symbol_row_one_7);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        title = (TextView) view.findViewById(android.support.v4.R.id.title);
        title.setOnClickListener(new View.OnClickListener() {//双击标题处理事件
            @Override
            public void onClick(View v) {
                // A tap is only forwarded when UiUtil reports it as the second tap of a double
                // click. Single taps are ignored.
                if (UiUtil.getInstance().isDoubleClick()) {
                    onDbClickTitle();//处理双击标题事宜
                }
            }
        });
        // These two are searched in the whole activity, not just the title view, and onTitleLayout
        // reads both.
        titleEx = (TextView) findViewById(R.id.title_ex);
        titleInside = (LinearLayout) findViewById(R.id.title_inside);

        icon = (TextView) view.findViewById(com.jrmf360.rplib.R.id.btn_no);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIcon();
            }
        });
        plusIcon = (TextView) view.findViewById(com.jrmf360.rplib.R.id.pad_todo_click);
        plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlusIcon();
            }
        });

        //商城下载的广播
        innerLocalReceiver = new InnerLocalReceiver();
        // Registered with the local manager fetched in setContentView. onDestroy unregisters it
        // only when this line has run.
        IntentFilter filter = new IntentFilter();
        filter.addAction("kk.send_market_download_over");
        localBroadcastManager.registerReceiver(innerLocalReceiver, filter);
        title_line = (LinearLayout) view.findViewById(R.id.title_line);
        title_content = (RelativeLayout) view.findViewById(R.id.title_content);

        group_count = (TextView) view.findViewById(com.jrmf360.rplib.R.id.ly_root);
        close = (TextView) view.findViewById(com.jrmf360.rplib.R.id.tv_plugin_desc);

        // Message codes: 1 back drawable, 2 title text, 3 icon background, 4 plus icon drawable, 5
        // bar background, 6 plus icon text, 7 back text. Each branch makes the target view visible
        // where needed and reads the field its setter stored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    back.setVisibility(View.VISIBLE);
                    // setCompoundDrawables draws with the drawable's own bounds, so bounds are set
                    // first to the drawable's minimum size.
                    backBg.setBounds(0, 0, backBg.getMinimumWidth(), backBg.getMinimumHeight());
                    back.setCompoundDrawables(backBg, null, null, null);
                } else if (msg.what == 2) {
                    Log.d("title",titleName);
                    title.setText(titleName);
                } else if (msg.what == 3) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setBackground(iconBg);
                }
                // Codes 4 and 6 both reshape plusIcon, so the later call wins. An icon forces a
                // 20dp square and clears the text, while text restores WRAP_CONTENT but keeps any
                // background already set.
                if (msg.what == 4) {
                    ViewGroup.LayoutParams param = plusIcon.getLayoutParams();
                    param.height = param.width = AndroidUtil.dip2px(context, 20);
                    plusIcon.setLayoutParams(param);
                    plusIcon.setVisibility(View.VISIBLE);
                    plusIcon.setText("");
                    plusIcon.setBackground(plusIconBg);
                }
                if (msg.what == 5) {
                    titleBar.setBackground(titleBarBg);
                }
                if (msg.what == 6) {
                    ViewGroup.LayoutParams param = plusIcon.getLayoutParams();
                    param.height = param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    plusIcon.setLayoutParams(param);
                    plusIcon.setVisibility(View.VISIBLE);
                    plusIcon.setText(plusIconText);
                }
                if (msg.what == 7) {
                    back.setText(backText);
                }
            }


        };
    }


    /**
     * 支持隐藏按钮时的标题居中，
     * 定位居中的左右按钮偏移量代码
     */

    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            onTitleLayout();
        }
    };


    /**
     * Keeps the title visually centered on the screen when the buttons on either side differ in
     * width. Visible widths plus margins on each side of title_content are summed and compared
     * with the room left of a screen-centered title. When both sides fit, the inner title is
     * shifted by a left margin. Otherwise the margin is dropped and the title is pushed toward one
     * side.
     */
    protected void onTitleLayout() {
        if (title_line == null) return;
        int count = title_line.getChildCount();
        // Stays 0 when title_content is not found, so every child after index 0 is counted as the
        // right side.
        int centerIndex = 0;
        for (int i = 0; i < count; i++) {
            if (title_line.getChildAt(i).getId() == R.id.title_content) {
                centerIndex = i;
                break;
            }
        }

        com.lorretec.common.log.Log.debug("BaseActivity", "onTitleLayout ");
        int leftWidth = 0;
        for (int i = 0; i < centerIndex; i++) {
            View child = title_line.getChildAt(i);
            // A missing child stops the pass without changing any layout.
            if (child == null) return;
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) child.getLayoutParams();
            // GONE children take no space, so they are skipped. INVISIBLE ones still count.
            if (child.getVisibility() != View.GONE) {
                int totalWidth = para.leftMargin + para.rightMargin + child.getWidth();
                leftWidth += totalWidth;
            }

        }
        int rightWidth = 0;
        for (int i = centerIndex + 1; i < count; i++) {
            View child = title_line.getChildAt(i);
            if (child == null) return;
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != View.GONE) {
                int totalWidth = para.leftMargin + para.rightMargin + child.getWidth();
                rightWidth += totalWidth;
            }
        }
        com.lorretec.common.log.Log.debug("BaseActivity", "leftWidth = " + leftWidth + "  rightWidth = " + rightWidth);

        /**
         *
         * 当左右同时存在的时候，两者原本应该和总宽度中间剩下的宽度为 (W - a)/2
         * w就是左右两个按钮加起来的宽度，如果是左右不对称的，那么偏移量  = （W-a）/2 - w1(左侧按钮--）
         * 如果没有，那么的偏移量= a/2
         */

        int width = getResources().getDisplayMetrics().widthPixels;

        LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) title_content.getLayoutParams();

        // Title width is the title text plus the group count, or titleEx's width when it is
        // visible and wider.
        int titleEx_width = title.getWidth() + group_count.getWidth();

        if (titleEx.getVisibility() == View.VISIBLE) {
            if (titleEx.getWidth() > titleEx_width) titleEx_width = titleEx.getWidth();
        }
        // Screen space from title_content's start to where a centered title would begin. Example:
        // width 1080, title 300, leftMargin 0 gives 540 - 150 = 390.
        int centerOffSet = width / 2 - titleEx_width / 2 - tp.leftMargin;
        Log.d("BaseActivity", "centerOffSet = " + centerOffSet);

        RelativeLayout.LayoutParams tip = (RelativeLayout.LayoutParams) titleInside.getLayoutParams();
        // With left 120 and right 200, both within 390, the margin becomes 390 - 120 = 270. The
        // title then starts at 120 + 270 = 390 and its center lands at 540, the screen center.
        if (leftWidth <= centerOffSet && rightWidth <= centerOffSet) {
            title_content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            int newMarginLeft = centerOffSet - leftWidth;
            // Layout params are reassigned only when the margin changes. Each assignment requests
            // a new layout, which would call this method again through the listener.
            if (tip.leftMargin != newMarginLeft) {
                tip.leftMargin = newMarginLeft;
                titleInside.setLayoutParams(tip);
            }

        } else {
            if (tip.leftMargin != 0) {
                tip.leftMargin = 0;
                titleInside.setLayoutParams(tip);
            }
            // If both sides overflow, the second check runs last, so right gravity wins.
            if (leftWidth >= centerOffSet)
                title_content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (rightWidth >= centerOffSet)
                title_content.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        }
    }

    public Drawable getTitleBarBg() {
        return titleBarBg;
    }

    /**
     * Posts code 5. The handler sets the drawable as is, replacing the skin or gradient
     * background.
     */
    public void setTitleBarBg(Drawable titleBarBg) {
        this.titleBarBg = titleBarBg;
        Message message = handler.obtainMessage();
        message.what = 5;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // innerLocalReceiver is non-null only when initView ran, so activities without a title
        // layout skip unregistering.
        if (innerLocalReceiver != null)
            localBroadcastManager.unregisterReceiver(innerLocalReceiver);
    }

    /**
     * Empty hooks for subclasses. Their bodies run on the UI thread from the listeners set in
     * initView.
     */
    protected void onClickBack() {

    }

    protected void onClickIcon() {

    }

    protected void onClickPlusIcon() {

    }

    protected void onDbClickTitle() {

    }

    protected InnerLocalReceiver innerLocalReceiver;
    protected LocalBroadcastManager localBroadcastManager;

    /**
     * Reapplies the skin drawable when the download-over broadcast arrives. Without a skin, it
     * falls back to the solid base color, with no gradient even if an end color is configured.
     */
    class InnerLocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kk.send_market_download_over".equals(intent.getAction())) {
                if (titleBar == null) return;
                Drawable skin = SkinResManager.getInstance().getSkinResByType("skin_tab_title");
                if (skin != null) {
                    titleBar.setBackground(skin);
                } else {
                    titleBar.setBackgroundColor(getResources().getColor(R.color.skin_titlebar_bg_color));
                }
            }
        }
    }
}
