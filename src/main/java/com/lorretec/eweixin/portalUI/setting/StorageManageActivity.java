package com.lorretec.eweixin.portalUI.setting;

/** The storage screen the general settings open: the storage clean page. */
public class StorageManageActivity extends ClearSpaceActivity {
}
