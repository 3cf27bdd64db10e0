package com.lorretec.eweixin.portalUI.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.chat.util.SendImageCache;
import com.selnotix.kkplus.R;

import java.util.ArrayList;

/**
 * The album screen (extras "icon_list": the pictures, "album_name": the title, "request_code":
 * the asker's code). A tap chooses a picture: the local broadcast "kk.send_multi_pics" carries
 * the request code and the chosen pictures to the asker, and the screen closes.
 */
public class ShowAlbumDetailActivity extends TitleManageActivity {
    private ArrayList<String> paths;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.show_album_detail_activity);
        setTitleName(getIntent().getStringExtra("album_name"));
        paths = getIntent().getStringArrayListExtra("icon_list");
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        GridView grid = (GridView) findViewById(R.id.album_grid);
        grid.setAdapter(new AlbumGridAdapter(this, paths, 80, null));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SendImageCache.getInstance().select(paths.get(position));
                Intent intent = new Intent("kk.send_multi_pics");
                intent.putExtra("kk.send_multi_pics_requestcode", getIntent().getStringExtra("request_code"));
                intent.putStringArrayListExtra("kk.send_multi_pics_list", new ArrayList<String>(SendImageCache.getInstance().getSelected()));
                LocalBroadcastManager.getInstance(ShowAlbumDetailActivity.this).sendBroadcast(intent);
                finish();
            }
        });
    }
}
