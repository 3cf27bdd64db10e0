/*
 * Fills a grid with the paths from AlbumHelper's getOneHundredPhoto. A tap sends the one chosen
 * path, with the bundle's request_code, by local broadcast and then pops the panel. The bundle
 * given to the constructor is read through getBundle only at tap time, so receivers can tell
 * different askers apart by that code string.
 */
package com.lorretec.eweixin.portalUIPad.personDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorretec.eweixin.portalUI.chat.AlbumGridAdapter;
import com.lorretec.eweixin.portalUI.chat.util.AlbumHelper;
import com.lorretec.eweixin.portalUI.chat.util.MediaItem;
import com.lorretec.eweixin.portalUIPad.setting.TitleManagePopDialog;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pad picture picker (bundle "request_code": the asker's code; "single_select": one picture):
 * the device's newest pictures; a tap chooses one. As the album screens do, the local broadcast
 * "kk.send_multi_pics" carries the request code ("kk.send_multi_pics_requestcode") and the chosen
 * picture ("kk.send_multi_pics_list") to the asker, and the panel goes back.
 */
public class ShowAlbumDialog extends TitleManagePopDialog {
    /**
     * Filled once in onCreateView; grid positions index this list, so it must not change while the
     * grid shows it.
     */
    private final List<String> paths = new ArrayList<String>();

    public ShowAlbumDialog(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public void onCreateView() {
        setContentView(R.layout.pad_m05_show_album_dialog);
        setTitleName(context.getResources().getString(R.string.image_album_title));
        setLeftStr(context.getResources().getString(R.string.pad_m05_str_setting_title_back));
        setFilletBg();
        // Only each item's mediaPath is kept.
        for (MediaItem item : AlbumHelper.getHelper().getOneHundredPhoto(context).albumList) {
            paths.add(item.mediaPath);
        }
        GridView grid = (GridView) contentView.findViewById(R.id.pad_album_grid);
        grid.setAdapter(new AlbumGridAdapter(context, paths, 90, null));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The single pick is wrapped in a list, so the extra has the same list type that a
                // multi-picture result would use.
                ArrayList<String> chosen = new ArrayList<String>();
                chosen.add(paths.get(position));
                Intent intent = new Intent("kk.send_multi_pics");
                // The bundle passed to the constructor must not be null, as it is read here; a
                // missing request_code key sends null as the code.
                intent.putExtra("kk.send_multi_pics_requestcode", getBundle().getString("request_code"));
                intent.putStringArrayListExtra("kk.send_multi_pics_list", chosen);
                // LocalBroadcastManager delivers only to receivers registered with it inside this
                // app's process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // The panel goes back right after the broadcast is sent.
                PopDialogManager.getInstance().back();
            }
        });
    }

    @Override
    public String getItemId() {
        return "ShowAlbum";
    }
}
