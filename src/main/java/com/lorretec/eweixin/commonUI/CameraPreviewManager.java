/*
 * Runs a camera preview on a caller's SurfaceView through one shared instance, and supports pinch
 * zoom on that view. The public startPreView with an Activity and surface binds the surface once
 * (guarded by initFlag), registers this object for surface callbacks and touch events, then opens
 * the front or back camera. It sizes the preview by aspect ratio and applies any saved zoom. The
 * surface callbacks reattach or release the camera as the surface changes, and touch events feed
 * setZoom, which changes the zoom in steps. The state is shared: mCamera, the chosen camera type
 * and the zoom level outlive a single preview, so restartPreview can reopen the same camera, and
 * release() must run before a new surface can be bound.
 */
package com.lorretec.eweixin.commonUI;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;

import java.io.IOException;
import java.util.List;

public class CameraPreviewManager implements SurfaceHolder.Callback,View.OnTouchListener{
	/**
	 * Created eagerly, so all callers share one camera, surface and zoom state.
	 */
	private static CameraPreviewManager instance = new CameraPreviewManager();
	
	public static final int FRONT = 1;
	public static final int BACK = 2;
	private static final String TAG = "CameraPreviewManager";

	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;// 定义系统所用的照相机
	/**
	 * Stays -1 until a preview is first requested. After that it keeps the last requested FRONT or
	 * BACK, even after release(), and restartPreview and the camera switch read it.
	 */
	private int currentCameraType = -1;// 当前打开的摄像头标志：前：1 后：2
	private int mWidth;
	private int mHeight;
	/**
	 * Last zoom index set by pinching. startPreView reapplies it, so reopening the camera keeps
	 * the zoom.
	 */
	private int currCameraZoom = 0;
	/**
	 * Set by initSurfaceView and cleared only by release(). While it is false, startPreView and
	 * restartPreview return without touching the camera.
	 */
	private boolean initFlag = false;
    
    private CameraPreviewManager(){
    	
    }
    
    public static CameraPreviewManager getInstance(){
    	return instance;
    }
    
    /**
     * Runs only once per release(): a second call while initFlag is true keeps the old surface,
     * its callback registration and its target size.
     */
    private void initSurfaceView(Activity activity,SurfaceView surface,int width,int height){
    	if(initFlag){
    		return;
    	}
		mSurfaceView = surface;
		mSurfaceHolder = mSurfaceView.getHolder();// 获得句柄
		mSurfaceHolder.setFixedSize(width, height);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不需要维护的缓冲区
		mSurfaceHolder.addCallback(this);// 注册回调接口
	
		mSurfaceView.setOnTouchListener(this);
		
		Point real = AndroidUtil.getScreenRealSize(activity);
		int wx = real.x;
		int hx = real.y;
		
		// -1 means "use the real screen size". For example, -1 on a 1080x1920 screen gives a
		// target of 1080x1920 for choosing the preview size.
		mWidth = width == -1 ? wx : width;
		mHeight = height == -1?hx : height;

		initFlag = true;
    }
	/**初始化SurfaceView并开启预览*/
	public void startPreView(int opentype,Activity activity,SurfaceView surface,int width,int height) {
		// The surface has to be bound first, because startPreView(int) returns at once while
		// initFlag is false.
		initSurfaceView(activity, surface, width, height);
		startPreView(opentype);
	}
	/**调用者得保证在startPreView(int opentype,Activity activity,SurfaceView surface,int width,int height) 之后再调用此接口*/
	public void startPreView(){
		// Always reopens the back camera, whatever type was used last.
		startPreView(BACK);
	}
	/**
	 * 开启预览
	 * 
	 * @param opentype
	 *            当前打开的摄像头：前-FRONT，后-BACK
	 */
	private void startPreView(int opentype) {
		if(!initFlag){
			return;
		}
		Log.debug(TAG, "startPreView: opentype = " + opentype);
		// Guards against the -1 that surfaceCreated or restartPreview could pass when no type was
		// chosen yet.
		if (opentype == -1) {
			return;
		}

		int nCamera = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		int fCameraId = -1;
		int bCameraId = -1;
		// Records the id of the front and back cameras. If two cameras face the same way, the
		// higher id wins.
		for (int i = 0; i < nCamera; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				fCameraId = i;
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				bCameraId = i;
			}
		}
		// The requested type is stored even when no camera faces that way. In that case mOpenFlag
		// stays 0, so camera id 0 opens instead.
		currentCameraType = opentype;
		int mOpenFlag = 0;
		if (opentype == FRONT && fCameraId != -1) {
			mOpenFlag = fCameraId;
		} else if (opentype == BACK && bCameraId != -1) {
			mOpenFlag = bCameraId;
		}
		// Releases any camera still open, because Camera.open fails on a camera this process
		// already holds.
		stopPreview();
		mCamera = Camera.open(mOpenFlag);// 获取照相机
		if (mCamera != null) {
			try {
				// The rotation is fixed at 90 degrees for portrait display, whatever the device
				// rotation is.
				mCamera.setDisplayOrientation(90); // 设置浏览时的格式，90代表竖屏显示
				mCamera.setPreviewDisplay(mSurfaceHolder); // 把画布交给了摄像头
				
				Camera.Parameters parameters = mCamera.getParameters();
				List<Camera.Size> support = parameters.getSupportedPreviewSizes();
				// The preview size comes from the ratio and short side of mWidth and mHeight (see
				// getOptimalPreviewSize below).
				Camera.Size s = getOptimalPreviewSize(support, mWidth, mHeight);
				Log.debug(TAG, "s.width = " + s.width + "; s.height = " + s.height);
				parameters.setPreviewSize(s.width, s.height);

				// Continuous-video focus is set only when the opened id is the back camera's id,
				// so the front camera keeps its default focus mode.
				if(mOpenFlag == bCameraId) {
					List<String> focusModes = parameters.getSupportedFocusModes();
					//设置连续对焦
					if(focusModes!=null) {
						for (String mode : focusModes) {
							if (mode.contains("continuous-video")) {
								parameters.setFocusMode("continuous-video");
							}
						}
					}
				}
				//设置缩放
				if(parameters.isZoomSupported()) { //查看摄像头是否支持变焦
					// Carries the pinch zoom level over to the newly opened camera.
					parameters.setZoom(currCameraZoom);
				}
				mCamera.setParameters(parameters);
				mCamera.startPreview(); //开始预览
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**调用者得保证在startPreView(int opentype,Activity activity,SurfaceView surface,int width,int height) 之后再调用此接口*/
	public void restartPreview() {
		if(!initFlag){
			return;
		}
		// Registers this object for surface callbacks again, since surfaceDestroyed and the camera
		// switch remove it, then reopens the last camera type.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不需要维护的缓冲区
		startPreView(currentCameraType);
	}
	/**
	 * 关闭camera
	 */
	public void stopPreview() {
		// Releases only the camera. The surface binding and initFlag stay, so startPreView(int) or
		// restartPreview can reopen the camera without binding again.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	/**
	 * 停止并释放surfaceView
	 */
	public void release(){
		// Clearing initFlag allows the next startPreView with a surface to bind a new SurfaceView.
		// currentCameraType and currCameraZoom are kept.
		initFlag = false;
		if (mCamera != null) {
			Log.debug(TAG, "onDestroy : mCamera");
			mCamera.stopPreview(); //停止预览
			mCamera.release(); //释放摄像头
			mCamera = null;
		}
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(this);
			mSurfaceHolder = null;
		}
		if(mSurfaceView != null){
			mSurfaceView = null;
		}
	}
	
	/**
	 * 切换摄像头
	 */
	private void changeCamera() {
		if(mCamera == null) {
			return;
		}
		// The old camera is released here, so the stopPreview inside startPreView(int) finds null
		// and skips it. The type then flips FRONT to BACK or BACK to FRONT.
		mSurfaceHolder.removeCallback(this);
		mCamera.release(); //释放摄像头
		mCamera = null;

		if(currentCameraType==FRONT)
			startPreView(BACK);
		else if(currentCameraType==BACK)
			startPreView(FRONT);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.debug(TAG, "surfaceCreated");
		mSurfaceHolder = holder;
		// Starts the back camera from this callback only if no preview was ever requested.
		// Otherwise the caller's own startPreView call has already opened the camera.
		if(currentCameraType==-1){
			startPreView(BACK);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.debug(TAG, "surfaceChanged");
		// Nothing to rebind when no camera is open, for example after surfaceDestroyed released
		// it.
		if (holder.getSurface() == null || mCamera == null) {
			Log.debug(TAG, "surfaceChanged  null");
			return;
		}
		// stop preview before making changes
		mCamera.stopPreview();

		// start preview with new settings
		try {
			// Rebinds the open camera to the view's current holder and restarts the preview, so a
			// camera opened before the surface was ready is shown once the surface reports its
			// size.
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
		} catch (Exception e) {
			Log.error(TAG, "", e);
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.debug(TAG, "surfaceDestroyed");
		if (mCamera != null) {
			Log.debug(TAG, "surfaceDestroyed: mCamera");
			// Drops the callback and frees the camera when the surface goes away. restartPreview
			// adds the callback again and reopens the camera.
			holder.removeCallback(this);
			mCamera.stopPreview(); //停止预览
			mCamera.release(); //释放摄像头
			mCamera = null;
		}

	}
	
	// 以下为侦测手指捏合缩放逻辑
		private float oldDist; //放大时的两个手指间的距离

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only touches with two or more pointers are handled. Single-finger events are still
			// consumed, because the method returns true.
			if(event.getPointerCount() > 1) {
				//当有两个手指按在屏幕上时，计算两指之间的距离
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_POINTER_DOWN:
						// The second finger going down sets the baseline distance that setZoom
						// compares later moves against.
						oldDist = getFingerSpacing(event);
						break;
					case MotionEvent.ACTION_MOVE:
						float newDist = getFingerSpacing(event); //计算第一个和第二个手指的间距
						//根据前后两次两个手指之间的距离，是否需要缩放
						setZoom(newDist);
						break;
				}
			}
			return true;
		}

		private boolean isRecording = false;
		/** 两个手指之间的间距 */
		private float getFingerSpacing(MotionEvent event) {
			int pointerCount = event.getPointerCount();
			int first = 0;
			int second = 1;
			// While isRecording is true and three or more fingers are down, the distance is
			// measured between pointers 1 and 2 instead of 0 and 1.
			if(isRecording == true && pointerCount > 2) {
				first = 1;
				second = 2;
				Log.debug(TAG, "pointerCount = " + pointerCount);
			}
			float x = event.getX(first) - event.getX(second);
			float y = event.getY(first) - event.getY(second);
			return (float) Math.sqrt(x * x + y * y);
		}
		// 设置缩放
		public void setZoom(float newDist){
			if(mCamera == null) {
				Log.error(TAG, "mCamera == null");
				return;
			}
			Camera.Parameters params = mCamera.getParameters();
			if(!params.isZoomSupported()) {
				Log.error(TAG, "zoom not supported");
				return;
			}
			// The zoom index is kept within 0..slope (maxZoom - 1). The finger travel needed per
			// step is 300/slope pixels. For maxZoom 99: slope 98, threshold about 3.06 px, and
			// step 98/40 = 2.45.
			float maxZoom = params.getMaxZoom();
			float slope = maxZoom - 1;
			float DAMPING = 300/slope;
			// 当可缩放级数超过40时，每次缩放的步长为slope/40
			float zoomGap = 1;
			
			// With 40 or fewer levels the step is 1. With more levels, one step moves slope/40
			// indexes, so a full sweep takes about 40 steps.
			if (slope > 40) {
				zoomGap = slope / 40;
			}
			Log.debug(TAG, "DAMPING = " + DAMPING + " ; zoomGap = " + zoomGap);
			
			//当两次间距相差超过 DAMPING 时，进行缩放
			if(Math.abs(oldDist - newDist) > DAMPING) {
				// Wider spacing than the baseline zooms in, and narrower spacing zooms out.
				boolean zoomIn = true; //zoom in
				if(newDist > oldDist) {
					zoomIn = true; //zoom in
				} else {
					zoomIn = false; //zoom out
				}
				
				float zoom = params.getZoom() + 0*zoomGap;
				// Nothing changes at either end of the range, and oldDist is left as it is.
				if((zoomIn && zoom == slope) || (!zoomIn && zoom == 0)) {
					return;
				}
				
				// Clamped result: zoom 97 in with step 2.45 gives 98 (slope). Zoom 10 in gives
				// 12.45, which is stored as 12 after the int cast below.
				if(zoomIn && zoom < slope) {
					zoom = zoom + zoomGap > slope ? slope : zoom + zoomGap;
				} else if(zoom > 0){
					zoom = zoom - zoomGap < 0 ? 0 : zoom - zoomGap;
				}
				params.setZoom((int)zoom);
				currCameraZoom = (int)zoom;
				mCamera.setParameters(params);
				
				// The baseline moves only when a step is taken. Smaller moves therefore build up
				// against the old distance until they pass the threshold.
				oldDist = newDist;
			}
		}
	    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,
	            int h) {
	        // Ratios are taken as long side over short side, so orientation does not matter. Sizes
	        // within 0.1 of the target ratio are kept, and among them the one whose height is
	        // closest to the shorter target side wins. For a 1080x1920 target, the ratio is 1.78
	        // and targetHeight is 1080, so a 1920x1080 size passes with a height gap of 0.
	        final double ASPECT_TOLERANCE = 0.1;
	        final double MAX_ASPECT = w > h ? (1.0 * w) / h : (1.0 * h) / w;
	        if (sizes == null)
	            return null;
	        double minDiff = Double.MAX_VALUE;

	        int targetHeight = w > h ? h : w;

	        Camera.Size optimalSize = null;
	        double minDiffH = Double.MAX_VALUE;

	        for (Camera.Size size : sizes) {
	            double ratio = size.width > size.height ? (1.0 * size.width)
	                    / size.height : (1.0 * size.height) / size.width;
	            if (Math.abs(ratio - MAX_ASPECT) > ASPECT_TOLERANCE)
	                continue;
	            if (Math.abs(size.height - targetHeight) < minDiffH) {
	                optimalSize = size;
	                minDiffH = Math.abs(size.height - targetHeight);
	            }
	        }
	        // If no size is within 0.1 of the target ratio, the choice falls back to the size
	        // whose height is closest to the shorter target side, whatever its ratio.
	        if (optimalSize == null) {
	            for (Camera.Size size : sizes) {
	                if (Math.abs(size.height - targetHeight) < minDiff) {
	                    optimalSize = size;
	                    minDiff = Math.abs(size.height - targetHeight);
	                }

	            }
	        }

	        Log.debug(TAG, "best size>>(" + optimalSize.width + optimalSize.height + ")");
	        return optimalSize;
	    }
    
}
