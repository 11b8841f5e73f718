/*
 * Feeds a RecyclerView with one clickable title per row. Adapter positions map to the group list
 * shifted by one for the leading all-issues row. The adapter keeps the list it was given, not a
 * copy, so changes to that list show only after the caller notifies the adapter.
 */
package com.zenratra.keosklib.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.interfaces.MenuGroupsDelegateInterface;
import com.zenratra.keosklib.serverapi.overview.GroupWithLatestIssueDownloadApiCall;

import java.util.ArrayList;

/**
 * Rows of the shop menu and of the group overview: first a row for all issues, then one row per group.
 * A tap asks the delegate for the covers of all groups or of the tapped group.
 */
public class MenuGroupsAdapter extends RecyclerView.Adapter<MenuGroupsAdapter.ViewHolder> {

    private final ArrayList<GroupWithLatestIssueDownloadApiCall.Group> mGroups;
    private final Context mContext;
    private final MenuGroupsDelegateInterface mDelegate;

    public MenuGroupsAdapter(ArrayList<GroupWithLatestIssueDownloadApiCall.Group> groups, Context context, MenuGroupsDelegateInterface delegate) {
        // A null list becomes empty, which leaves just the all-issues row.
        mGroups = groups != null ? groups : new ArrayList<GroupWithLatestIssueDownloadApiCall.Group>();
        mContext = context;
        mDelegate = delegate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of the menu_groups_item layout must be a TextView, or this cast fails.
        TextView row = (TextView) LayoutInflater.from(mContext).inflate(R.layout.menu_groups_item, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position 0 is the row of all issues, the groups follow it
        if (position == 0) {
            holder.mTitle.setText(R.string.menu_groups_all);
            // The listener is set again on each bind because holders are reused across positions
            // and would otherwise keep an old row's action.
            holder.mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDelegate.showAllGroupsCovers();
                }
            });
        } else {
            // Shifted by one for the all-issues row: position 3 shows the group at index 2.
            final GroupWithLatestIssueDownloadApiCall.Group group = mGroups.get(position - 1);
            holder.mTitle.setText(group.getTitle());
            holder.mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDelegate.showGroupCovers(group.getExternal_id(), group.getTitle());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of groups: four groups make five rows.
        return mGroups.size() + 1;
    }

    /**
     * The row view itself is the title, so no child lookup is needed.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;

        ViewHolder(TextView view) {
            super(view);
            mTitle = view;
        }
    }
}
