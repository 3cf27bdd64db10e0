/*
 * Connects web pages to native image and video screens. doMethod reads the method name and params,
 * validates them, and starts an album, camera, gallery viewer, signature pad or image editor
 * through PluginViewExecutor. The answer goes back later from that screen's callback through
 * sendResult or sendError, keyed by callbackID. Picked or captured files go to processImages
 * (decode, optional resize, watermark, re-encode, then file details or Base64) or to processVideo
 * (move, cover frame, size and duration). Page paths become device paths through
 * FilePathParser.createFullPath, and a "KK_BAD_PATH" result ends the call. hasPath, tempStr, time
 * and imageUri live on the instance and are reset after a result, so one such request is expected
 * in flight at a time.
 */
package com.lorretec.easymi.was.plugin.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorretec.common.config.Config;
import com.lorretec.common.crypto.Base64;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.BitmapUtil;
import com.lorretec.common.util.DeviceUtil;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.util.IOUtil;
import com.lorretec.common.util.MediaUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.location.LocationManager;
import com.lorretec.easymi.engine.modal.transfer.TransferPrivateHelper;
import com.lorretec.easymi.was.plugin.FilePathParser;
import com.lorretec.easymi.was.plugin.Plugin;
import com.lorretec.easymi.was.plugin.PluginResult;
import com.lorretec.easymi.was.plugin.PluginViewCallback;
import com.lorretec.easymi.was.plugin.PluginViewExecutor;
import com.lorretec.easymi.was.webruntime.WasWebview;
import com.lorretec.eweixin.portal.permisson.PermissionResultCallBack;
import com.lorretec.eweixin.portal.permisson.PermissonCheckModule;
import com.lorretec.eweixin.portalUI.chat.ShowAlbumActivity;
import com.lorretec.eweixin.portalUI.chat.util.BigPicScanActivity;
import com.lorretec.eweixin.portalUI.utils.brush.SignatureActivity;
import com.lorretec.eweixin.portalUI.utils.brush.SignatureErEnActivity;
import com.lorretec.eweixin.portalUI.utils.imagewithtext.EditImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ImagePlugin extends Plugin {
    private static final String TAG = "Plugin";
    /**
     * Content or file URI given to the system capture app as EXTRA_OUTPUT in the sysCamera branch;
     * each sysCamera call replaces it.
     */
    private Uri imageUri;
    /**
     * Supplies the random digits in generated file names: 0 to 99 in save2album and 0 to 999 in
     * getRadomPath.
     */
    private Random random = new Random();
    /**
     * True when processImage or processCameraImage wrote to the caller's savePath rather than a
     * generated name. processImage reads it to choose what goes into imageURI, and both methods
     * set it back to false after sending a result.
     */
    private boolean hasPath = false;
    private String tempStr = "";
    /**
     * Reported as imageTime by processImage and processCameraImage; processImage empties it right
     * after reading it.
     */
    private String time = "";

    /**
     * Sets the name field inherited from Plugin to "image".
     */
    public ImagePlugin() {
        this.name = "image";
    }

    /**
     * Entry point for every call from the page, and it returns at once in every branch. Errors
     * found up front go out through sendError; otherwise an activity is started and its callback
     * sends the final answer. Those callbacks capture params, callbackID and webview, so these
     * stay in use after doMethod returns. A method name that matches none of the branches gets no
     * reply.
     */
    @Override
    public void doMethod(String contextId, String method, Map<String, String> params, final String callbackID, final WasWebview webview) {
        Log.debug("Plugin", "ImagePlugin.doMethod(" + method + ")");
        final Context context = webview.getWasEngine().getActivityContext();
        String  sourceTypeStr;
        // getPicture takes its source from sourceType: "album", "camera" (EasyMICameraActivity) or
        // "sysCamera" (the system capture app). Any other value ends with -90. sourceType must be
        // present, because equals is called on it directly.
        if ("getPicture".equals(method)) {
            sourceTypeStr = params.get("sourceType");
            Log.debug("Plugin", "the sourceType is " + sourceTypeStr);

            if (sourceTypeStr.equals("album")) {
                String countStr = params.get("count");
                // count defaults to 1, and values of 1 or less become 1. Text that is not a number
                // also leaves 1, because valueOf throws before the assignment: "5" gives 5, "0"
                // gives 1 and "abc" gives 1.
                int iCount = 1;
                if (!TextUtils.isEmpty(countStr)) {
                    try {
                        iCount = Integer.valueOf(countStr);
                        if (iCount <= 1) {
                            iCount = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.debug("Plugin", "iCount = " + iCount);

                // 原图
                String showSRCStr = params.get("chooseOrignPic");
                String showSRC = params.get("");
                boolean showSRCBoo = false;
                // Only the exact text "true" turns on the original-picture option, so "TRUE" or
                // "1" leave it off. The same rule applies to showVideo and crop below.
                if (!TextUtils.isEmpty(showSRCStr) && "true".equals(showSRCStr)) {
                    showSRCBoo = true;

                }
                Log.error("Plugin", "showSRC >> " + showSRCStr + " -- " + showSRCBoo + "args.get(\"showVideo\")：" + params.get("showVideo"));
                boolean pickVideo = false;
                if (!TextUtils.isEmpty(params.get("showVideo")) && "true".equals(params.get("showVideo"))) {
                    pickVideo = true;
                }

                String videoMaxDuration = params.get("videoMaxDuration");
                String videoMaxSize = params.get("videoMaxSize");

                // The album receives the count limit, the camera entry, editing and the
                // original-picture option as extras. The video limits are added further down, and
                // only when showVideo is "true"; they are passed on as the raw text from params.
                final Intent intent = new Intent(context, ShowAlbumActivity.class);
                intent.putExtra("max_count", iCount);
                intent.putExtra("showCamera", true);
                intent.putExtra("formPlugSelectPic", true);
                intent.putExtra("showSRC", showSRCBoo);
                intent.putExtra("showEdit", true);

                final String destinationType = params.get("destinationType");
                // count above one together with destinationType "data" is refused with -90 before
                // the album opens. In that case destinationType must be present, because equals is
                // called on it.
                if (iCount > 1) {
                    if (destinationType.equals("data")) {

                        Log.debug("Plugin", "拍摄多张没有Base64的数据字符串");
                        sendError(callbackID, -90, "多图data类型错误", webview);
                        return;
                    }

                }

                String crop = params.get("crop");
                boolean bCrop = false;
                if (!TextUtils.isEmpty(crop) && "true".equals(crop)) {
                    bCrop = true;
                }
                // A crop is requested only for a single pick: with count 3 and crop "true", no
                // crop extra is set.
                if (iCount == 1 && bCrop) {
                    intent.putExtra("crop", true);
                }

                intent.putExtra("showVideo", pickVideo);
                if (pickVideo) {
                    intent.putExtra("videoMaxDuration", videoMaxDuration);
                    intent.putExtra("videoMaxSize", videoMaxSize);
                }

                final Context act = context;
                // The album's answer arrives as the "kk.send_multi_pics" broadcast, not as an
                // activity result. A null intent, or a missing or empty path list, is treated as a
                // cancel and answered with -1.
                PluginViewExecutor.getInstance().startPluginViewWaitingForBroadCast("kk.send_multi_pics", intent,
                        new PluginViewCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (data == null) {
                                    sendError(callbackID, -1, "user canceled.", webview);
                                    Log.debug("Plugin", "user canceled");
                                    return;
                                }

                                ArrayList<String> imagePaths = data
                                        .getStringArrayListExtra("kk.send_multi_pics_list");


                                //原图
                                boolean fromSrcBtn = data.getBooleanExtra("kk.send_multi_pics_src", false);
                                String showPicType = data.getStringExtra("kk.send_album_select_mimeType");
                                if (imagePaths == null || imagePaths.size() == 0) {
                                    sendError(callbackID, -1, "user canceled.", webview);
                                    Log.debug("Plugin", "user canceled");
                                    return;
                                }

                                if ("video/*".equals(showPicType)) {
                                    Log.debug("Plugin", "选视频成功");
                                    processVideo(act, contextId, params, callbackID, webview, imagePaths);
                                } else {
                                    processImages(act, contextId, params, callbackID, webview, imagePaths, fromSrcBtn);
                                }

                            }
                        });
            } else if (sourceTypeStr.equals("camera")) {
                // The in-app camera branch asks for CAMERA permission first. A denial answers
                // -10000, and every check and the launch happen inside the permission callback.
                Log.debug("Plugin", "sourceType.equals camera");
                final Context act = context;
                PermissonCheckModule.getInstance().checkPermission(Manifest.permission.CAMERA, new PermissionResultCallBack() {
                    @Override
                    public void onResult(boolean state) {
                        if(state){
                            Intent intent = new Intent();
                            intent.setClass(act, EasyMICameraActivity.class);
                            Log.error("savePAth", params.get("savePath") + "");
                            String encodingType = params.get("encodingType");

                            // Only "jpeg" and "png" pass this check. A missing encodingType also
                            // fails here, because "jpeg".equals(null) is false.
                            if (!("jpeg".equals(encodingType) || "png".equals(encodingType))) {
                                Log.error("Plugin", "param encodingType is illeage , only jpeg or png is support now ..");
                                sendError(callbackID, -90, "param encodingType is illeage , only jpeg or png is support now ..", webview);
                                return;
                            }
                            String picWidth = params.get("targetWidth");
                            String picHeight = params.get("targetHeight");
                            String quality = params.get("quality");
                            // quality is required for the camera here, even though processImages
                            // would otherwise fall back to 100.
                            if (encodingType == null || quality == null) {
                                Log.debug("Plugin", "params invalid !");
                                sendError(callbackID, -90, "params invalid !", webview);
                                return;
                            }
                            String countStr = params.get("count");
                            int iCount = 1;
                            if (!TextUtils.isEmpty(countStr)) {
                                try {
                                    iCount = Integer.valueOf(countStr);
                                    if (iCount <= 1) {
                                        iCount = 1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.debug("Plugin", "iCount = " + iCount);

                            String destinationType = params.get("destinationType");
                            // As in the album branch, count above one with destinationType "data"
                            // is refused with -90. destinationType must be present here.
                            if (destinationType.equals("data")) {
                                if (iCount > 1) {
                                    Log.debug("Plugin", "拍摄多张没有Base64的数据字符串");
                                    sendError(callbackID, -90, "多图data类型错误", webview);
                                    return;
                                }
                            }
                            String crop = params.get("crop");
                            boolean bCrop = false;
                            if (!TextUtils.isEmpty(crop) && "true".equals(crop)) {
                                bCrop = true;
                            }
                            if (iCount == 1 && bCrop) {
                                intent.putExtra("crop", true);
                            }

                            Log.debug("Plugin", "h =" + picHeight + "  w =" + picWidth);
                            // Empty or missing sizes become 720 by 1280 before they are passed to
                            // the camera. These are the same defaults processImages uses when it
                            // reads params again.
                            picWidth = (!TextUtils.isEmpty(picWidth)) ? picWidth : "720";
                            picHeight = (!TextUtils.isEmpty(picHeight)) ? picHeight : "1280";
                            intent.putExtra("picWidth", picWidth);
                            intent.putExtra("picHeight", picHeight);

                            intent.putExtra("encodingType", encodingType);
                            intent.putExtra("quality", quality);
                            intent.putExtra("size", iCount);
                            PluginViewExecutor.getInstance().startPluginView(
                                    1, intent,
                                    new PluginViewCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            // 自定义相机以 0 返回拍摄结果，-1 为取消
                                            if (resultCode == EasyMICameraActivity.RESULT_TAKEN) {
                                                // On a taken result the shot paths arrive under
                                                // "data_path". A null intent or an empty list is an
                                                // error.
                                                if (data == null) {
                                                    Log.debug("Plugin", "没有数据返回data == null");
                                                    sendError(callbackID, -1, "no data returned.", webview);
                                                    return;
                                                }
                                                //DATA_PATH
                                                ArrayList<String> imagePaths = data
                                                        .getStringArrayListExtra("data_path");
                                                Log.error("Plugin", imagePaths + "");
                                                Log.error("Plugin", data + "");
                                                Log.debug("Plugin", "camera_return >> " + (imagePaths == null ? 0 : imagePaths.size()) + " path" + imagePaths);
                                                Log.error("Plugin", "camera_return >> " + (imagePaths == null ? 0 : imagePaths.size()) + " path" + imagePaths);

                                                if (imagePaths == null || imagePaths.size() == 0) {
                                                    sendError(callbackID, -1, "no path returned.", webview);
                                                    return;
                                                }
                                                // fromSrcBtn is false and sourceType is "camera", so
                                                // processImages resizes every shot to the target
                                                // box, turned to match that shot's orientation, and
                                                // draws the watermark.
                                                processImages(act, contextId, params, callbackID, webview, imagePaths, false);
                                            } else if (resultCode == EasyMICameraActivity.RESULT_CANCEL) {
                                                sendError(callbackID, -1, "user cancel..", webview);
                                            } else {
                                                sendError(callbackID, -1,
                                                        "get pic from camera is failed",
                                                        webview);
                                            }
                                        }
                                    });
                        }else{
                            sendError(callbackID, -10000, "No Permission", webview);
                        }
                    }
                });
            } else if (sourceTypeStr.equals("sysCamera")) {
                // sysCamera uses the device's own capture app. The target file under "kktemp/" in
                // the sdcard root, named by the current milliseconds, is fixed before launch and
                // the app writes straight into it. The callback therefore only needs that path and
                // never reads the returned intent.
                Log.debug("Plugin", "sourceType.equals camera");
                final Context act = context;
                PermissonCheckModule.getInstance().checkPermission(Manifest.permission.CAMERA, new PermissionResultCallBack() {
                    @Override
                    public void onResult(boolean state) {
                        if(state){
                            String temPath = AndroidUtil.getSdcardRootPath() + "kktemp/" + System.currentTimeMillis() + ".jpg";
                            // The folders must exist before the capture app can create the file.
                            FileUtil.checkAndCreateDirs(temPath);
                            final File imageFile = new File(temPath);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageUri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileProvider", new File(imageFile.getAbsolutePath()));
                            } else {
                                imageUri = Uri.fromFile(imageFile);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定图片输出地址
                            // The process is kept alive while the external app is in front. The
                            // callback releases this as its first step, whatever the result code.
                            webview.getWasEngine().tryKeepAppProcessAlive();
                            PluginViewExecutor.getInstance().startPluginView(
                                    1, intent, true,
                                    new PluginViewCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            webview.getWasEngine().cancelAppProcessAlive();
                                            if (resultCode == Activity.RESULT_OK) {
                                                // The list holds only the path chosen before launch.
                                                // processImages treats it as sourceType "sysCamera":
                                                // it uses the non-camera scaling rules, skips GPS
                                                // EXIF, and still draws the watermark.
                                                ArrayList<String> imagePaths = new ArrayList<String>();
                                                imagePaths.add(temPath);
                                                Log.debug("Plugin", "camera_return >> " + imagePaths.size() + " path" + imagePaths.toString());
                                                if (imagePaths.size() == 0) {
                                                    sendError(callbackID, -1, "no path returned.", webview);
                                                    return;
                                                }
                                                processImages(act, contextId, params, callbackID, webview, imagePaths, false);
                                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                                sendError(callbackID, -1, "user cancel..", webview);
                                            } else {
                                                sendError(callbackID, -1,
                                                        "get pic from camera is failed",
                                                        webview);
                                            }
                                        }
                                    });
                        }else{
                            sendError(callbackID, -10000, "No Permission", webview);
                        }
                    }
                });
            } else {
                sendError(callbackID, -90, "param sourceType is illeage , only <" + "camera" + "> or <" + "album" + "> be support now", webview);
            }
        } else if ("getMultiCameraPics".equals(method)) {
            // getMultiCameraPics takes a burst with the in-app camera. The number of shots equals
            // the number of comma-separated entries in savePath, so "a.jpg,b.jpg,c.jpg" asks for
            // 3.
            final Context act = context;
            PermissonCheckModule.getInstance().checkPermission(Manifest.permission.CAMERA, new PermissionResultCallBack() {
                @Override
                public void onResult(boolean state) {
                    if(state){
                        Intent intent = new Intent();
                        intent.setClass(act, EasyMICameraActivity.class);
                        final String savePath = params.get("savePath");
                        String lt = params.get("limitTime");
                        // limitTime is -1 when absent. Otherwise it must be an integer, because
                        // parseInt is called without a guard.
                        final int limitTime = lt == null ? -1 : Integer.parseInt(lt);

                        final String encodingType = params.get("encodingType");

                        if (!("jpeg".equals(encodingType) || "png".equals(encodingType))) {
                            Log.error("Plugin", "param encodingType is illeage , only jpeg or png is support now ..");
                            sendError(callbackID, -90, "param encodingType is illeage , only jpeg or png is support now ..", webview);
                            return;
                        }

                        final String targetWidth = params.get("targetWidth");
                        final String targetHeight = params.get("targetHeight");
                        final String quality = params.get("quality");
                        // Unlike getPicture, this branch requires savePath, targetWidth,
                        // targetHeight and quality, and has no defaults for them.
                        if (savePath == null || targetWidth == null || targetHeight == null || encodingType == null || quality == null) {
                            sendError(callbackID, -90, "params invalid !", webview);
                            return;
                        }
                        final String[] paths = savePath.split(",");
                        intent.putExtra("picWidth", targetWidth);
                        intent.putExtra("picHeight", targetHeight);
                        intent.putExtra("encodingType", encodingType);
                        intent.putExtra("quality", quality);
                        intent.putExtra("size", paths.length);
                        intent.putExtra("limitTime", limitTime);
                        PluginViewExecutor.getInstance().startPluginView(
                                1, intent,
                                new PluginViewCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        // 自定义相机以 0 返回拍摄结果，-1 为取消
                                        if (resultCode == EasyMICameraActivity.RESULT_TAKEN) {
                                            if (data == null) {
                                                sendError(callbackID, -1, "no data returned.", webview);
                                                return;
                                            }
                                            //DATA_PATH
                                            ArrayList<String> imagePaths = data
                                                    .getStringArrayListExtra("data_path");
                                            Log.debug("Plugin", "camera_return >> " + (imagePaths == null ? 0 : imagePaths.size()));

                                            if (imagePaths == null || imagePaths.size() == 0) {
                                                sendError(callbackID, -1, "no path returned.", webview);
                                                return;
                                            }
                                            // processImages pairs each shot with the savePath
                                            // entry at the same index, so the second shot goes to
                                            // the second path. The camera-only resize, watermark
                                            // and EXIF steps depend on the sourceType the page
                                            // sent, because no sourceType is set in this branch.
                                            processImages(act, contextId, params, callbackID, webview, imagePaths, false);
                                        } else if (resultCode == EasyMICameraActivity.RESULT_CANCEL) {
                                            sendError(callbackID, -1, "user cancel..", webview);
                                        } else {
                                            sendError(callbackID, -1,
                                                    "get pic from camera is failed",
                                                    webview);
                                        }
                                    }
                                });
                    }else{
                        sendError(callbackID, -10000, "No Permission", webview);
                    }
                }
            });
        } else if("save2album".equals(method)) {
            String sFileTemp = params.get("filepath");
            String uri = params.get("fileURI");
            Log.error("Plugin", "sFileTemp:" + sFileTemp + " uri:" + uri);
            if(sFileTemp == null && uri == null) {
                sendError(callbackID, 1, "参数错误:没有传入参数", webview);
                return;
            }
            if(sFileTemp != null &&uri != null) {
                sendError(callbackID, 1, "参数错误:传入参数过多", webview);
                return;
            }
            String savePath = "";
            String dirPath = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
            if(sFileTemp != null) {
                savePath = FilePathParser.createFullPath(contextId, sFileTemp);
                if (savePath.equals("KK_BAD_PATH")) {
                    sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
                    return;
                }
            } else if(uri != null) {
                // Downloaded and decoded data both go to one fixed file, jsTemp.jpg under
                // Constants.ROOTDIR, which each call overwrites. Its name also gives the album
                // copy a ".jpg" extension.
                savePath = Constants.ROOTDIR + File.separator + "jsTemp.jpg";
                if (uri.toLowerCase().startsWith("http://") || uri.toLowerCase().startsWith("https://")) {
                    // downloadWebRes reports success as 0; any other value is answered as a
                    // download failure.
                    int result = TransferPrivateHelper.downloadWebRes(uri, savePath);
                    if (result != 0) {
                        sendError(callbackID, 1, "图片下载失败", webview);
                        return;
                    }
                } else {
                    if(uri.startsWith("base64://")){
                        uri = uri.split("base64://")[1].replace("[", "").replace("]", "");
                        if(uri.contains(",")) {
                            uri = uri.split(",")[1];
                        }
                    }
                    try {
                        byte[] data = Base64.decode(uri, 0);
                        FileUtil.saveFileContent(savePath, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendError(callbackID, 1, "图片解码失败", webview);
                        return;
                    }
                }
            } else {
                sendError(callbackID, 1, "参数错误:没有传入参数", webview);
                return;
            }
            // The source must exist and be a regular file, whether it was given directly or
            // produced above.
            File sFile = new File(savePath);
            if(!sFile.exists() || !sFile.isFile()) {
                sendError(callbackID, 1, "文件不存在,读取图片文件失败", webview);
                return;
            }
            // The album name is the milliseconds, then a random 0 to 99, then the source's
            // extension, or ".jpg" when there is none. At 1234 ms with random 7, "photo.png"
            // becomes "12347.png".
            String startTime = System.currentTimeMillis() + "";
            int idNum = random.nextInt(100);
            int dotIndex = sFile.getName().lastIndexOf(".");
            String imageSrc = dotIndex >= 0 ? sFile.getName().substring(dotIndex) : ".jpg";
            String imgName = startTime + idNum + imageSrc;

            Context mContext = webview.getWebview().getContext();
            // External storage must be mounted; otherwise the answer is code 9.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sendError(callbackID, 9, "没有sdcard", webview);
                return;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 复制图片到相册目录并通知媒体库
            try {
                // The target file is created empty first, then copyFile fills it from the source.
                File sTempFile = new File(dirPath + imgName);
                if (!sTempFile.exists())
                    sTempFile.createNewFile();
                FileUtil.copyFile(savePath, dirPath + imgName);
                Log.error("Plugin", "ImgeName:" + imgName);
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
                scannerIntent.setData(contentUri);
                mContext.sendBroadcast(scannerIntent);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, sTempFile.toString());// 文件绝对路径
                values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
                // 扩展名去掉开头的点
                String imageExt = imageSrc.substring(1);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (imageExt.equalsIgnoreCase("jpg") ? "jpeg" : imageExt));
                mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Success carries no data. Any exception during the copy or the registration gives
                // code 9 with the exception.
                sendResult(callbackID, null, webview);
            } catch (Exception e) {
                Log.error("Plugin", "", e);
                sendError(callbackID, 9, e, webview);
            }
        } else if("gallery".equals(method)){
            // gallery opens a full-screen viewer on a comma-separated list of page paths or
            // http(s) URLs. A missing list answers -9.
            String paths = params.get("paths");
            if(paths == null){
                sendError(callbackID, -9, "未指定路径参数", webview);
                return;
            }
            String[] pathsAry = paths.split(",");
            if(pathsAry == null || pathsAry.length ==0){
                sendError(callbackID, -9, "未指定路径参数", webview);
                return;
            }

            // operation "1" turns on the viewer's pic_oper flag; any other value, or none, leaves
            // it off.
            boolean showWhritTab = params.containsKey("operation")&&params.get("operation").equals("1");

            // startIndex counts from 1 on the page and from 0 in the viewer. A missing,
            // non-numeric or out-of-range value falls back to the first picture. With 3 paths, "3"
            // gives 2; "0" gives -1 and so 0; "5" gives 4 and so 0; "x" gives -1 and so 0.
            int currentIndex = 0;
            String sIndexStr = params.get("startIndex");
            if(sIndexStr!= null){
                try{
                    currentIndex = Integer.parseInt(sIndexStr);
                }catch(Exception e){
                    Log.debug("Plugin", "", e);
                }
            }
            currentIndex -= 1;
            if(currentIndex < 0 || currentIndex > pathsAry.length -1 ){
                currentIndex = 0;//错误的参数
            }

            ArrayList<String> picPathList = new ArrayList<String>();
            Bundle httpResponsesCookies = new Bundle();
            // Every entry is converted to a full path, and one bad entry aborts the whole call
            // with 990. For http and https entries, the WebView cookies for that URL are collected
            // under the original entry and passed to the viewer as httpResCookies.
            for(String path : pathsAry){
                String fullPath = FilePathParser.createFullPath(contextId, path);
                if (fullPath.equals("KK_BAD_PATH")) {
                    sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
                    return;
                }
                picPathList.add(fullPath);
                if(path.startsWith("http://")||path.startsWith("https://")){
                    String cookie =CookieManager.getInstance().getCookie(path);
                    httpResponsesCookies.putString(path,cookie);
                }
            }

            Intent intent = new Intent();
            intent.setClass(context, BigPicScanActivity.class);
            intent.putStringArrayListExtra("picPaths", picPathList);
            intent.putExtra("httpResCookies",httpResponsesCookies);
            intent.putExtra("index", currentIndex);
            intent.putExtra("userID",String.valueOf(webview.getContext().getUserID()));
            intent.putExtra("pic_oper",showWhritTab);
            // The viewer is started without a callback, so this branch sends nothing back on
            // callbackID.
            PluginViewExecutor.getInstance().startPluginView(999,intent,null);
        } else if ("getSignImage".equals(method)) {
            // getSignImage opens a drawing pad and answers with the saved signature picture.
            String penSize = params.get("penSize");
            String penColor = params.get("penColor");
            String rawFilePath = params.get("rawFilePath");
            Log.error("ADC", "penSizeStr:" + penSize + " penColorStr:" + penColor + " EBEN data path:" + rawFilePath);
            // If either penSize or penColor is missing, both revert to the defaults, so penSize
            // "5" alone still gives size 2. A given penSize must be an integer, because parseInt
            // has no guard.
            if (penSize == null || penColor == null) {
                penSize = "2";
                penColor = "black";
            }

            final int finalL = Integer.parseInt(penSize);
            Intent intent;
            // On devices whose model starts with, or whose brand equals, the strings checked here,
            // a different signature screen is used. That screen can also receive an existing raw
            // file as a full device path.
            if ((Build.MODEL.startsWith("EBEN") || "ErenEben".equals(android.os.Build.BRAND))) {
                intent = new Intent(context, SignatureErEnActivity.class);
                if (rawFilePath != null) {
                    intent.putExtra("raw_file", FilePathParser.createFullPath(contextId, rawFilePath));
                }
            } else {
                intent = new Intent(context, SignatureActivity.class);
            }

            intent.putExtra("pen_size", finalL);
            intent.putExtra("pen_color", penColor);
            // The answer arrives as the "kk.signature" broadcast. A null intent or an empty "path"
            // is answered as a cancel (-1). picPath is the page form of the saved file and picUri
            // is a proxied file URL.
            PluginViewExecutor.getInstance().startPluginViewWaitingForBroadCast("kk.signature", intent,
                    new PluginViewCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (data == null) {
                                sendError(callbackID, -1, "user cancel", webview);
                                Log.debug("Plugin", "user canceled");
                                return;
                            }
                            String filePath = data.getStringExtra("path");
                            String rawPath = data.getStringExtra("rawPath");
                            if (!TextUtils.isEmpty(filePath)) {
                                PluginResult res = new PluginResult();

                                String compatePath = FilePathParser.convertOSPath2EasyMIPath(contextId, filePath);
                                res.addParam("picPath", compatePath);
                                res.addParam("picUri", webview.generateProxyUrl("file://" + filePath));
                                if (rawPath != null) {
                                    String compatePathRaw = "sdcard://Pictures/" + rawPath.substring(rawPath.lastIndexOf("/") + 1);
                                    res.addParam("rawFilePath", compatePathRaw);
                                }
                                sendResult(callbackID, res, webview);
                            } else {
                                sendError(callbackID, -1, "user cancel", webview);
                            }
                        }
                    });
        } else if ("editImage".equals(method)) {
            // editImage requires sourcePath. An empty or missing targetPath means the edited
            // picture overwrites the source.
            String sourPath = params.get("sourcePath");
            String targetPath = params.get("targetPath");
            if(sourPath == null || "".equals(sourPath)) {
                sendError(callbackID, -90, "参数错误", webview);
                return;
            }
            if(targetPath == null  || "".equals(targetPath))
                targetPath = sourPath;
            // The page-form target is kept so the answer reports the path the page used, not the
            // device path.
            final String targetPath2 = targetPath;
            sourPath = FilePathParser.createFullPath(contextId, sourPath);
            targetPath = FilePathParser.createFullPath(contextId, targetPath);
            // Both paths are checked after conversion, and either one being bad answers 990.
            if (sourPath.equals("KK_BAD_PATH") || targetPath.equals("KK_BAD_PATH")) {
                sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
                return;
            }
            final Intent intent = new Intent(context, EditImageActivity.class);
            intent.putExtra("sourPath", sourPath);
            intent.putExtra("targetPath", targetPath);
            PluginViewExecutor.getInstance().startPluginView(12, intent,new PluginViewCallback() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only request code 12 is handled. RESULT_OK answers picPath in page form and
                    // picUri built from "save_file_path". RESULT_CANCELED answers -2 when the
                    // editor set isError, and -1 otherwise, including when no intent came back.
                    // Other result codes send nothing.
                    if(requestCode == 12){
                        if(resultCode == Activity.RESULT_OK){// 保存成功
                            String resultRet=data.getStringExtra("save_file_path");
                            PluginResult result = new PluginResult();
                            result.addParam("picPath", targetPath2);//结果path
                            result.addParam("picUri", webview.generateProxyUrl("file://" + resultRet));//设备path
                            sendResult(callbackID, result, webview);
                        }
                        if(resultCode == Activity.RESULT_CANCELED){
                            if(data == null){
                                sendError(callbackID, -1, "user cancel", webview);
                            }else{
                                boolean isError = data.getBooleanExtra("isError", false);
                                if(isError){
                                    sendError(callbackID, -2, "open soure file error", webview);
                                }else{
                                    sendError(callbackID, -1, "user cancel", webview);
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * decodeFile loads a down-sampled bitmap in two passes: the first reads only the size, the
     * second decodes with a power-of-two inSampleSize. A new stream is opened for the second pass
     * because the first one has already been read through. Any error is logged and null is
     * returned.
     */
    public Bitmap decodeFile(File f) {
        FileInputStream in = null;
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            IOUtil.closeInputStream(in);

            int scale = 1;
            // The scale doubles while halving once more would still leave both sides at 100 pixels
            // or more. For 1000 x 800: 500 x 400 passes, so 2; 250 x 200, so 4; 125 x 100, so 8;
            // then 62 stops it. inSampleSize 8 yields about 125 x 100.
            while (o.outWidth / scale / 2 >= 100 && o.outHeight / scale / 2 >= 100) {
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            return BitmapFactory.decodeStream(in, null, o2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("Plugin", "", e);
        } finally {
            IOUtil.closeInputStream(in);
        }
        return null;
    }

    /**
     * processCameraMultiImage copies files already on disk, listed comma-separated in data, to the
     * comma-separated page paths in savePath, matched by index. savePath needs at least as many
     * entries as data. The answer is three comma-separated lists: imageURI (page paths),
     * imageFileOSPath (proxied URLs) and imageTime (modification times as yyyyMMddHHmmss).
     */
    private void processCameraMultiImage(String contextId, Map<String, String> params, String callbackID, WasWebview webview, String data) {
        Log.info("Plugin", "processCameraMultiImage()");
        String encodingType = params.get("encodingType");
        String savePath = params.get("savePath");
        boolean exifFlag = false;//参数默认是false
        if (params.get("exifFlag") != null) {
            exifFlag = Boolean.parseBoolean(params.get("exifFlag"));
        }

        String[] paths = savePath.split(",");
        String[] pathd = data.split(",");
        String tempSaveDataStr = "";
        String tempSaveFileStr = "";
        String tempSaveTimeStr = "";
        for (int i = 0; i < pathd.length; i++) {
            String path = FilePathParser.createFullPath(contextId, paths[i]);
            if (path.equals("KK_BAD_PATH")) {
                sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
                return;
            }
            File sFile = new File(pathd[i]);
            File tFile = null;
            // The parent folders are the text before the last "/" of the full path.
            FilePathParser.createDirs(path.substring(0, path.lastIndexOf("/")));
            tFile = new File(path);
            //buffer
            FileInputStream input = null;
            FileOutputStream output = null;
            try {
                input = new FileInputStream(sFile);
                output = new FileOutputStream(tFile);
                // Plain 8 KB buffered copy. The streams are closed on the success path and in the
                // catch.
                byte[] buf = new byte[8192];
                int len = 0;
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                output.flush();

                IOUtil.closeInputStream(input);
                IOUtil.closeOutputStream(output);
            } catch (Exception e) {
                // A failed copy adds "error_file" placeholders to the path and URL lists and skips
                // the EXIF and time steps for that entry.
                tempSaveFileStr += "," + "error_file";
                tempSaveDataStr += "," + "file://error_file";
                e.printStackTrace();
                IOUtil.closeInputStream(input);
                IOUtil.closeOutputStream(output);
                continue;
            }

            // GPS EXIF is written only for JPEG, with exifFlag "true" and sourceType "camera".
            // With "locationSupport" off, a listener is registered and the EXIF is written
            // whenever an accepted fix arrives, which can be after the answer has gone out. With
            // it on, getLocationAtOnce is read right away as longitude then latitude.
            if (encodingType.equals("jpeg") && exifFlag && params.get("sourceType").equals("camera")) {
                //记录拍照位置信息
                if (!Config.getInstance().getMoudle("Engine")
                        .getBooleanItem("locationSupport", false)) {
                    final String Fpath = path;
                    LocationManager.getInstance().getLocation(new BDLocationListener() {

                        @Override
                        public void onReceiveLocation(BDLocation arg0) {
                            Log.info("Plugin", "rececive BDlocation info..");
                            int locationstatecode = arg0.getLocType();
                            Log.info("Plugin", "locType:" + locationstatecode);
                            if (locationstatecode == 61 || locationstatecode == 65 || locationstatecode == 161) { //61 ： GPS定位结果，GPS定位成功  161： 网络定位结果

                                double longitude = arg0.getLongitude();
                                double latitude = arg0.getLatitude();
                                try {
                                    updateJpegFileExif(longitude, latitude, Fpath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The listener removes itself after its first callback, whether or not
                            // EXIF was written.
                            LocationManager.getInstance().stopLocatonClient(this);

                        }

                        public void onConnectHotSpotMessage(String arg0, int arg1) {
                        }
                    });


                } else {
                    //立即获取当前位置
                    Double[] locationAtOnce = LocationManager.getInstance().getLocationAtOnce();
                    try {
                        updateJpegFileExif(locationAtOnce[0], locationAtOnce[1], path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            tempSaveFileStr += "," + paths[i];
            tempSaveDataStr += "," + webview.generateProxyUrl("file://" + path);
            long modifyTime = FileUtil.getFileLastModifyTime(path);
            // Times are the file's modification time formatted as yyyyMMddHHmmss, four-digit year
            // through seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            tempSaveTimeStr += "," + sdf.format(modifyTime);
        }

        try {
            // substring(1) drops the leading comma each list was built with. On an empty list it
            // throws, and the Throwable catch answers -1.
            String imageDataStr = tempSaveDataStr.substring(1);
            String imageFileStr = tempSaveFileStr.substring(1);
            String imageTimeStr = tempSaveTimeStr.substring(1);
            PluginResult result = new PluginResult();
            result.addParam("imageURI", imageFileStr);
            result.addParam("imageFileOSPath", imageDataStr);
            result.addParam("imageTime", imageTimeStr);
            sendResult(callbackID, result, webview);
            tempStr = "";
            hasPath = false;
        } catch (NumberFormatException e) {
            Log.error("Plugin", "param  is illeage , only int will be supported");
            e.printStackTrace();
            sendError(callbackID, -90, "param  is illeage , only int will be supported", webview);
        } catch (Throwable e) {
            Log.error("Plugin", "other exception");
            e.printStackTrace();
            sendError(callbackID, -1, e, webview);
        }
    }

    private void processCameraImage(String contextId, Map<String, String> params, String callbackID, WasWebview webview, byte[] data) {
        Log.info("Plugin", "processCameraImage()");
        String encodingType = params.get("encodingType");
        String savePath = params.get("savePath");
        boolean exifFlag = false;//参数默认是false
        if (params.get("exifFlag") != null) {
            exifFlag = Boolean.parseBoolean(params.get("exifFlag"));
        }
        PluginResult result = new PluginResult();
        String suffix;
        if (encodingType.equals("jpeg")) {
            suffix = ".jpeg";
        } else if (encodingType.equals("png")) {
            suffix = ".png";
        } else {
            Log.error("Plugin", "param encodingType is illeage , only jpeg or png is support now ..");
            sendError(callbackID, -90, "param encodingType is illeage , only jpeg or png is support now ..", webview);
            return;
        }
        String path;

        // hasPath records which naming case applied; it is set back to false after the answer is
        // sent.
        if (savePath == null) {
            hasPath = false;
            path = FilePathParser.createFullPath(contextId, "sdcard://easymi/" + getRadomPath(contextId, suffix));
        } else {
            hasPath = true;
            path = FilePathParser.createFullPath(contextId, savePath); // 需要转换path
        }

        if (path.equals("KK_BAD_PATH")) {
            sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
            return;
        }
        //是否需要创建文件路径
        FilePathParser.createDirs(path.substring(0, path.lastIndexOf("/")));

        File ofi = new File(path);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(ofi);
            fos.write(data);
            String destinationType = params.get("destinationType");
            if (destinationType.equals("file")) {
                String dataStr = null;
                if (encodingType.equals("jpeg") && exifFlag) {
                    //记录拍照位置信息

                    String sourceType = params.get("sourceType");
                    if (sourceType.equals("camera")) {
                        // With "locationSupport" off, the method returns right after registering
                        // the listener. The listener only writes EXIF and then stops itself.
                        if (!Config.getInstance().getMoudle("Engine")
                                .getBooleanItem("locationSupport", false)) {
                            LocationManager.getInstance().getLocation(
                                    new BDLocationListener() {

                                        @Override
                                        public void onReceiveLocation(
                                                BDLocation arg0) {
                                            Log.info("Plugin", "rececive BDlocation info..");
                                            int locationstatecode = arg0.getLocType();
                                            Log.info("Plugin", "locType:" + locationstatecode);
                                            if (locationstatecode == 61 || locationstatecode == 65 || locationstatecode == 161) { //61 ： GPS定位结果，GPS定位成功  161： 网络定位结果

                                                double longitude = arg0.getLongitude();
                                                double latitude = arg0.getLatitude();
                                                try {
                                                    updateJpegFileExif(longitude, latitude,
                                                            path);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                            LocationManager.getInstance().stopLocatonClient(this);

                                        }

                                        public void onConnectHotSpotMessage(
                                                String arg0, int arg1) {

                                        }
                                    });
                            return;

                        } else {
                            //立即获取当前位置
                            Double[] locationAtOnce = LocationManager.getInstance().getLocationAtOnce();
                            try {
                                updateJpegFileExif(locationAtOnce[0], locationAtOnce[1], path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                // The object uses unquoted keys, as in
                // [{imageURI:"/full/a.jpeg",imageFileOSPath:"<proxied url>",imageTime:""}]. Here
                // imageURI holds the device path, not the page path.
                dataStr = new StringBuffer().
                        append('[').
                        append("{imageURI:\"" + path + "\",").
                        append("imageFileOSPath:\"" + webview.generateProxyUrl("file://" + path) + "\",").
                        append("imageTime:\"" + time + "\"}").
                        append(']').
                        toString();
                result.addParam("pictures", dataStr);
                Log.debug("Plugin", "dataStr = " + dataStr);

            } else if (destinationType.equals("data")) {
                // Base64 is taken from the raw input bytes, which are the same bytes just written
                // to the file.
                String dataStr1 = Base64.encodeBytes(data);
                result.addParam("imageData", dataStr1);
                String dataStr = new StringBuffer().
                        append('[').
                        append("{imageData:\"" + dataStr1 + "\"}").
                        append(']').
                        toString();
                result.addParam("pictures", dataStr);
                Log.debug("Plugin", "dataStr = " + dataStr);
            } else {
                Log.error("Plugin", "param destinationType is illeage , only < file> or <data> is support now ..");
                sendError(callbackID, -90, "param destinationType is illeage , only < file> or <data> is support now ..", webview);
                return;
            }

            sendResult(callbackID, result, webview);
            tempStr = "";
            hasPath = false;
        } catch (NumberFormatException e) {
            Log.error("Plugin", "param  is illeage , only int will be supported");
            e.printStackTrace();
            sendError(callbackID, -90, "param  is illeage , only int will be supported", webview);
        } catch (Throwable e) {
            Log.error("Plugin", "other exception");
            e.printStackTrace();
            sendError(callbackID, -1, e, webview);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processImages(Context context, String contextId, Map<String, String> params, String callbackID, WasWebview webview, ArrayList<String> imagesPaths, boolean fromSrcBtn) {
        Log.info("Plugin", "processImages()");
        String encodingType = params.get("encodingType");
        String savePath = params.get("savePath");
        String widthStr = params.get("targetWidth");
        String heightStr = params.get("targetHeight");
        String quality = params.get("quality");
        String destinationType = params.get("destinationType");

        String sourceType = params.get("sourceType");

        // quality defaults to 100 and stays 100 when it does not parse.
        int qualityInt = 100;
        try {

            if (!TextUtils.isEmpty(quality)) {
                qualityInt = Integer.parseInt(quality);

            }
            Log.error("Plugin", "quality" + qualityInt);
        } catch (Exception e) {
            Log.error("Plugin", "", e);
        }
        int targetWidth = 720;
        int targetHeight = 1280;
        // Width is assigned only after height has parsed, so a bad value in either leaves both at
        // 720 x 1280. "800" and "abc" give 720 x 1280; "800" and "600" give 800 x 600.
        try {
            int parsedWidth = TextUtils.isEmpty(widthStr) ? targetWidth : Integer.parseInt(widthStr);
            targetHeight = TextUtils.isEmpty(heightStr) ? targetHeight : Integer.parseInt(heightStr);
            targetWidth = parsedWidth;

        } catch (Exception e) {
            Log.error("Plugin", "", e);
        }

        boolean exifFlag = false;//参数默认是false
        if (params.get("exifFlag") != null) {
            exifFlag = Boolean.parseBoolean(params.get("exifFlag"));
        }

        PluginResult result = new PluginResult();
        String suffix;
        if (encodingType.equals("jpeg")) {
            suffix = ".jpeg";
        } else if (encodingType.equals("png")) {
            suffix = ".png";
        } else {

            sendError(callbackID, -90, "param encodingType is illeage , only jpeg or png is support now ..", webview);

            return;
        }
        // With savePath "a.jpg" and three sources, the first goes to a.jpg and the other two to
        // generated names.
        String[] paths = null;
        if (!TextUtils.isEmpty(savePath)) {
            paths = savePath.split(",");

            Log.error("Plugin", paths + "");
        }

        int size = imagesPaths.size();
        ArrayList<String> savePathList = new ArrayList<String>();
        ArrayList<String> imagePathList = new ArrayList<String>();
        ArrayList<String> imageTimeList = new ArrayList<String>();
        ArrayList<String> imageDataList = new ArrayList<String>();

        for (int i = 0; i < size; i++) {
            String tmpPath = "";
            String path = "";
            if (paths != null && i < paths.length) {
                tmpPath = paths[i];
            }
            if (TextUtils.isEmpty(tmpPath)) {
                tmpPath = "sdcardPrivate://easymi/" + getRadomPath(contextId, suffix);
            }
            path = FilePathParser.createFullPath(contextId, tmpPath);
            Log.debug("Plugin", ">>>>>>tmpPath=" + path);

            if (path.equals("KK_BAD_PATH")) {
                sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
                return;
            }

            //是否需要创建文件路径
            FilePathParser.createDirs(path.substring(0, path.lastIndexOf("/")));

            // The full-size decode is kept only when originals were asked for. For "camera",
            // fixOritation turns the target box to match the decoded picture and the file is
            // decoded again at that size. Other sources are scaled to the box only when both
            // targetWidth and targetHeight were given; otherwise the context-and-quality overload
            // is used.
            Bitmap tBitmap = BitmapFactory.decodeFile(imagesPaths.get(i));

            if (fromSrcBtn) {
                Log.debug("===", "原图不压缩 》 ");
            } else {
                if ("camera".equals(sourceType)) {

                    int[] result2 = fixOritation(tBitmap, targetWidth, targetHeight);

                    tBitmap = BitmapUtil.getScaledBitmapForPlugin(imagesPaths.get(i), result2[0], result2[1]);

                } else {
                    if (!(TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr))) {

                        tBitmap = BitmapUtil.getScaledBitmapForPlugin(imagesPaths.get(i), targetWidth, targetHeight);

                    } else {
                        tBitmap = BitmapUtil.getScaledBitmapForPlugin(context, imagesPaths.get(i), qualityInt);
                    }
                }
            }


            FileOutputStream fos = null;
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            try {


                // Both camera kinds get the watermark. drawWaterMark returns the same bitmap when
                // the content param is empty.
                if ("camera".equals(sourceType) || "sysCamera".equals(sourceType)) {
                    tBitmap = drawWaterMark(context, tBitmap, params);
                }

                File ofi = new File(path);
                fos = new FileOutputStream(ofi);

                // The format follows encodingType. PNG is lossless and ignores the quality value;
                // JPEG uses it.
                Bitmap.CompressFormat format = encodingType.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                tBitmap.compress(format, qualityInt, fos);

                // For "file", the output path, its proxied URL and its modification time go into
                // parallel lists. For "data", the file just written is read back and
                // Base64-encoded.
                if (destinationType.equals("file")) {
                    if (encodingType.equals("jpeg") && exifFlag) {
                        //记录拍照位置信息
                        if (sourceType.equals("camera")) {
                            if (!Config.getInstance().getMoudle("Engine")
                                    .getBooleanItem("locationSupport", false)) {
                                final String pathTemp = path;

                                // The location request runs inside the location-permission
                                // callback. The EXIF written later also carries the file's
                                // modification time as DATETIME.
                                PermissonCheckModule.getInstance().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResultCallBack() {
                                    @Override
                                    public void onResult(boolean state) {
                                        Log.error("Plugin", "-----image result:" + state);

                                        LocationManager.getInstance().getLocation(new BDLocationListener() {

                                            @Override
                                            public void onReceiveLocation(
                                                    BDLocation arg0) {

                                                int locationstatecode = arg0.getLocType();
                                                Log.error("Plugin", "-----image locType:" + locationstatecode);
                                                if (locationstatecode == 61 || locationstatecode == 65 || locationstatecode == 161) { //61 ： GPS定位结果，GPS定位成功  161： 网络定位结果

                                                    double longitude = arg0.getLongitude();
                                                    double latitude = arg0.getLatitude();
                                                    try {

                                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                                        String timeStr = sdf.format(FileUtil.getFileLastModifyTime(pathTemp));

                                                        updateJpegFileExif(longitude, latitude, pathTemp, timeStr);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                                LocationManager.getInstance().stopLocatonClient(this);

                                            }

                                            public void onConnectHotSpotMessage(
                                                    String arg0, int arg1) {

                                            }
                                        });

                                    }
                                });

                            } else {
                                //立即获取当前位置
                                Double[] locationAtOnce = LocationManager.getInstance().getLocationAtOnce();
                                try {
                                    updateJpegFileExif(locationAtOnce[0], locationAtOnce[1], path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    savePathList.add(path);
                    imagePathList.add(webview.generateProxyUrl("file://" + path));
                    long modifyTime = FileUtil.getFileLastModifyTime(path);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String timeStr = sdf.format(modifyTime);
                    imageTimeList.add(timeStr);


                } else if (destinationType.equals("data")) {
                    fis = new FileInputStream(ofi);
                    baos = new ByteArrayOutputStream();
                    byte buf[] = new byte[8192];
                    int num;
                    while ((num = fis.read(buf)) != -1) {
                        baos.write(buf, 0, num);
                    }
                    String dataStr = Base64.encodeBytes(baos.toByteArray());
                    imageDataList.add(dataStr);

                } else {
                    // An unknown destinationType stops the whole call with -90. The finally block
                    // still closes the streams and recycles the bitmap.
                    sendError(callbackID, -90, "param destinationType is illeage , only < file> or <data> is support now ..", webview);
                    return;
                }

            } catch (Exception e) {
                // A failure on one file is only logged: that file is left out of the lists and the
                // loop goes on, so the answer can hold fewer entries than there were sources.
                Log.error("Plugin", "processImages for循环中存在异常，第" + i + "个路径=" + imagesPaths.get(i));
                e.printStackTrace();
            } finally {
                IOUtil.closeInputStream(fis);
                IOUtil.closeOutputStream(fos);
                IOUtil.closeOutputStream(baos);
                // Each iteration's final bitmap is recycled in its finally block, before the next
                // file is decoded.
                if (tBitmap != null) {
                    tBitmap.recycle();
                }
            }
        }

        // resultFormat "1" selects one bracketed "pictures" string; anything else gives
        // comma-separated lists under separate keys.
        String resultFormat = params.get("resultFormat");
        boolean isEasyFormat = false;
        if (!TextUtils.isEmpty(resultFormat) && "1".equals(resultFormat)) {
            isEasyFormat = true;
        }

        try {
            if (destinationType.equals("data")) {
                int resultLen = imageDataList.size();
                // The array layout puts one {imageData:"..."} object per picture inside square
                // brackets; with no pictures it is just "[]".
                if (isEasyFormat) {
                    StringBuffer data = new StringBuffer();
                    data.append('[');
                    for (int k = 0; k < resultLen; k++) {
                        data.append('{');
                        data.append("imageData:\"");
                        data.append(imageDataList.get(k) + "\"");
                        data.append('}');
                    }
                    String dataStr = data.append(']').toString();
                    result.addParam("pictures", dataStr);
                    Log.debug("Plugin", "dataStrArr = " + dataStr);

                } else {

                    StringBuffer dataBuf = new StringBuffer();
                    for (int k = 0; k < resultLen; k++) {
                        dataBuf.append("," + imageDataList.get(k));
                    }
                    // The plain layout joins the Base64 strings with commas under imageData.
                    // substring(1) drops the leading comma and throws on an empty list, which the
                    // catch answers with -1.
                    String dataStr = dataBuf.substring(1);
                    result.addParam("imageData", dataStr);
                    Log.debug("Plugin", "dataStrArr = " + dataStr);
                }
            } else {
                int resultLen = savePathList.size();
                // Each object holds imageURI (page form of the path), imagePath (proxied URL),
                // imageTime, and imageSize in bytes read from the file at this point.
                if (isEasyFormat) {
                    StringBuffer dataBuf = new StringBuffer();
                    for (int j = 0; j < resultLen; j++) {

                        String sPath = savePathList.get(j);

                        File ofi = new File(sPath);
                        dataBuf.append(",{");
                        dataBuf.append("imageURI:\"");
                        dataBuf.append(FilePathParser.convertOSPath2EasyMIPath(contextId, sPath) + "\",");
                        dataBuf.append("imagePath:\"");//设备path
                        dataBuf.append(imagePathList.get(j) + "\",");
                        dataBuf.append("imageTime:\"");
                        dataBuf.append(imageTimeList.get(j) + "\",");
                        dataBuf.append("imageSize:\"");
                        dataBuf.append(ofi.length() + "\"");
                        dataBuf.append('}');

                    }
                    String dataStr = "[" + dataBuf.substring(1) + "]";
                    result.addParam("pictures", dataStr);
                    Log.debug("Plugin", "参数已加：dataStrArr = " + dataStr);
                } else {

                    // The plain layout returns four comma-separated lists aligned by index:
                    // imageURI, imageFileOSPath, imageTime and imageSize. Two files of 10240 and
                    // 20480 bytes give imageSize "10240,20480".
                    StringBuffer dataBuf = new StringBuffer();
                    StringBuffer imagePathBuf = new StringBuffer();
                    StringBuffer timeBuf = new StringBuffer();
                    StringBuffer dataSizeBuf = new StringBuffer();

                    for (int j = 0; j < resultLen; j++) {

                        String sPath = savePathList.get(j);

                        File ofi = new File(sPath);

                        dataBuf.append("," + FilePathParser.convertOSPath2EasyMIPath(contextId, sPath));
                        imagePathBuf.append("," + imagePathList.get(j));
                        timeBuf.append("," + imageTimeList.get(j));
                        dataSizeBuf.append("," + ofi.length());


                    }


                    String dataStr = dataBuf.substring(1);
                    String imagePathStr = imagePathBuf.substring(1);
                    String timeStr = timeBuf.substring(1);
                    String dataSizeStr = dataSizeBuf.substring(1);

                    result.addParam("imageURI", dataStr);
                    result.addParam("imageFileOSPath", imagePathStr);
                    result.addParam("imageTime", timeStr);
                    result.addParam("imageSize", dataSizeStr);

                    Log.debug("Plugin", "imageURI = " + dataStr);
                    Log.debug("Plugin", "imageFileOSPath = " + imagePathStr);
                    Log.debug("Plugin", "imageTime = " + timeStr);
                    Log.debug("Plugin", "imageSize = " + dataSizeStr);
                }
            }
            sendResult(callbackID, result, webview);


        } catch (NumberFormatException e) {
            e.printStackTrace();
            sendError(callbackID, -90, "param  is illeage , only int will be supported", webview);
        } catch (Throwable e) {
            Log.error("Plugin", "other exception");
            e.printStackTrace();
            sendError(callbackID, -1, e, webview);
        }

    }

    /**
     * processVideo moves each picked video to its target and optionally extracts a cover frame.
     * The answer "videos" is a JSON array of objects (videoPath, videoSize, duration, coverPath,
     * coverUri), with mediaType "video". Targets come by index from the comma-separated videoPath
     * and coverPath params. Any failure ends the whole call with -1 and an empty message, and
     * videos already moved stay where they were moved to.
     */
    private void processVideo(Context context, String contextId, Map<String, String> params, String callbackID, WasWebview webview, ArrayList<String> videoPaths) {

        String outVideoPath = params.get("videoPath");
        boolean needCover = false;
        if (!TextUtils.isEmpty(params.get("needCover")) && "true".equals(params.get("needCover"))) {
            needCover = true;
        }
        String coverPath = params.get("coverPath");
        Log.info("Plugin", "outVideoPath:" + outVideoPath + " ;coverPath:" + coverPath + " ;needCover: " + needCover);

        String[] savePathAry = null;
        if (!TextUtils.isEmpty(outVideoPath)) {
            savePathAry = outVideoPath.split(",");

            Log.error("Plugin", savePathAry + "");
        }

        String[] coverPathAry = null;
        if (!TextUtils.isEmpty(coverPath)) {
            coverPathAry = coverPath.split(",");

            Log.error("Plugin", coverPathAry + "");
        }
        List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
        for(int i = 0; i < videoPaths.size(); i++) {
            String tempSavePath = "";
            String tempCoverPath = "";
            if (savePathAry != null && i < savePathAry.length) {
                tempSavePath = savePathAry[i];
            }

            if (coverPathAry != null && i < coverPathAry.length) {
                tempCoverPath = coverPathAry[i];
            }
            String sFile = videoPaths.get(i);
            String suffix= "." + FileUtil.getFileExtFromUrl(sFile);
            String tmpPath = tempSavePath;
            String tmpCoverPath = tempCoverPath;
            if (TextUtils.isEmpty(tempSavePath)) {
                tmpPath = "sdcard://easymi/" + contextId + "/V" + getRadomPath(contextId, suffix);
            }
            tmpPath = FilePathParser.createFullPath(contextId, tmpPath);
            Log.debug("Plugin", "tmpPath=" + tmpPath);

            // In this method a bad path is answered with code 90.
            if (tmpPath.equals("KK_BAD_PATH")) {
                sendError(callbackID, 90, "路径不合法  不支持 ../ 形式的路径 ", webview);
                return;
            }
            //是否需要创建文件路径
            FileUtil.checkAndCreateDirs(tmpPath);
            try {
                // The video is moved by copying and then deleting, so the picked source file is
                // gone afterwards.
                FileUtil.copyFile(sFile, tmpPath);
                FileUtil.deleteFile(sFile);
                String outCoverUri = "";
                if(needCover) {
                    // Without a coverPath entry, the frame stays where saveVideoFrame put it;
                    // otherwise it is moved to the converted cover path. coverUri stays empty when
                    // needCover is not "true".
                    String rawCoverPath = MediaUtil.saveVideoFrame(tmpPath);
                    if (TextUtils.isEmpty(tempCoverPath)) {
                        tmpCoverPath = rawCoverPath;
                    } else {
                        tmpCoverPath = FilePathParser.createFullPath(contextId, tempCoverPath);
                        FileUtil.copyFile(rawCoverPath, tmpCoverPath);
                        FileUtil.deleteFile(rawCoverPath);
                    }
                    Log.debug("Plugin", "tmpCoverPath=" + tmpCoverPath);
                    outCoverUri = webview.generateProxyUrl("file://" + tmpCoverPath);
                }
                // Index 2 of getMediaInfo is read as the duration in milliseconds, and a null
                // result ends the call with -1. Math.rint rounds halves to even: 2499 ms gives 2,
                // 2500 gives 2 and 3500 gives 4.
                String[] mediaInfo = MediaUtil.getMediaInfo(tmpPath);
                if (mediaInfo == null) {
                    Log.error("Plugin", "视频参数获取失败！");
                    sendError(callbackID, -1, "", webview);
                    return;
                }
                //时长 获取的参数是毫秒 需要换成秒
                int videoDuration = (int) Math.rint(Integer.parseInt(mediaInfo[2]) / 1000f);
                //文件大小
                long videoSize = new File(tmpPath).length();
                outVideoPath = FilePathParser.convertOSPath2EasyMIPath(contextId, tmpPath);
                String outCoverPath = FilePathParser.convertOSPath2EasyMIPath(contextId, tmpCoverPath);
                Log.debug("Plugin", "outVideoPath =" + outVideoPath + " ;" +
                        "\noutCoverPath =" + outCoverPath + " ;" +
                        "\noutCoverUri =" + outCoverUri);
                // Video size is the moved file's length in bytes, and both paths are reported in
                // page form.
                Map<String, String> data = new HashMap<String, String>();
                data.put("videoPath", outVideoPath);
                data.put("videoSize", String.valueOf(videoSize));
                data.put("duration", String.valueOf(videoDuration));
                data.put("coverPath", outCoverPath);
                data.put("coverUri", outCoverUri);
                datas.add(data);
            } catch (Exception e) {
                Log.error("Plugin", "发送失败！", e);
                sendError(callbackID, -1, "", webview);
                return;
            }
        }

        String dataStr = JSONParser.toJSONString(datas.toArray(new Object[datas.size()]));
        Log.debug("Plugin", "data > " + dataStr);
        PluginResult result = new PluginResult();
        result.addParam("videos", dataStr);
        result.addParam("mediaType", "video");
        sendResult(callbackID, result, webview);
    }

    /**
     * fixOritation orders the target box to match the picture. Portrait or square pictures get the
     * smaller number as width, landscape ones the larger. With 720 x 1280, a 4000 x 3000 picture
     * gives {1280, 720} and a 3000 x 4000 picture gives {720, 1280}. The bitmap must not be null.
     */
    private int[] fixOritation(Bitmap bitmap, int w, int h) {

        int[] result = new int[2];

        if (bitmap.getHeight() >= bitmap.getWidth()) {
            result[0] = Math.min(h, w);
            result[1] = Math.max(h, w);

        } else {
            result[0] = Math.max(h, w);
            result[1] = Math.min(h, w);
        }
        return result;
    }

    /**
     * processImage re-encodes one image to savePath or to a generated name. It answers with
     * imageURI (the page path), imageFileOSPath and imageTime, or with Base64 imageData.
     */
    private void processImage(String contextId, Map<String, String> params, String callbackID, WasWebview webview, String imagePath) {
        Log.info("Plugin", "processImage()");
        String encodingType = params.get("encodingType");
        String savePath = params.get("savePath");
        String widthStr = params.get("targetWidth");
        String heightStr = params.get("targetHeight");
        String quality = params.get("quality");
        String destinationType = params.get("destinationType");
        int qualityInt = 100; // 默认是100
        try {

            if (quality != null) {
                qualityInt = Integer.parseInt(quality);

            }
        } catch (Exception e) {
            Log.error("Plugin", "", e);
        }
        // The 500 x 500 defaults change only when both sizes are given. If width parses and height
        // does not, width changes and height stays 500, so "800" and "x" give 800 x 500.
        int targetWidth = 500;
        int targetHeight = 500;
        if (widthStr != null && heightStr != null) {
            try {
                targetWidth = Integer.parseInt(widthStr);
                targetHeight = Integer.parseInt(heightStr);
            } catch (Exception e) {
                Log.error("Plugin", "", e);
            }
        }
        boolean exifFlag = false;//参数默认是false
        if (params.get("exifFlag") != null) {
            exifFlag = Boolean.parseBoolean(params.get("exifFlag"));
        }
        PluginResult result = new PluginResult();
        String suffix;
        if (encodingType.equals("jpeg")) {
            suffix = ".jpeg";
        } else if (encodingType.equals("png")) {
            suffix = ".png";
        } else {
            Log.error("Plugin", "param encodingType is illeage , only jpeg or png is support now ..");
            sendError(callbackID, -90, "param encodingType is illeage , only jpeg or png is support now ..", webview);
            return;
        }
        String path;

        // The generated name is kept in tempStr so imageURI can be rebuilt in page form.
        if (savePath == null) {
            hasPath = false;
            String temp = getRadomPath(contextId, suffix);
            tempStr = temp;
            path = FilePathParser.createFullPath(contextId, "sdcard://easymi/" + temp);
        } else {
            hasPath = true;
            path = FilePathParser.createFullPath(contextId, savePath); // 需要转换path
        }

        if (path.equals("KK_BAD_PATH")) {
            sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
            return;
        }

        //是否需要创建文件路径
        FilePathParser.createDirs(path.substring(0, path.lastIndexOf("/")));


        // Only the target size is applied here: no orientation swap and no watermark.
        Bitmap tBitmap = BitmapUtil.getScaledBitmapForPlugin(imagePath, targetWidth, targetHeight);
        File ofi = new File(path);
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(ofi);

            Bitmap.CompressFormat format = encodingType.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            tBitmap.compress(format, qualityInt, fos);

            if (destinationType.equals("file")) {
                if (encodingType.equals("jpeg") && exifFlag) {
                    //记录拍照位置信息

                    String sourceType = params.get("sourceType");
                    // In the listener case the answer is sent from inside the listener, after the
                    // EXIF step, and the method returns without answering. The page gets its reply
                    // only when a location callback arrives.
                    if (sourceType.equals("camera")) {
                        if (!Config.getInstance().getMoudle("Engine")
                                .getBooleanItem("locationSupport", false)) {

                            // 结果在定位回调中返回
                            LocationManager.getInstance().getLocation(
                                    new BDLocationListener() {


                                        @Override
                                        public void onReceiveLocation(
                                                BDLocation arg0) {
                                            Log.info("Plugin", "rececive BDlocation info..");
                                            int locationstatecode = arg0.getLocType();
                                            if (locationstatecode == 61 || locationstatecode == 65 || locationstatecode == 161) { //61 ： GPS定位结果，GPS定位成功  161： 网络定位结果
                                                double longitude = arg0.getLongitude();
                                                double latitude = arg0.getLatitude();
                                                try {

                                                    updateJpegFileExif(longitude, latitude,
                                                            path);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                            // hasPath and tempStr are read when the callback runs,
                                            // not when the call began, and are reset after the
                                            // answer.
                                            PluginResult result = new PluginResult();
                                            result.addParam("imageURI", hasPath ? params.get("savePath")
                                                    : "sdcard://easymi/" + tempStr);
                                            result.addParam("imageFileOSPath", webview.generateProxyUrl("file://" + path));
                                            result.addParam("imageTime", new SimpleDateFormat("yyyyMMddHHmmss").format(FileUtil.getFileLastModifyTime(path)));
                                            sendResult(callbackID, result, webview);
                                            tempStr = "";
                                            hasPath = false;
                                            LocationManager.getInstance().stopLocatonClient(this);

                                        }


                                        public void onConnectHotSpotMessage(
                                                String arg0, int arg1) {

                                        }
                                    });
                            return;

                        } else {
                            //立即获取当前位置
                            Double[] locationAtOnce = LocationManager.getInstance().getLocationAtOnce();
                            try {
                                double longitude = locationAtOnce[0];
                                double latitude = locationAtOnce[1];

                                updateJpegFileExif(longitude, latitude, path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                result.addParam("imageURI", hasPath ? params.get("savePath")
                        : "sdcard://easymi/" + tempStr);
                result.addParam("imageFileOSPath", webview.generateProxyUrl("file://" + path));
                // time is read for imageTime and then emptied.
                result.addParam("imageTime", time);
                time = "";
            } else if (destinationType.equals("data")) {
                // Base64 is taken from the re-encoded file, not from the source image.
                fis = new FileInputStream(ofi);
                baos = new ByteArrayOutputStream();
                byte buf[] = new byte[8 * 1024];
                int num;
                while ((num = fis.read(buf)) != -1) {
                    baos.write(buf, 0, num);
                }
                String dataStr = Base64.encodeBytes(baos.toByteArray());
                result.addParam("imageData", dataStr);
            } else {
                Log.error("Plugin", "param destinationType is illeage , only < file> or <data> is support now ..");
                sendError(callbackID, -90, "param destinationType is illeage , only < file> or <data> is support now ..", webview);
                return;

            }

            sendResult(callbackID, result, webview);
            tempStr = "";
            hasPath = false;

        } catch (NumberFormatException e) {
            Log.error("Plugin", "param  is illeage , only int will be supported");
            e.printStackTrace();
            sendError(callbackID, -90, "param  is illeage , only int will be supported", webview);
        } catch (Throwable e) {
            Log.error("Plugin", "other exception");
            e.printStackTrace();
            sendError(callbackID, -1, e, webview);
        } finally {

            IOUtil.closeInputStream(fis);
            IOUtil.closeOutputStream(fos);
            IOUtil.closeOutputStream(baos);
            if (tBitmap != null) {
                tBitmap.recycle();
            }
        }
    }

    /**
     * getRadomPath joins the current milliseconds, a random 0 to 999 and the suffix with no
     * separator: 1234 ms, random 56 and ".png" give "123456.png".
     */
    private String getRadomPath(String contextId, String suffix) {
        int temp = random.nextInt(1000);
        long startTime = System.currentTimeMillis();
        return startTime + "" + temp + suffix;
    }

    /**
     * 修改jpeg图片的GPS信息
     *
     * @param longitude
     *            经度
     * @param latitude
     *            纬度
     * @param path
     *            图片路径
     * @throws IOException
     */
    private void updateJpegFileExif(double longitude, double latitude,
                                    String path) throws IOException {
        // Writes GPS latitude, longitude and their N/S and E/W references into the JPEG at path,
        // then saves it in place. The sign chooses the reference and the absolute value goes to
        // decimalToDMS, so latitude -33.5 becomes "33/1,30/1,0.0/100000" with "S". An IOException
        // from ExifInterface propagates to the caller.
        Log.debug("Plugin", "updateJpegFileExif(" + path + "," + longitude + "," + latitude + ")");
        // 经纬度转换为 度/1,分/1,秒*100000/100000 的格式
        ExifInterface ei = new ExifInterface(path);	// 第一个参数是longitude，第二个参数是latitude

        String latStr = decimalToDMS(Math.abs(latitude));
        String latRef = latitude >= 0 ? "N" : "S";

        String lngStr = decimalToDMS(Math.abs(longitude));
        String lngRef = longitude >= 0 ? "E" : "W";

        ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latStr);
        ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
        ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lngStr);
        ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);
        ei.saveAttributes();
    }

    private void updateJpegFileExif(double longitude, double latitude,
                                    String path, String timeStr) throws IOException {
        // Same steps as the three-argument version, plus timeStr written as EXIF DATETIME. The
        // only caller shown passes yyyyMMddHHmmss text.
        Log.debug("Plugin", "updateJpegFileExif(" + path + "," + longitude + "," + latitude + ")" + " time:" + timeStr);
        // 经纬度转换为 度/1,分/1,秒*100000/100000 的格式
        ExifInterface ei = new ExifInterface(path);	// 第一个参数是longitude，第二个参数是latitude

        String latStr = decimalToDMS(Math.abs(latitude));
        String latRef = latitude >= 0 ? "N" : "S";

        String lngStr = decimalToDMS(Math.abs(longitude));
        String lngRef = longitude >= 0 ? "E" : "W";

        Log.debug("Plugin", "updateJpegFileExif--->latitudeStr:" + latStr + " longitudeStr:"
                + lngStr + " latitudeRef:" + latRef + " longitudeRef:" + lngRef + ")");

        ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latStr);
        ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
        ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lngStr);
        ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);

        ei.setAttribute(ExifInterface.TAG_DATETIME, timeStr);
        ei.saveAttributes();
    }

    // 经纬度转换核心方法
    private static String decimalToDMS(double coord) {
        // decimalToDMS turns non-negative decimal degrees into the EXIF rational triple
        // degrees/1,minutes/1,seconds/100000. Callers pass absolute values, because a negative
        // input would give negative parts.
        String output, degrees, minutes, seconds;
        // gets the modulus the coordinate divided by one (MOD1).
        // in other words gets all the numbers after the decimal point.
        // e.g. mod := 8.2 % 1 = .2
        //
        // next get the integer part of the coord. On other words the whole number part.
        // e.g. intPart := 8
        //
        double mod = coord % 1, intPart = coord - mod;
        degrees = String.valueOf((int)intPart);

        // Minutes come from the fractional part times 60: 10.25 has fraction 0.25, which gives 15
        // minutes.
        coord = mod * 60;
        mod = coord % 1;
        intPart = coord - mod;
        minutes = String.valueOf((int)intPart);

        coord = mod * 60;
        // Seconds are multiplied by 100000 to match the "/100000" denominator. They are printed
        // with Java's double formatting, so a zero remainder prints as "0.0".
        seconds = String.valueOf(coord * 100000);

        // concat all the coord pieces together with some string
        // formating
        output = degrees + "/1," + minutes + "/1," + seconds + "/100000";
        return output;
    }

    /**
     * doNativeProcess captures with the system camera into a file chosen up front. On return,
     * processBitmap rewrites that file rotated and re-encoded before the answer is sent. It
     * requires targetWidth, targetHeight, encodingType and quality. savePath is optional, but
     * without it the SD card check must pass.
     */
    private void doNativeProcess(String contextId, Map<String, String> params, String callbackID, final WasWebview webview) {
        // 原生调用摄像头
        Activity act = (Activity) webview.getWasEngine().getActivityContext();
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // 接收数据
        String savePath = params.get("savePath");
        if (savePath == null) {
            if (!DeviceUtil.checkSDcard()) {
                sendError(callbackID, -9, "SDcard is not exist!", webview);
                return;
            }
        }
        final String picWidth = params.get("targetWidth");
        final String picHeight = params.get("targetHeight");
        final String encodingType = params.get("encodingType");
        final String quality = params.get("quality");
        final String destinationType = params.get("destinationType");
        if (picWidth == null || picHeight == null || encodingType == null || quality == null) {
            sendError(callbackID, -90, "params invalid !", webview);
            return;
        }
        boolean exifFlagTemp = false;//参数默认是false
        if (params.get("exifFlag") != null) {
            exifFlagTemp = Boolean.parseBoolean(params.get("exifFlag"));
        }
        final boolean exifFlag = exifFlagTemp;

        final String path;
        final String savePath2;
        String suffix;

        if (encodingType.equals("jpeg")) {
            suffix = ".jpeg";
        } else if (encodingType.equals("png")) {
            suffix = ".png";
        } else {
            Log.error("Plugin", "param encodingType is illeage , only jpeg or png is support now ..");
            sendError(callbackID, -90, "param encodingType is illeage , only jpeg or png is support now ..", webview);
            return;
        }

        // savePath2 is the page-form path reported back; path is the device path the camera writes
        // to.
        if (savePath == null) {
            String temp = getRadomPath(contextId, suffix);
            savePath2 = "sdcard://easymi/" + temp;
            path = FilePathParser.createFullPath(contextId, "sdcard://easymi/" + temp); // 需要转换path
        } else {
            savePath2 = savePath;
            path = FilePathParser.createFullPath(contextId, savePath2);
        }
        FileUtil.checkAndCreateDirs(path);
        if (path.equals("KK_BAD_PATH")) {
            sendError(callbackID, 990, "路径不合法  不支持 ../ 形式的路径 ", webview);
            return;
        }


        Uri uri = Uri.fromFile(new File(path));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        PluginViewExecutor.getInstance().startPluginView(
                1,
                intent, new PluginViewCallback() {
                    @Override
                    public void onActivityResult(int requestCode,
                                                 int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {

                            PluginResult result = new PluginResult();

                            // Width, height and quality are parsed to int only when the camera
                            // returns, so a bad number surfaces at that point.
                            processBitmap(path, Integer.parseInt(picWidth),
                                    Integer.parseInt(picHeight), encodingType,
                                    Integer.parseInt(quality));
                            try {
                                if (destinationType.equals("file")) {
                                    if (encodingType.equals("jpeg") && exifFlag) {
                                        //记录拍照位置信息
                                        if (!Config.getInstance().getMoudle("Engine")
                                                .getBooleanItem("locationSupport", false)) {
                                            // 结果在定位回调中返回
                                            LocationManager.getInstance().getLocation(
                                                    new BDLocationListener() {


                                                        @Override
                                                        public void onReceiveLocation(BDLocation arg0) {
                                                            Log.info("Plugin", "rececive BDlocation info..");
                                                            int locationstatecode = arg0.getLocType();
                                                            if (locationstatecode == 61 || locationstatecode == 65 || locationstatecode == 161) { //61 ： GPS定位结果，GPS定位成功  161： 网络定位结果
                                                                double longitude = arg0.getLongitude();
                                                                double latitude = arg0.getLatitude();
                                                                try {

                                                                    updateJpegFileExif(longitude, latitude, path);
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                            // In the listener case only imageURI is sent, and it
                                                            // is sent from inside the listener.
                                                            PluginResult result = new PluginResult();
                                                            result.addParam("imageURI", savePath2);
                                                            sendResult(callbackID, result, webview);
                                                            LocationManager.getInstance().stopLocatonClient(this);

                                                        }


                                                        public void onConnectHotSpotMessage(String arg0, int arg1) {

                                                        }
                                                    });
                                            return;

                                        } else {
                                            //立即获取当前位置
                                            Double[] locationAtOnce = LocationManager.getInstance().getLocationAtOnce();
                                            try {

                                                updateJpegFileExif(locationAtOnce[0], locationAtOnce[1], path);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                    result.addParam("imageURI", savePath2);
                                    result.addParam("imageFileOSPath", webview.generateProxyUrl("file://" + path));

                                    Log.info("Plugin", "imageURI >> " + savePath2);

                                    Log.info("Plugin", "imageFileOSPath >> " + webview.generateProxyUrl("file://" + path));
                                } else if (destinationType.equals("data")) {
                                    // For "data" an empty imageData is sent; the picture itself is
                                    // not encoded.
                                    String startStr = "";
                                    result.addParam("imageData", startStr);
                                } else {
                                    Log.error("Plugin", "param destinationType is illeage , only < file> or <data> is support now ..");
                                    sendError(callbackID, -90, "param destinationType is illeage , only < file> or <data> is support now ..", webview);
                                    return;
                                }
                                sendResult(callbackID, result, webview);
                            } catch (NumberFormatException e) {
                                Log.error("Plugin", "param  is illeage , only int will be supported");
                                e.printStackTrace();
                                sendError(callbackID, -90, "param  is illeage , only int will be supported", webview);
                            } catch (Throwable e) {
                                Log.error("Plugin", "other exception");
                                e.printStackTrace();
                                sendError(callbackID, -1, e, webview);
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            sendError(callbackID, -1, "User cancel..", webview);
                        } else {
                            sendError(callbackID, -1, "Get pic from camera is failed", webview);
                        }
                    }


                });
    }

    /**
     * processBitmap reads the file's rotation through BitmapUtil.getRotateDegree, decodes the
     * file, rotates it and writes it back over the same path in the given format and quality. If
     * decoding returns null, it logs and leaves the file unchanged.
     */
    private void processBitmap(String path, int targetWidth, int targetHeight,
                               String encodingType, int quality) {
        FileOutputStream fos = null;
        try {
            int d = BitmapUtil.getRotateDegree(path);
            BitmapUtil.getScaledBitmap(path, targetWidth, targetHeight);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Log.error("Plugin", "processBitmap path >> " + path + " failed .");
                return;
            }

            // 旋转bitmap
            Bitmap rotateBitmap = BitmapUtil.rotateBitmap(bitmap, d);


            Log.info("Plugin", "旋转后的 rotateBitmap 大小 >> " + rotateBitmap.getByteCount());

            // The original is recycled only when rotation produced a new bitmap, because otherwise
            // the same object is compressed next.
            if (bitmap != null) {
                if (bitmap != rotateBitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
            File file = new File(path);
            // Opening the stream truncates the file; this works only because the picture was
            // already decoded into memory.
            fos = new FileOutputStream(file);
            Bitmap.CompressFormat format = encodingType.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            rotateBitmap.compress(format, quality, fos);


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeOutputStream(fos);
        }
    }

    /**
     * 绘制水印文本到图片上
     */
    private Bitmap drawWaterMark(Context context, Bitmap bitmap, Map<String, String> param) {
        // drawWaterMark tiles the content text across the picture at an angle and returns a new
        // ARGB_8888 bitmap, or the input bitmap itself when content is empty. Text size and
        // padding are given in dp relative to the screen and converted to bitmap pixels.
        String content = param.get("content");
        String fontSizeStr = param.get("fontSize");
        String fontAngleStr = param.get("fontAngle");
        String hPaddingStr = param.get("hPadding");
        String vPaddingStr = param.get("vPadding");
        String alphaStr = param.get("alpha");
        String fontColorStr = param.get("fontColor");
        String fontORIStr = param.get("fontORI"); //为 1 或未指定时使用反向角度

        if (TextUtils.isEmpty(content)) {
            return bitmap;
        }
        // Missing or non-numeric values fall back to defaults: fontSize 15, fontAngle 45, hPadding
        // 100, vPadding 80, alpha 50 percent and fontORI 1. A literal "-999" also counts as
        // missing, because it equals the sentinel.
        float fontSize = -999 == parseIntValue(fontSizeStr) ? 15 : parseIntValue(fontSizeStr);
        int fontAngle = -999 == parseIntValue(fontAngleStr) ? 45 : parseIntValue(fontAngleStr);
        float hPading = -999 == parseIntValue(hPaddingStr) ? 100 : parseIntValue(hPaddingStr);
        float vPading = -999 == parseIntValue(vPaddingStr) ? 80 : parseIntValue(vPaddingStr);
        int alpha = -999 == parseIntValue(alphaStr) ? 50 : parseIntValue(alphaStr);
        int fontORI = -999 == parseIntValue(fontORIStr) ? 1 : parseIntValue(fontORIStr);

        int color = Color.parseColor("#7c2900");

        // Any exception while parsing fontColor, including a missing value, keeps the default
        // colour.
        try {
            color = Color.parseColor(fontColorStr);
        } catch (Exception e) {
            Log.error("Plugin", "参数错误", e);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        /**
         * 此处需要求出背景图片和手机屏幕的横向缩放的比例
         */
        float screenWidth = AndroidUtil.getScreenWidth(context) * 1.0f;
        // widthScale maps bitmap pixels to screen pixels, so dividing by it keeps the text the
        // same share of the picture as on screen. With a 1080-pixel screen and a 2160-pixel
        // bitmap, widthScale is 0.5, so 45 px from dip2px becomes 90 px.
        float widthScale = screenWidth / bitmap.getWidth();

        /**
         * 得到转换后的字体的大小和文字之间的空隙
         **/
        float mTextSize = AndroidUtil.dip2px(context, fontSize) / widthScale;
        float mTextWidthPadding = AndroidUtil.dip2px(context, hPading) / widthScale;
        float mTextHeightPadding = AndroidUtil.dip2px(context, vPading) / widthScale;
        // Converts percent to the 0 to 255 range with integer division: 50 gives 127 and 100 gives
        // 255.
        alpha = (255 * alpha) / 100;
        float g = width / 2;// x轴旋转中心
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        // The source is drawn first so the text lands on top of it.
        c.drawBitmap(bitmap, 0, 0, paint);
        paint.setColor(color);
        // 渲染透明度
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // 填入文字
        paint.setTextSize(mTextSize);
        c.save();
        int degress = 0;
        // fontORI 1 negates the angle, so 45 becomes -45; any other value keeps the angle as
        // given.
        if (fontORI == 1) {
            degress = -fontAngle;
        } else {
            degress = fontAngle;
        }
        Log.error("WaterMarkManager:", "fontAngle:" + fontAngle + "fontORI:" + fontORI + "degreesORI:" + degress);

        // A tile is three text sizes plus hPadding wide, and one text size plus vPadding tall.
        // Columns cover twice the picture width: width 1000 with a 200-pixel tile gives 10
        // columns. Height 850 with a 100-pixel tile gives 8.5, and the float loop bound then draws
        // 9 rows.
        float everyTextWidth = mTextWidthPadding + mTextSize * 3;//根据水印的长度和间隙取得  初始化每个文字的宽度
        float everyTextHight = mTextHeightPadding + mTextSize;
        float textNumberX = ((width + width) / everyTextWidth); //横向平铺数量 按两倍图片宽计算
        float textNumberY = (height / everyTextHight); //纵向平铺数量
        c.save();
        // The canvas is rotated about the picture's centre and then shifted 100 pixels left before
        // any text is drawn.
        c.rotate(degress, g, height / 2); //rotate顺时针旋转
        int page = 0;
        c.translate(-100, 0);
        for (; page < textNumberY; page++) {
            for (int count = 0; count < (textNumberX); count++) {
                // Odd rows shift half a tile to the right for a brick pattern. x starts at minus
                // half the width, so the tiles also reach the area the rotation brings into view
                // on the left.
                float x = count * everyTextWidth + (page % 2) * everyTextWidth / 2 - g;
                float y = page * everyTextHight;
                c.drawText(content, x, y, paint);
            }
        }
        // Undoes the rotation and shift on the canvas; the drawn text stays in the returned
        // bitmap.
        c.restore();
        return result;
    }


    /**
     * parseIntValue returns -999 as a "no value" sentinel for null or non-numeric text, and
     * drawWaterMark replaces the sentinel with its defaults.
     */
    private int parseIntValue(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            Log.error("Plugin", "参数错误", e);
        }
        return -999;
    }
}
