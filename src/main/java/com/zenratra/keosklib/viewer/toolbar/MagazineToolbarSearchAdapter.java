/*
 * Shows search results in a RecyclerView, one SearchContent per row. The click listener is
 * attached once, when a row is created. setData stores each bound result as the row's tag, so the
 * listener reads the tapped result from the view it receives. Section, title and teaser arrive as
 * HTML and go through Html.fromHtml, while the content line is built by the result itself.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.viewer.SearchContentsApiCall;

import java.util.ArrayList;

public class MagazineToolbarSearchAdapter extends RecyclerView.Adapter<MagazineToolbarSearchAdapter.MagazineToolbarSearchViewHolder> {

    ArrayList<SearchContentsApiCall.SearchContent> mData;
    View.OnClickListener mListener;

    MagazineToolbarSearchAdapter(ArrayList<SearchContentsApiCall.SearchContent> data, View.OnClickListener listener) {
        this.mData = data;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public MagazineToolbarSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magazine_toolbar_search_item, parent, false);
        // Rows are recycled, so attaching the listener here once per created row is enough for
        // every later bind.
        view.setOnClickListener(mListener);
        return new MagazineToolbarSearchViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull MagazineToolbarSearchViewHolder holder, int position) {
        holder.setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mData != null) ? mData.size() : 0;
    }

    public static class MagazineToolbarSearchViewHolder extends RecyclerView.ViewHolder {

        TextView mSection, mTeaser, mTitle, mContent;
        /**
         * Parent's context, passed to getSpannedContent when the content text is built.
         */
        Context mContext;

        public MagazineToolbarSearchViewHolder(View item, Context context) {
            super(item);
            mSection = item.findViewById(R.id.search_section);
            mTitle = item.findViewById(R.id.search_title);
            mTeaser = item.findViewById(R.id.search_teaser);
            mContent = item.findViewById(R.id.search_content);
            this.mContext = context;
        }

        public void setData(SearchContentsApiCall.SearchContent data) {
            // Only the first section name is shown. When the array is null or empty, the section
            // text is left untouched.
            if ((data.getSectionNames() != null) && (data.getSectionNames().length > 0)) {
                mSection.setText(Html.fromHtml(data.getSectionNames()[0]));
            }
            mTitle.setText(Html.fromHtml(data.getTitle()));
            // A null or empty teaser hides the view, and any other teaser makes it visible again,
            // so a reused row matches its current result.
            if ((data.getTeaser() != null) && (!data.getTeaser().equals(""))) {
                mTeaser.setText(Html.fromHtml(data.getTeaser()));
                mTeaser.setVisibility(View.VISIBLE);
            } else {
                mTeaser.setVisibility(View.GONE);
            }
            mContent.setText(data.getSpannedContent(mContext));
            // The tag is reset on every bind, so the listener always sees the result currently
            // shown in this row.
            itemView.setTag(data);
        }

    }


}
