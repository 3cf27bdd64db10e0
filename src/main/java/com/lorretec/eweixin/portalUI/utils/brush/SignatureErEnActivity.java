/*
 * Runs a pen-input signature screen on a PennableLayout that can be cleared, undone, restyled
 * through a PenPickerView and saved. onCreate applies the intent's pen size and color and loads an
 * earlier raw file. It then overrides that style with the per-user color and width kept in
 * SharedPreferences once a nonzero width has been stored. Saving exports the drawn bounds onto a
 * white background as a PNG in the Pictures directory, saves the layout's raw data beside it as a
 * .data file, and broadcasts both paths. The back button and back key broadcast two nulls instead.
 */
package com.lorretec.eweixin.portalUI.utils.brush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ebensz.eink.api.PennableLayout;
import com.ebensz.penpanel.PenPanel;
import com.ebensz.widget.PenPickerView;
import com.selnotix.kkplus.R;
import com.lorretec.common.util.IOUtil;
import com.lorretec.easymi.portal.user.UserModule;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SignatureErEnActivity extends Activity {
    private PennableLayout mPennable;
    public static SignatureErEnActivity mInstace;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_signture_eren);
        // 开启手写笔管理功能
        mPennable = (PennableLayout) findViewById(com.jrmf360.rplib.R.id.layout_index_setting);
        mPennable.setSideKeyEnable(true);

        // A missing pen_size gives code 2, which setUserPenSize turns into width 6.
        int penSize = getIntent().getIntExtra("pen_size", 2);
        String penColor = getIntent().getStringExtra("pen_color");
        // This may be null; the load below sits in a try block, so a failed load is only logged
        // and onCreate continues.
        rawFile = getIntent().getStringExtra("raw_file");

        setUserPenSize(penSize);
        setUserPenColor(penColor);
        // 注册事件监听
        inListenter();
        // 加载上次保存的内容
        try {
            mPennable.load(rawFile);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The user id is read first because it is part of the preferences name, which gives each
        // user a separate stored pen.
        userID = UserModule.getInstance().getCurrUserID();
        context = this;
        // The context is set before getStrokeWidth runs, since both getters return their defaults
        // while it is null.
        penState = getSharedPreferences("config.erenPen" + userID, MODE_PRIVATE);

        // A stored width of 0 means no pen has been picked yet, so the intent's style stays. Once
        // a user picks, for example, red at width 6.0, every later open applies red at 6.0
        // whatever pen_color says.
        if (0.0f != getStrokeWidth()) {
            mPennable.setStrokeColor(getStrokeColor());
            mPennable.setStrokeWidth(getStrokeWidth());
        }
    }

    /**
     * 事件监听 back:结束手写 clear:清空手写内容 undo:撤销 pen:选择画笔 save:保存手写内容到SD卡中
     */

    public int userID;
    /**
     * Assigned in onCreate after the listeners are registered; the listeners use it only when
     * clicked.
     */
    SharedPreferences penState;

    private void inListenter() {
        TextView btn_clear = (TextView) findViewById(com.jrmf360.rplib.R.id.pad_login_btn);
        TextView btn_undo = (TextView) findViewById(com.jrmf360.rplib.R.id.icon_user_name);

        TextView btn_save = (TextView) findViewById(com.jrmf360.rplib.R.id.pad_more_btn);
        TextView btn_pen = (TextView) findViewById(com.jrmf360.rplib.R.id.user_name_layout);
        TextView mBack = (TextView) findViewById(com.jrmf360.rplib.R.id.symbol_row_one_7);

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EWeixinBroadcastSender.getInstance().sentSignaturePicResult(null, null);
                finish();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mPennable.clear();
            }
        });
        btn_undo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mPennable.undo();
            }
        });
        btn_pen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PenPickerView penPickerView = new PenPickerView(SignatureErEnActivity.this, SignatureErEnActivity.this.getPackageName());
                // The chosen color and width are applied first, then read back from the layout and
                // stored, so the saved values are whatever the layout accepted.
                penPickerView.onAdded(null, new PenPanel.Callback() {
                    @Override
                    public void sendPenChanged(Context arg0, PenPanel.Pen pen) {
                        mPennable.setStrokeColor(pen.getPenColor());
                        mPennable.setStrokeWidth(pen.getPenWidth());
                        saveStrokeColor(mPennable.getStrokeColor());
                        saveStrokeWidth(mPennable.getStrokeWidth());
                    }
                });
                penPickerView.show(SignatureErEnActivity.this, null);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If the layout reports no changes, nothing is written and the screen stays open.
                if (!mPennable.isDataModified()) {
                    return;
                }
                // 剪切画布，并保存为图片
                Rect bounds = mPennable.computeBounds(new Rect());
                // The export is cropped to the bounds of the drawn content, so the PNG is as large
                // as the signature rather than the whole pad.
                Bitmap bitmap = mPennable.exportBitmap(bounds, bounds.width(), bounds.height());

                Bitmap zoomBM = drawBg4Bitmap(Color.parseColor("#ffffff"), bitmap);
                try {
                    File path = null;
                    // From API 8 (FROYO) the shared Pictures directory is used; older releases
                    // fall back to a fixed sdcard path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    } else {
                        path = new File("/sdcard/Pictures");
                    }

                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // The PNG and the .data file each take their own currentTimeMillis call, so
                    // their base names can differ by a few milliseconds.
                    File file1 = new File(path, System.currentTimeMillis() + ".png");

                    Log.e("ADC", "bitmap w:" + zoomBM.getWidth() + "bitmap h:" + zoomBM.getHeight());
                    FileOutputStream fos = null;

                    // If the file cannot be opened, two nulls are broadcast and the screen closes;
                    // the stream is closed in the finally block.
                    try {
                        fos = new FileOutputStream(file1);
                        if (zoomBM != null) {
                            zoomBM.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        EWeixinBroadcastSender.getInstance().sentSignaturePicResult(null, null);
                        finish();
                        return;
                    } finally {
                        IOUtil.closeOutputStream(fos);
                    }
                    // 保存原始内容
                    try {
                        String pathNmae = path.getPath() + "/" + System.currentTimeMillis() + ".data";
                        Log.e("ADC", "保存的路径:" + pathNmae);
                        mPennable.save(pathNmae);

                        EWeixinBroadcastSender.getInstance().sentSignaturePicResult(file1.toString(), pathNmae);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String rawFile;

    void setUserPenColor(String penColor) {
        // Unknown names fall back to black. A null name is treated as unknown.
        switch (penColor == null ? "" : penColor) {
            case "black":
                mPennable.setStrokeColor(Color.BLACK);
                break;
            case "red":
                mPennable.setStrokeColor(Color.RED);
                break;
            case "blue":
                mPennable.setStrokeColor(Color.BLUE);
                break;
            case "green":
                mPennable.setStrokeColor(Color.GREEN);
                break;
            case "yellow":
                mPennable.setStrokeColor(Color.YELLOW);
                break;
            default:
                mPennable.setStrokeColor(Color.BLACK);
                break;
        }
    }

    /**
     * Codes 1, 2 and 3 give widths 3, 6 and 9, and any other code also gives 6.
     */
    void setUserPenSize(int penSize) {
        switch (penSize) {
            case 1:
                mPennable.setStrokeWidth(3);
                break;
            case 2:
                mPennable.setStrokeWidth(6);

                break;
            case 3:
                mPennable.setStrokeWidth(9);
                break;
            default:
                mPennable.setStrokeWidth(6);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key broadcasts the cancel and finishes, and the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EWeixinBroadcastSender.getInstance().sentSignaturePicResult(null, null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new bitmap with the source's size and config, fills it with the color, then draws
     * the source over it. drawBitmap uses the paint's alpha, so the opaque white passed by the
     * save handler leaves the strokes unchanged.
     */
    public Bitmap drawBg4Bitmap(int color, Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColor(color);
        // 创建一个和原始图片一样大小位图
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        // 在 0，0坐标开始画入bg
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        // 在 0，0坐标开始画入src
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return newBitmap;
    }

    /**
     * 存储笔的颜色
     */
    private void saveStrokeColor(int color) {
        // commit writes synchronously, so the value is stored before the picker callback returns.
        SharedPreferences.Editor editor = penState.edit();
        editor.putInt("StrokeColor", color);
        editor.commit();
    }

    /**
     * 获取笔的颜色
     */
    private int getStrokeColor() {
        // Falls back to black when context is still null or no color has been stored.
        if (null != context)
            return penState.getInt("StrokeColor", Color.BLACK);
        return Color.BLACK;
    }

    /**
     * 存储笔的粗细
     */
    private void saveStrokeWidth(float width) {
        SharedPreferences.Editor editor = penState.edit();
        editor.putFloat("StrokeWidth", width);
        editor.commit();
    }

    /**
     * 获取笔的粗细
     */
    private float getStrokeWidth() {
        // A result of 0 means no width has been stored yet, which is the signal onCreate checks.
        if (null != context)
            return penState.getFloat("StrokeWidth", 0f);
        return 0f;
    }
}
