package com.lorretec.eweixin.portalUI.base;

import android.os.Bundle;

import com.lorretec.common.activity.ManagedActivity;

/** Base of the portal screens: their set-up goes in childOnCreate. */
public class EWeixinManagedActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childOnCreate();
    }

    protected void childOnCreate() {
    }
}
