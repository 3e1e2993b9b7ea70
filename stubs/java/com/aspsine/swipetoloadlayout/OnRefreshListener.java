// Stand-in for SwipeToLoadLayout's refresh callback (com.aspsine.swipetoloadlayout; not served here).
package com.aspsine.swipetoloadlayout;

/**
 * Called when the user pulls the list down past the header and lets go.
 */
public interface OnRefreshListener {
    void onRefresh();
}
