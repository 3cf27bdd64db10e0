/*
 * Checks which camera the CameraPreviewManager singleton opens, using ShadowCamera's camera list
 * and its record of the last opened id. With a back camera at 0 and a front camera at 1, asking
 * for FRONT opens 1, while the no-argument start and restartPreview after a stop open 0. With only
 * a back camera, FRONT falls back to camera 0.
 */
package com.lorretec.eweixin.commonUI;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewManagerTest {

    @After
    public void tearDown() {
        // The manager is a singleton shared between tests, so it is released and the shadow's
        // camera list cleared, or the next test would start with an open camera and old entries.
        CameraPreviewManager.getInstance().release();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void thePreviewOpensTheFrontCameraAndFallsBackToTheFirstWhenThereIsNone() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        Activity activity = Robolectric.setupActivity(Activity.class);
        SurfaceView surface = new SurfaceView(activity);
        activity.setContentView(surface);

        CameraPreviewManager.getInstance().startPreView(CameraPreviewManager.FRONT, activity, surface, -1, -1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        CameraPreviewManager.getInstance().stopPreview();
        // After stopPreview the no-argument start opens camera 0, not the front camera chosen
        // before.
        CameraPreviewManager.getInstance().startPreView();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        CameraPreviewManager.getInstance().stopPreview();
        CameraPreviewManager.getInstance().restartPreview();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        CameraPreviewManager.getInstance().release();

        // Leaves only a back camera, so the front request below has nothing to match and must fall
        // back.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        CameraPreviewManager.getInstance().startPreView(CameraPreviewManager.FRONT, activity, surface, -1, -1);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * Builds a CameraInfo with only its facing set; its other fields keep their defaults.
     */
    private static Camera.CameraInfo info(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }
}
