package com.lorretec.eweixin.portalUI.system;

import com.lorretec.eweixin.portalUIPad.system.PadRestartHintActivity;

/** The restart hint of the phone layout: the pad screen serves both. */
public class RestartHintActivity extends PadRestartHintActivity {
}
