package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.netease.lava.api.IVideoRender;

/**
 * Stand-in for the NERtc SDK's video view: a FrameLayout holding the SurfaceView a stream would be
 * drawn into. No media flows; the view keeps the uid bound to it.
 */
public class NERtcVideoView extends FrameLayout implements IVideoRender {
    public SurfaceView mVideoView;
    /** The uid whose stream is bound here (-1: none; 0: the local one). */
    private long boundUid = -1;

    public NERtcVideoView(Context context) {
        this(context, null);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new SurfaceView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setScalingType(ScalingType scalingType) {
        // No frames flow through the stand-in, so there is nothing to scale.
    }

    /** Called by the engine when a stream is bound to this view. */
    public void bound(long uid) {
        boundUid = uid;
    }

    public long getBoundUid() {
        return boundUid;
    }
}
