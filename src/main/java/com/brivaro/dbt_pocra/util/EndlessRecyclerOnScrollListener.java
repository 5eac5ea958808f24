package com.brivaro.dbt_pocra.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once, then blocks further calls until getItemCount() on the layout manager
 * returns a value larger than the last one recorded.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    private RecyclerView.LayoutManager mLayoutManager;

    protected EndlessRecyclerOnScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    protected EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        int totalItemCount = mLayoutManager.getItemCount();
        // This stays -1 unless the manager is a LinearLayoutManager. GridLayoutManager extends it,
        // so the second check calls the same findLastVisibleItemPosition().
        int lastVisibleItem = -1;
        if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // If it's still loading, we check to see if the item count has
        // changed, if so we conclude it has finished loading.
        if (loading && (totalItemCount > previousTotal)) {
            // Example: starting from 0, a value of 20 clears loading and records 20. After the
            // next onLoadMore, loading stays set until the value exceeds 20.
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && (totalItemCount <= (lastVisibleItem + 1))) {
            onLoadMore();

            // Setting loading right after the call stops onLoadMore from firing again on every
            // scroll event while data is loading.
            loading = true;
        }
    }

    /**
     * Call this when the data is replaced, so the recorded value starts again from 0.
     */
    public void resetState() {

        previousTotal = 0;

        this.loading = true;
    }

}
