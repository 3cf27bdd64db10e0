package com.ali.meeting.ui.base;

/**
 * The meeting screens' title-bar base: the portal's title-bar screen (setTitleName, onClickBack,
 * context and hideSoftInputKeyboard come from there).
 */
public class TitleManageActivity extends com.lorretec.eweixin.portalUI.base.TitleManageActivity {
}
