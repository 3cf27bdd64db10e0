package com.lorretec.eweixin.portalUI.setting;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;

/**
 * One row of a MySettingAdapter list: an optional spacer with tips above it, then the name, the
 * tips on the right, a small icon, a switch and an arrow. Texts are never null ("" = none).
 */
public class SettingItemConf {
    private Bitmap icon;
    private SpannableString spaceSpanTips;
    private String spaceTips = "";
    private int spaceItemHeight;
    private String strSettingName;
    private boolean settingNameCenter;
    private String strInfoTips = "";
    private boolean showSmallIcon;
    private Drawable smallIcon;
    private boolean switchIcon;
    private boolean showMoreIcon;
    private boolean normalSetting;

    public SettingItemConf(String strSettingName) {
        this.strSettingName = strSettingName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    /** Tips with styled parts; they win over getSpaceTips. Null when there are none. */
    public SpannableString getSpaceSpanTips() {
        return spaceSpanTips;
    }

    public String getSpaceTips() {
        return spaceTips;
    }

    public SettingItemConf setSpaceTips(String spaceTips) {
        this.spaceTips = spaceTips;
        return this;
    }

    /** The spacer's height in dp; 0 = as high as its tips (hidden without tips). */
    public int getSpaceItemHeight() {
        return spaceItemHeight;
    }

    public SettingItemConf setSpaceItemHeight(int spaceItemHeight) {
        this.spaceItemHeight = spaceItemHeight;
        return this;
    }

    /** The row's name; "" hides the row, leaving only its spacer. */
    public String getStrSettingName() {
        return strSettingName;
    }

    public boolean isSettingNameCenter() {
        return settingNameCenter;
    }

    public String getStrInfoTips() {
        return strInfoTips;
    }

    public SettingItemConf setStrInfoTips(String strInfoTips) {
        this.strInfoTips = strInfoTips;
        return this;
    }

    public boolean isShowSmallIcon() {
        return showSmallIcon;
    }

    public Drawable getSmallIcon() {
        return smallIcon;
    }

    public boolean isSwitchIcon() {
        return switchIcon;
    }

    public SettingItemConf setSwitchIcon(boolean switchIcon) {
        this.switchIcon = switchIcon;
        return this;
    }

    public boolean isShowMoreIcon() {
        return showMoreIcon;
    }

    public SettingItemConf setShowMoreIcon(boolean showMoreIcon) {
        this.showMoreIcon = showMoreIcon;
        return this;
    }

    /** A row of the settings list whose third row is the lock-screen switch. */
    public boolean isNormalSetting() {
        return normalSetting;
    }

    public SettingItemConf setNormalSetting(boolean normalSetting) {
        this.normalSetting = normalSetting;
        return this;
    }
}
