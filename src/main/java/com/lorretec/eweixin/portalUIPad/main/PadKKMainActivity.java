package com.lorretec.eweixin.portalUIPad.main;

import com.lorretec.eweixin.portalUI.main.KKMainActivity;

/** The pad main screen: the phone main screen's frame serves it until the pad panes come. */
public class PadKKMainActivity extends KKMainActivity {
}
