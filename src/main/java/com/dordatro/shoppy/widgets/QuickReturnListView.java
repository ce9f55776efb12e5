/*
 * Measures every adapter row off-screen to build a table of row top offsets and the total content
 * height. It then uses that table to turn the first visible position into a pixel scroll amount
 * for the whole list. computeScrollY must run after layout has given the list a width, and again
 * whenever rows change, before getComputedScrollY returns useful values. Until then the table is
 * empty and the scroll reads as 0.
 */
package com.dordatro.shoppy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that knows the top offset of every row, so the quick-return search bar can follow
 * the scroll position of the whole list.
 */
public class QuickReturnListView extends ListView {

    private int[] itemOffsetY = new int[0];
    private int listHeight;
    private boolean scrollIsComputed;
    private int transitionEffect;

    public QuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures every row of the adapter (headers included) to find each row's top offset. */
    public void computeScrollY() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Rows are measured at exactly the list's inner width with unbounded height, so wrapped
        // text gets its real height. Before layout the width is 0, and the max keeps the padding
        // from making it negative.
        int widthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemOffsetY = new int[count];
        listHeight = 0;
        for (int i = 0; i < count; i++) {
            // Passing null as convertView means no view is recycled: each row is a new view, used
            // only for measuring.
            View view = adapter.getView(i, null, this);
            view.measure(widthSpec, heightSpec);
            // Offsets add each row's height plus a divider between rows, but not after the last
            // row. Rows 40 and 60 high with a 2 px divider give offsets 0 and 42 and a list height
            // of 102.
            itemOffsetY[i] = listHeight;
            listHeight += view.getMeasuredHeight() + (i < count - 1 ? getDividerHeight() : 0);
        }
        scrollIsComputed = true;
    }

    public boolean isScrollYComputed() {
        return scrollIsComputed;
    }

    /** How far the list content is scrolled: the first visible row's top offset minus its top. */
    public int getComputedScrollY() {
        int position = getFirstVisiblePosition();
        View first = getChildAt(0);
        // With no child yet, or a position past the table (rows added since the last
        // computeScrollY), the list reads as unscrolled.
        if (first == null || position >= itemOffsetY.length) {
            return 0;
        }
        // For example, first visible position 3 with offset 300 and its top at -20 gives 320.
        return itemOffsetY[position] - first.getTop();
    }

    public int getListHeight() {
        return listHeight;
    }

    public void setTransitionEffect(int effect) {
        transitionEffect = effect;
    }
}
