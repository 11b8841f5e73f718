/*
 * Feeds the toolbar's table of contents to a RecyclerView: each row is one section of the
 * LinkedHashMap, in the map's insertion order. Each row shows the section title and passes that
 * section's article summaries on to its MagazineToolbarIndexItem.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MagazineToolbarIndexAdapter extends RecyclerView.Adapter<MagazineToolbarIndexAdapter.MagazineToolbarIndexViewHolder> {
    private LinkedHashMap<String, ArrayList<ArticleSummary>> mIndexData;

    private MagazineToolbar.MagazineToolbarInterface mMagazineToolbarInterface;

    /**
     * The map is kept as the adapter's data, so the row count and order follow the map's size and
     * insertion order.
     */
    MagazineToolbarIndexAdapter(LinkedHashMap<String, ArrayList<ArticleSummary>> indexData, MagazineToolbar.MagazineToolbarInterface magazineToolbarInterface) {
        mIndexData = indexData;

        mMagazineToolbarInterface = magazineToolbarInterface;
    }

    @Override
    public MagazineToolbarIndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the inflated layout must be a MagazineToolbarIndexItem, or this cast fails.
        // The host interface is passed in here, before any bind, because the item uses it when it
        // builds its rows.
        MagazineToolbarIndexItem item = (MagazineToolbarIndexItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.magazine_toolbar_index_item, parent, false);

        item.mMagazineToolbarInterface = mMagazineToolbarInterface;

        return new MagazineToolbarIndexViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MagazineToolbarIndexViewHolder holder, int position) {
        // The key is looked up by position in insertion order, and the key set is copied into an
        // array on every bind; for example, position 2 gives the third section added to the map.
        String section = (String) mIndexData.keySet().toArray()[position];

        // Rows alternate in colour: even positions (0, 2, ...) get an opaque white background and
        // odd positions a transparent one.
        if (position % 2 == 0)
            holder.mMagazineToolbarIndexItem.setBackgroundColor(0xffffffff);
        else
            holder.mMagazineToolbarIndexItem.setBackgroundColor(0x00000000);

        holder.setSection(section);

        holder.setDataInView(mIndexData.get(section));
    }

    @Override
    public int getItemCount() {
        return mIndexData.size();
    }

    public static class MagazineToolbarIndexViewHolder extends RecyclerView.ViewHolder {
        MagazineToolbarIndexItem mMagazineToolbarIndexItem;

        TextView mSection;

        public MagazineToolbarIndexViewHolder(MagazineToolbarIndexItem itemView) {
            super(itemView);

            mMagazineToolbarIndexItem = itemView;

            mSection = itemView.findViewById(R.id.magazine_toolbar_index_item_title);
        }

        public void setSection(String section) {
            mSection.setText(section);
        }

        public void setDataInView(ArrayList<ArticleSummary> summary) {
            mMagazineToolbarIndexItem.setDataInView(summary);
        }
    }
}
