/*
 * Fills a grid with square, centre-cropped thumbnails of the given picture paths, sizeDp on each
 * side. When a chosen collection is passed, each tile gets a 3dp inset whose background is blue if
 * its path is in the collection and transparent if not, so the inset shows as a frame. The
 * collection is read on each bind, so a caller that changes it refreshes the frames by notifying
 * the adapter.
 */
package com.lorretec.eweixin.portalUI.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.BitmapUtil;

import java.util.Collection;
import java.util.List;

/** The pictures of an album in a grid, the chosen ones (if any are kept) framed. */
public class AlbumGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> paths;
    private final int sizeDp;
    /**
     * Null turns framing off; the collection is kept by reference, not copied.
     */
    private final Collection<String> chosen;

    public AlbumGridAdapter(Context context, List<String> paths, int sizeDp, Collection<String> chosen) {
        this.context = context;
        this.paths = paths;
        this.sizeDp = sizeDp;
        this.chosen = chosen;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when paths shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; anything else gets a new one.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = AndroidUtil.dip2px(context, sizeDp);
        image.setLayoutParams(new GridView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (chosen != null) {
            int padding = AndroidUtil.dip2px(context, 3);
            image.setPadding(padding, padding, padding, padding);
            // The background is set on every bind, so a recycled tile never keeps another path's
            // frame.
            image.setBackgroundColor(chosen.contains(paths.get(position)) ? Color.rgb(0x1e, 0x88, 0xe5) : Color.TRANSPARENT);
        }
        // The bitmap is decoded again on each bind, with nothing cached here.
        image.setImageBitmap(BitmapUtil.getScaledBitmap2(paths.get(position), 200, 200));
        return image;
    }
}
