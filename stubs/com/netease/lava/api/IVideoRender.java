package com.netease.lava.api;

/**
 * Stand-in for the NetEase NERtc SDK's video render interface (the SDK is not served from Maven
 * Central): a view that a local or remote video stream is drawn into.
 */
public interface IVideoRender {
    enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    void setScalingType(ScalingType scalingType);
}
