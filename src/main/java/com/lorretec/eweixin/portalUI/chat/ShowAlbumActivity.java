/*
 * Loads picture paths from AlbumHelper into paths and shows them through AlbumGridAdapter, which
 * is given the same chosen list, so the marks it draws follow the taps. The click handler, the
 * count in the title bar and send() all work on that one chosen list. childOnCreate must set
 * maxCount and fill paths before the adapter and handler use them.
 */
package com.lorretec.eweixin.portalUI.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.chat.util.AlbumHelper;
import com.lorretec.eweixin.portalUI.chat.util.MediaItem;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture picker (extra "max_count": how many may be chosen, 1 when not given): the device's
 * newest pictures in a grid; a tap chooses or un-chooses one, and "done" sends the local
 * broadcast "kk.send_multi_pics" with the chosen pictures ("kk.send_multi_pics_list", in the
 * order chosen), and the screen closes. With one to choose, the tap itself sends. Back closes
 * without a broadcast.
 */
public class ShowAlbumActivity extends TitleManageActivity {
    public static final String ACTION_SEND_MULTI_PICS = "kk.send_multi_pics";

    private final List<String> paths = new ArrayList<String>();
    private final ArrayList<String> chosen = new ArrayList<String>();
    private int maxCount;
    private BaseAdapter adapter;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.activity_show_album);
        setTitleName(getString(R.string.image_album_title));
        // A missing, zero or negative extra falls back to 1: for example, max_count 0 gives
        // single-pick mode.
        maxCount = Math.max(1, getIntent().getIntExtra("max_count", 1));
        // Only the paths are kept; a grid position indexes straight into paths.
        for (MediaItem item : AlbumHelper.getHelper().getOneHundredPhoto(this).albumList) {
            paths.add(item.mediaPath);
        }
        // In single-pick mode no count is shown, since the first tap sends.
        if (maxCount > 1) {
            showCount();
        }
        GridView grid = (GridView) findViewById(R.id.album_grid);
        adapter = new AlbumGridAdapter(this, paths, 80, chosen);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // Here chosen is still empty, so it holds exactly the tapped path when sent.
                if (maxCount == 1) {
                    chosen.add(path);
                    send();
                    return;
                }
                // A chosen picture is un-chosen on tap; a new one is added only under the limit.
                // With a maximum of 3 and 3 chosen, a fourth picture's tap changes nothing, but
                // the count is still redrawn.
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() < maxCount) {
                    chosen.add(path);
                }
                showCount();
                // The adapter reads the shared chosen list, so a redraw is needed for the marks to
                // change.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showCount() {
        setPlusIconText(getString(R.string.image_album_done) + "(" + chosen.size() + "/" + maxCount + ")");
    }

    @Override
    protected void onClickPlusIcon() {
        // Pressing done with nothing chosen does nothing and keeps the picker open.
        if (!chosen.isEmpty()) {
            send();
        }
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    private void send() {
        Intent intent = new Intent(ACTION_SEND_MULTI_PICS);
        // A copy is sent, so the broadcast does not share the activity's list.
        intent.putStringArrayListExtra("kk.send_multi_pics_list", new ArrayList<String>(chosen));
        intent.putExtra("kk.send_multi_pics_src", false);
        intent.putExtra("kk.send_album_select_mimeType", "image/*");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
