package com.nim.avchat.common.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the NetEase NIM UI kit's head image view (not served from Maven Central): an
 * ImageView that shows a person's head picture.
 */
public class HeadImageView extends ImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
