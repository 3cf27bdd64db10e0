/*
 * Runs a handwriting signature screen. Each bitmap that the SignatureView reports as complete is
 * appended to a ShowPanelView. Pen color and size start from the "pen_color" and "pen_size" intent
 * extras and then follow two radio groups. Saving copies the window's drawing cache, crops it at
 * the ShowPanelView's position, writes a PNG and broadcasts its path through
 * EWeixinBroadcastSender before finishing. The back button, the back key and a failed file open
 * broadcast two nulls instead, and initView must run before initData and inListenter because both
 * use the views it looks up.
 */
package com.lorretec.eweixin.portalUI.utils.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jrmf360.rplib.R;
import com.lorretec.common.util.FileUtil;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SignatureActivity extends TitleManageActivity {

    /**
     * Holds the most recently created instance; it is assigned in childOnCreate and never cleared
     * in this class.
     */
    public static SignatureActivity mInstace;
    Context context;

    private RadioButton mPaintMin, mPaintMax, mPaintMiddle; // 画笔粗细
    private LinearLayout clear, delete;
    private Button save;
    private ShowPanelView showview;
    private SignatureView signatureView; // 签名view
    private TextView title;
    private TextView mBack;
    private RadioGroup rgp, rgpPanit;
    private RadioButton rbBlackPanit, rbRedPanit, rbBluePanit, rbGreenPanit, rbYellowPanit;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(com.selnotix.kkplus.R.layout.activity_signture);
        mInstace = this;
        // Looked up before initView because initView immediately sets its pen color and size.
        signatureView = (SignatureView) findViewById(com.selnotix.kkplus.R.id.signature_view);
        initView();
        initData();
        inListenter();
    }

    private void initView() {
        showview = (ShowPanelView) findViewById(com.selnotix.kkplus.R.id.showview);

        // Black at size 22 is only the starting style; initData may replace either one from the
        // intent.
        signatureView.setPenColor(Color.BLACK);
        signatureView.setPenSize(22);
        context = this;
        clear = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.signa_clear);
        delete = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.signa_delete);
        save = (Button) findViewById(R.id.public_number_icon);

        clear.setOnClickListener(onClickListenerSign);
        delete.setOnClickListener(onClickListenerSign);
        save.setOnClickListener(onClickListenerSign);

        mBack = (TextView) findViewById(R.id.symbol_row_one_7);
        title = (TextView) findViewById(android.support.v4.R.id.title);
        title.setText(getResources().getString(com.selnotix.kkplus.R.string.m06_l_kk_sign_handwrit));
        rgp = (RadioGroup) findViewById(com.selnotix.kkplus.R.id.signa_rgp);
        rgpPanit = (RadioGroup) findViewById(com.selnotix.kkplus.R.id.signa_rgp_paint);
        rbBlackPanit = (RadioButton) findViewById(R.id.right_btn);
        rbRedPanit = (RadioButton) findViewById(R.id.linear_info2);
        rbBluePanit = (RadioButton) findViewById(R.id.image_info1);
        rbGreenPanit = (RadioButton) findViewById(R.id.linear_info1);
        rbYellowPanit = (RadioButton) findViewById(R.id.image_info2);

        mPaintMin = (RadioButton) findViewById(R.id.main_containor);
        mPaintMax = (RadioButton) findViewById(R.id.opinion_name);
        mPaintMiddle = (RadioButton) findViewById(R.id.admin_setting);

    }

    private void initData() {
        // With no extra this is setUserPenSize(2), giving size 25 and checking the middle button.
        // The listeners are attached later in inListenter, so checking the button here does not
        // fire the size listener, which would otherwise replace 25 with 23.
        setUserPenSize(getIntent().getIntExtra("pen_size", 2));
        // A missing pen_color keeps black.
        setUserPenColor(getIntent().getStringExtra("pen_color"));
    }

    private void inListenter() {
        // 笔的颜色
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("ADC", "id:" + checkedId + "rgp:" + group.getCheckedRadioButtonId());
                // Each checked color button maps to one Color constant; an unknown id leaves the
                // current color unchanged.
                switch (checkedId) {
                    case R.id.right_btn:
                        signatureView.setPenColor(Color.BLACK);
                        break;
                    case R.id.linear_info2:
                        signatureView.setPenColor(Color.RED);
                        break;
                    case R.id.image_info1:
                        signatureView.setPenColor(Color.BLUE);
                        break;
                    case R.id.linear_info1:
                        signatureView.setPenColor(Color.GREEN);
                        break;
                    case R.id.image_info2:
                        signatureView.setPenColor(Color.YELLOW);
                        break;
                    default:
                        break;
                }
            }
        });

        // 笔的粗细
        rgpPanit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("ADC", "checkedId:" + checkedId + "rgp:" + group.getCheckedRadioButtonId());

                // The max, middle and min buttons give 30, 23 and 15, which differ from the 30, 25
                // and 20 chosen by setUserPenSize for the same buttons.
                switch (checkedId) {
                    case R.id.opinion_name:
                        signatureView.setPenSize(30);
                        break;
                    case R.id.admin_setting:
                        signatureView.setPenSize(23);
                        break;
                    case R.id.main_containor:
                        signatureView.setPenSize(15);
                        break;
                    default:
                        break;
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports a null image path and null raw data so the cancel is announced before
                // the screen closes.
                EWeixinBroadcastSender.getInstance().sentSignaturePicResult(null, null);
                finish();
            }
        });
        signatureView.setOnTextCompleteListener(new SignatureView.OnTextCompleteListener() {

            @Override
            public void onComplete(Bitmap bitmap) {
                // Every completed bitmap is appended to the panel's list, which the save branch
                // reads back and which the delete button trims.
                showview.addBitmap(bitmap);
            }
        });
        showview.startLine();
    }

    View.OnClickListener onClickListenerSign = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.selnotix.kkplus.R.id.signa_clear:
                    signatureView.clearCanvas();
                    showview.deletAllBitmap();
                    break;
                case com.selnotix.kkplus.R.id.signa_delete:
                    showview.deletBitmap();
                    break;
                case R.id.public_number_icon:
                    // The panel's list is read directly; a null or empty list returns without
                    // saving, and the screen stays open.
                    ArrayList<Bitmap> bitmaps = showview.bitmaps;

                    if (bitmaps == null || bitmaps.size() == 0) {
                        return;
                    }
                    // The line is hidden and the timer stopped before the capture so that the
                    // window is read in that state. The 800 ms sleep blocks the UI thread, and an
                    // interrupt is only logged before the capture goes ahead.
                    showview.setHideLine(true);
                    showview.stopTimer();
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Bitmap bitmap = getBackground(showview);
                    try {

                        File fileDir = null;
                        // From API 30 (R) the app's external cache dir is used; earlier releases
                        // write to the shared Pictures directory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            fileDir = getExternalCacheDir();
                        } else {
                            fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                        }
                        // The file goes under a temp subfolder named by the current millis, for
                        // example temp/1700000000000.png, and the parent folders are created from
                        // its path before opening.
                        File preBmpFile = new File(fileDir, "temp/" + System.currentTimeMillis() + ".png");
                        FileUtil.checkAndCreateDirs(preBmpFile.getAbsolutePath());
                        Log.i("ADC", "2bitmap w:" + bitmap.getWidth() + "bitmap h:" + bitmap.getHeight());
                        FileOutputStream fos = null;
                        // If the file cannot be opened, two nulls are broadcast and the screen
                        // closes; the finally block closes the stream on both the success and the
                        // failure path.
                        try {
                            fos = new FileOutputStream(preBmpFile);
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            EWeixinBroadcastSender.getInstance().sentSignaturePicResult(null, null);
                            SignatureActivity.this.finish();
                            return;
                        } finally {
                            FileUtil.closeOutputStream(fos);
                        }

                        // On success only the PNG path is sent, because this screen has no raw
                        // stroke data. Any other exception is caught below and only logged, with
                        // no broadcast and no finish.
                        EWeixinBroadcastSender.getInstance().sentSignaturePicResult(preBmpFile.toString(), null);
                        SignatureActivity.this.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 截取屏幕中该控件所在区域的图片
     */
    public Bitmap getBackground(View v) {
        // Copies the whole decor view's drawing cache and crops it. The crop's origin is v's
        // on-screen position, and its size comes from the panel's getWidthLocation and
        // getHeightLocation. Returns null only when the decor view is null.
        showview.refersh();
        View view = getWindow().getDecorView();
        if (view == null) {
            return null;
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // A copy is taken because the cache is disabled and released right after.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.buildDrawingCache(false);
        if (bmp != null) {
            int bgWidth = v.getWidth(); // 获得要截取的控件宽高
            int bgHeight = v.getHeight();
            int[] location = new int[2];
            v.getLocationOnScreen(location); // 获得控件位于全屏的坐标
            // 截取bmp中的一块，参数为要截取的控件的左上角坐标以及宽高，注意，一定是在屏幕坐标下的左上角
            bmp = Bitmap.createBitmap(bmp, location[0], location[1], showview.getWidthLocation(),
                    showview.getHeightLocation());
        }
        return bmp;
    }

    /**
     * Pen-size codes 1, 2 and 3 give sizes 20, 25 and 30 and check the matching button. Any other
     * code changes nothing and leaves size 22 from initView with no size button checked.
     */
    void setUserPenSize(int penSize) {
        switch (penSize) {
            case 1:
                signatureView.setPenSize(20);
                mPaintMin.setChecked(true);
                break;
            case 2:
                signatureView.setPenSize(25);
                mPaintMiddle.setChecked(true);
                break;
            case 3:
                signatureView.setPenSize(30);
                mPaintMax.setChecked(true);
                break;
        }
    }

    /**
     * Unknown or null names keep the black set in initView and check no button.
     */
    void setUserPenColor(String penColor) {
        // Null is mapped to an empty string because a Java switch on a null String throws
        // NullPointerException.
        switch (penColor == null ? "" : penColor) {
            case "black":
                signatureView.setPenColor(Color.BLACK);
                rbBlackPanit.setChecked(true);
                break;
            case "red":
                signatureView.setPenColor(Color.RED);
                rbRedPanit.setChecked(true);
                break;
            case "blue":
                signatureView.setPenColor(Color.BLUE);
                rbBluePanit.setChecked(true);
                break;
            case "green":
                signatureView.setPenColor(Color.GREEN);
                rbGreenPanit.setChecked(true);
                break;
            case "yellow":
                signatureView.setPenColor(Color.YELLOW);
                rbYellowPanit.setChecked(true);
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
}
