/*
 * Lists the downloaded issues read from the database in a grid of one column in portrait and three
 * in landscape, with per-column left offsets that spread the items across the width. Taps on rows
 * are handled by the adapter, which calls reloadList after a delete to query the database again.
 */
package com.zenratra.keosklib.mainmenu;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.tracking.TrackingManager;

public class DownloadsActivity extends Activity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DownloadsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        CoverItemList coverItemList = DatabaseFacade.getDownloadedCoverItems(null, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.downloads_recycler_view);
        // The span count is reset on every layout pass, so a rotation switches the column count
        // without rebuilding the manager.
        mLayoutManager = new GridLayoutManager(this, 1) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    setSpanCount(1);
                else
                    setSpanCount(3);
                super.onLayoutChildren(recycler, state);
            }
        };
        mRecyclerView.setLayoutManager((GridLayoutManager) mLayoutManager);
        mAdapter = new DownloadsAdapter(coverItemList.getCoverItems(), this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = gridLayoutManager.getSpanCount();
                int imageWidth = 233;
                // Spreads the leftover width over spanCount+1 gaps, taking items as 233 wide. With
                // a 1000-wide list and 3 columns, spacing is (1000-699)/4 = 75, and the item in
                // column 2 gets a left offset of 2*75/3 = 50.
                int spacing = (parent.getWidth()-(spanCount*imageWidth))/(spanCount+1);
                if(spanCount == 0)
                    super.getItemOffsets(outRect, view, parent, state);
                else
                    outRect.left = (parent.getChildViewHolder(view).getAdapterPosition()%gridLayoutManager.getSpanCount())*spacing/spanCount;
            }
        });

    }

    public void closeButtonClicked(View v) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.DOWNLOADEDISSUES_CLOSE_CLICK, null, 0, null);
        finish();
    }

    /**
     * Replaces the adapter's list with a fresh query; the adapter calls this after a delete.
     */
    public void reloadList() {
        CoverItemList coverItemList = DatabaseFacade.getDownloadedCoverItems(null, this);
        mAdapter.updateList(coverItemList.getCoverItems());
    }
}
