/*
 * Delegates data, ids, view types and data-set observers to a wrapped adapter. As each view is
 * returned, it passes the view to a ViewAnimator that fades and slides it in. The animator keeps
 * state for the adapter's whole life, so a position animates only when it is higher than any
 * position shown so far; rows scrolled back into view never animate again.
 */
package com.dordatro.shoppy.widgets.animation;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Wraps an adapter and lets each view fade and slide in the first time its position is shown.
 * The first batch starts together after the animator's delay; later ones start at once.
 */
public class AnimatedAdapter extends BaseAdapter {

    private final BaseAdapter wrapped;
    private final ViewAnimator animator = new ViewAnimator();
    private AbsListView listView;

    public AnimatedAdapter(BaseAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public ViewAnimator getAnimator() {
        return animator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        // When setListView has been called, the list's height sets the slide distance; otherwise
        // the parent passed to getView does.
        animator.animateFirstAppearance(position, view, listView != null ? listView : parent);
        return view;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    /** Runs the appear animation of views whose position has not been shown before. */
    public static class ViewAnimator {

        /**
         * Length of each appear animation, in milliseconds.
         */
        private static final long DURATION = 300;
        /**
         * Counted from the first animated view, not from each view; it is 0 until set.
         */
        private int animationDelay;
        /**
         * Highest position animated so far. It starts at -1 so that position 0 animates. Only the
         * maximum is kept, so scrolling back up to an earlier position never animates.
         */
        private int lastAnimatedPosition = -1;
        /**
         * Uptime of the first animated view, -1 until then. It fixes the moment the whole first
         * batch waits for.
         */
        private long firstAnimationTime = -1;

        public void setAnimationDelay(int delayMillis) {
            animationDelay = delayMillis;
        }

        void animateFirstAppearance(int position, View view, ViewGroup parent) {
            if (position <= lastAnimatedPosition) {
                return;
            }
            lastAnimatedPosition = position;
            long now = SystemClock.uptimeMillis();
            if (firstAnimationTime < 0) {
                firstAnimationTime = now;
            }
            // Each view waits only for what is left of the delay measured from the first view, so
            // views created together start together. With a 500 ms delay, a view made 120 ms after
            // the first waits 380 ms; any view made after 500 ms starts at once.
            long delay = Math.max(0, firstAnimationTime + animationDelay - now);
            // The view starts invisible and a quarter of the parent's height lower, for example
            // 200 px down in an 800 px list. A ViewPropertyAnimator starts on its own, so no start
            // call is needed.
            view.setAlpha(0f);
            view.setTranslationY(parent.getHeight() / 4f);
            view.animate().alpha(1f).translationY(0f).setStartDelay(delay).setDuration(DURATION);
        }
    }
}
