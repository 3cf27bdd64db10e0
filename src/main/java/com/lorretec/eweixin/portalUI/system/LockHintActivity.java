package com.lorretec.eweixin.portalUI.system;

import com.lorretec.eweixin.portalUIPad.system.PadLockHintActivity;

/** The device-locked screen of the phone layout: the pad screen serves both. */
public class LockHintActivity extends PadLockHintActivity {
}
