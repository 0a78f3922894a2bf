/*
 * Stand-in for the sectioned list adapter library that no registry here serves, written from the
 * calls of GroupContactInfoAdapter: a BaseAdapter and SectionIndexer whose rows carry their
 * section's header, and which tells AmazingListView how to show the pinned header.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** Called when the list wants more rows; this adapter pages nothing by itself. */
    protected abstract void onNextPageRequested(int page);

    /** Shows or hides the row's own section header. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the pinned header for the section of the row at position, at the given opacity. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View res = getAmazingView(position, convertView, parent);
        bindSectionHeader(res, position,
                getPositionForSection(getSectionForPosition(position)) == position);
        return res;
    }

    /** Gone for an empty list, pushed up while the next section's first row is right below. */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        if (position == getPositionForSection(getSectionForPosition(position) + 1) - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }
}
