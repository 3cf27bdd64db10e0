/*
 * Shows a list of pictures full screen in a ViewPager: each page builds its ImageView when the
 * pager asks for it, fills it through load, from a file at once or from the web on its own thread,
 * and is removed again when the pager drops it. A page change updates the position text through
 * showIndex, which also runs once for the start page.
 */
package com.lorretec.eweixin.portalUI.chat.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.BitmapUtil;
import com.lorretec.common.util.IOUtil;
import com.selnotix.kkplus.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The picture viewer: "picPaths" (files, or web addresses loaded with their cookie from the
 * "httpResCookies" bundle), shown one at a time from "index" and swiped; a tap closes it.
 */
public class BigPicScanActivity extends Activity {
    private static final String TAG = "BigPicScanActivity";

    private ArrayList<String> paths;
    /**
     * Cookie per web address, keyed by the full path; null when the intent carries none.
     */
    private Bundle cookies;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_big_pic_scan);
        paths = getIntent().getStringArrayListExtra("picPaths");
        // A missing list becomes empty, so the pager has no pages and the position text stays
        // blank.
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        cookies = getIntent().getBundleExtra("httpResCookies");
        indexView = (TextView) findViewById(R.id.big_pic_index);
        ViewPager pager = (ViewPager) findViewById(R.id.big_pic_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(BigPicScanActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                load(image, paths.get(position));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // An out-of-range start falls back to the first page: index 5 with 3 pictures gives 0.
        index = index < 0 || index >= paths.size() ? 0 : index;
        pager.setCurrentItem(index, false);
        // Sets the text for the start page directly, also when it is page 0 and the pager reports
        // no change.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions are shown from 1: position 0 of 3 pictures reads 1/3.
        indexView.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size());
    }

    private void load(final ImageView image, final String path) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            image.setImageBitmap(BitmapUtil.getScaledBitmapForPlugin(path, 2048, 2048));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    // The cookie is looked up by the exact path string.
                    String cookie = cookies == null ? null : cookies.getString(path);
                    if (cookie != null) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // The bitmap is set on the UI thread; a stream that doesn't decode gives null,
                    // which clears the image.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A failed connection or read is only logged; the page stays empty.
                    Log.error(TAG, "load " + path, e);
                } finally {
                    // The stream is closed on both paths; it is still null when opening failed.
                    IOUtil.closeInputStream(in);
                }
            }
        }).start();
    }
}
