/*
 * Binds each call member to a grid tile and finds the tile again for a member. On bind, the
 * member's pid is looked up in the contacts for a name and icon. Video shows only for state 1 with
 * videoLive, and state text only for 0 and 2. getViewHolderSurfaceView goes from a member to its
 * position in the shared list, then to the bound holder through the RecyclerView kept at
 * construction, so only tiles bound on screen yield a view. Callers change items in place and must
 * notify the adapter.
 */
package com.lorretec.eweixin.portal.rtc.nim2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.rtc.nim2.Nim2RtcItem;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.selnotix.kkplus.R;

import java.util.List;

/** The member grid of a multi-party call: head, name, state and the member's video. */
public class Nim2MultiAdapter extends RecyclerView.Adapter<Nim2MultiAdapter.ItemHolder> {
    private final RecyclerView recyclerView;
    /**
     * The caller's list, kept by reference; its order is the tile order and the lookup order of
     * getViewHolderSurfaceView.
     */
    private final List<Nim2RtcItem> items;

    public Nim2MultiAdapter(RecyclerView recyclerView, List<Nim2RtcItem> items) {
        this.recyclerView = recyclerView;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim2_multi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Nim2RtcItem item = items.get(position);
        PersonInfo person = ContactModule.getInstance().getPerson(item.pid);
        // An unknown pid gives an empty name and the default head instead of a contact icon.
        String name = person == null ? "" : person.getNameN18i();
        holder.name.setText(name);
        if (person == null) {
            holder.head.setImageResource(R.drawable.eweixin_contactor_default);
        } else {
            holder.head.setImageBitmap(ContactModule.getInstance().getPersonIcon(person.userID, name));
        }
        // GONE rather than INVISIBLE, so a member who has not joined, or has joined without live
        // video, takes no video space.
        holder.video.setVisibility(item.state == 1 && item.videoLive ? View.VISIBLE : View.GONE);
        // State 0 shows waiting and 2 shows no answer; any other state, 1 included, clears the
        // text a recycled tile may still hold.
        if (item.state == 0) {
            holder.state.setText(R.string.m02_rtc_multi_waiting);
        } else if (item.state == 2) {
            holder.state.setText(R.string.m02_rtc_multi_no_answer);
        } else {
            holder.state.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The video view of the item's tile; null while the tile is not laid out. */
    public IVideoRender getViewHolderSurfaceView(Nim2RtcItem item) {
        // indexOf matches by equals, so the item need not be the same instance; an item not in the
        // list gives -1 and so null.
        int index = items.indexOf(item);
        // This returns null for a position that is not bound, for example a tile scrolled off or
        // one added but not yet laid out.
        RecyclerView.ViewHolder holder = index < 0 ? null : recyclerView.findViewHolderForAdapterPosition(index);
        return holder == null ? null : ((ItemHolder) holder).video;
    }

    /**
     * Finds the four views once per inflated tile, so binding does no lookups.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView state;
        final NERtcVideoView video;

        ItemHolder(View view) {
            super(view);
            head = (ImageView) view.findViewById(R.id.nim2_multi_item_head);
            name = (TextView) view.findViewById(R.id.nim2_multi_item_name);
            state = (TextView) view.findViewById(R.id.nim2_multi_item_state);
            video = (NERtcVideoView) view.findViewById(R.id.nim2_multi_item_video);
        }
    }
}
