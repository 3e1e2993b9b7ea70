// Stand-in for SwipeToLoadLayout's load-more callback (com.aspsine.swipetoloadlayout; not served here).
package com.aspsine.swipetoloadlayout;

/**
 * Called when the user drags the end of the list up past the footer and lets go.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
