// Stand-in for GravityPagerSnapHelper (com.github.rubensousa.gravitysnaphelper; served only for
// androidx): snaps a support RecyclerView one item at a time to its start edge.
package com.github.rubensousa.gravitysnaphelper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A PagerSnapHelper that lines items up with the start edge (after padding) instead of the
 * centre. Only the start edge is supported, the one the app asks for with Gravity.START, in
 * left-to-right, non-reversed LinearLayoutManager lists.
 */
public class GravityPagerSnapHelper extends PagerSnapHelper {

    public GravityPagerSnapHelper(int gravity) {
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        OrientationHelper helper = helperFor(layoutManager);
        int distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance;
        } else {
            out[1] = distance;
        }
        return out;
    }

    /**
     * The first visible item if at least half of it is still shown, otherwise the one after it.
     * Null once the last item is fully shown, so the end of the list is not pulled back.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION
                || manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return null;
        }
        View firstView = manager.findViewByPosition(first);
        OrientationHelper helper = helperFor(manager);
        int shown = helper.getDecoratedEnd(firstView) - helper.getStartAfterPadding();
        if (shown * 2 >= helper.getDecoratedMeasurement(firstView)) {
            return firstView;
        }
        return manager.findViewByPosition(first + 1);
    }

    /**
     * A fling moves at most one item: forwards to the item after the first visible one, backwards
     * to the first visible one itself.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        boolean forward = manager.canScrollHorizontally() ? velocityX > 0 : velocityY > 0;
        return forward ? Math.min(first + 1, manager.getItemCount() - 1) : first;
    }

    private static OrientationHelper helperFor(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
    }
}
