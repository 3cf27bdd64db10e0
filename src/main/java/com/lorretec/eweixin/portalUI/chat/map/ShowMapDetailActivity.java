/*
 * Shows a location message's place: the intent's coordinates and message JSON fill the title,
 * address and coordinate texts at once, while a background thread downloads the map service's
 * snapshot into the cache and hands the decoded bitmap back to the UI thread. The coordinates are
 * shown even when the JSON can't be read.
 */
package com.lorretec.eweixin.portalUI.chat.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.transfer.TransferPrivateHelper;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.item.LocationItemView;
import com.selnotix.kkplus.R;

import java.io.File;
import java.util.Map;

/**
 * A location message's place (extras "longitude", "latitude" and the message's "contentJson"): the
 * map service's snapshot of it, its title, address and coordinates.
 */
public class ShowMapDetailActivity extends TitleManageActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.show_map_detail_activity);
        setTitleName(getString(R.string.map_detail_title));
        // A missing extra gives 0, so either coordinate defaults to 0 and the snapshot is still
        // requested for that point.
        final double longitude = getIntent().getDoubleExtra("longitude", 0);
        final double latitude = getIntent().getDoubleExtra("latitude", 0);
        try {
            Map<String, Object> json = JSONParser.parse(getIntent().getStringExtra("contentJson"));
            ((TextView) findViewById(R.id.map_detail_title)).setText((String) json.get("title"));
            ((TextView) findViewById(R.id.map_detail_address)).setText((String) json.get("address"));
        } catch (Exception e) {
            // An absent or unreadable JSON only leaves the title and address as the layout has
            // them.
            Log.error("ShowMapDetailActivity", "location unreadable", e);
        }
        ((TextView) findViewById(R.id.map_detail_coordinates)).setText(getString(R.string.location_coordinates, longitude, latitude));
        // One fixed file in the cache directory serves every opening of this screen.
        final File file = new File(getCacheDir(), "map_detail.png");
        new Thread() {
            @Override
            public void run() {
                String url = LocationItemView.generateMapImageUrl(String.valueOf(longitude), String.valueOf(latitude));
                // The file is decoded only when the download returns 0; any other result leaves
                // map null and the image unset.
                final Bitmap map = TransferPrivateHelper.downloadWebRes(url, file.getPath()) == 0 ? BitmapFactory.decodeFile(file.getPath()) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the bitmap when the download failed or the screen was destroyed
                        // while it ran.
                        if (map != null && !isDestroyed()) {
                            ((ImageView) findViewById(R.id.map_detail_image)).setImageBitmap(map);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onClickBack() {
        finish();
    }
}
