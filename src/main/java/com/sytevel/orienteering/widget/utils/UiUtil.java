package com.sytevel.orienteering.widget.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 尺寸换算与触摸区域
 */
public class UiUtil {

    /**
     * dp 转 px with the system display metrics, for code that has no Context.
     */
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp 转 px with the context's display metrics.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 扩大 view 的点击区域 by the given dp on each side, through a TouchDelegate on its parent.
     * Several views of one parent can be expanded; the area follows the view's current position
     * and is ignored while the view is not visible.
     */
    public static void expandViewTouchDelegate(View view, int top, int bottom, int left, int right) {
        View parent = (View) view.getParent();
        ExpandTouchDelegate delegate;
        if (parent.getTouchDelegate() instanceof ExpandTouchDelegate) {
            delegate = (ExpandTouchDelegate) parent.getTouchDelegate();
        } else {
            delegate = new ExpandTouchDelegate(parent);
            parent.setTouchDelegate(delegate);
        }
        Context context = view.getContext();
        delegate.targets.add(new Target(view, dip2px(context, top), dip2px(context, bottom),
                dip2px(context, left), dip2px(context, right)));
    }

    private static class Target {
        final View view;
        final int top;
        final int bottom;
        final int left;
        final int right;

        Target(View view, int top, int bottom, int left, int right) {
            this.view = view;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
        }

        /**
         * The expanded area in the parent's coordinates, computed from the current layout.
         */
        Rect bounds() {
            Rect rect = new Rect();
            view.getHitRect(rect);
            rect.set(rect.left - left, rect.top - top, rect.right + right, rect.bottom + bottom);
            return rect;
        }
    }

    /**
     * Sends a touch that lands in a target's expanded area to that target, centred on it. The
     * target is chosen on ACTION_DOWN; later events of the gesture go to it until it ends.
     */
    private static class ExpandTouchDelegate extends TouchDelegate {
        final List<Target> targets = new ArrayList<>();
        private final int slop;
        private Target current;

        ExpandTouchDelegate(View parent) {
            super(new Rect(), parent);
            slop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                current = null;
                for (Target target : targets) {
                    if (target.view.getVisibility() == View.VISIBLE && target.bounds().contains(x, y)) {
                        current = target;
                        break;
                    }
                }
            } else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL) {
                return false;
            }
            Target target = current;
            if (target == null) {
                return false;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                current = null;
            }

            Rect slopBounds = target.bounds();
            slopBounds.inset(-slop, -slop);
            MotionEvent copy = MotionEvent.obtain(event);
            if (slopBounds.contains(x, y)) {
                copy.setLocation(target.view.getWidth() / 2f, target.view.getHeight() / 2f);
            } else {
                // Outside the area: a point off the view, so it drops its pressed state.
                copy.setLocation(-(slop * 2), -(slop * 2));
            }
            boolean handled = target.view.dispatchTouchEvent(copy);
            copy.recycle();
            return handled;
        }
    }
}
