/*
 * A GridView that wraps any adapter set on it in HeaderFooterAdapter. The wrapper lays out
 * positions as header rows, then the real items, then footer rows. Each header or footer spans a
 * full row of cells. The view itself fills column 0, and RowFiller cells take its height for the
 * other columns. Adding or removing a header or footer, or a change in the real adapter, makes the
 * wrapper notify the grid.
 */
package com.torrevio.torrevio.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views. Each header or footer takes a whole row: its first
 * cell holds the view and the other cells of that row stay empty, as tall as the view, so that
 * the next row starts below it.
 */
public class GridViewHF extends GridView {

    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    /**
     * This is null until setAdapter gets a non-null adapter. Headers added before then are kept
     * and show once an adapter is set.
     */
    private HeaderFooterAdapter mWrapper;

    public GridViewHF(Context context) {
        super(context);
    }

    public GridViewHF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewHF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
        changed();
    }

    public void addFooterView(View v) {
        mFooters.add(v);
        changed();
    }

    public boolean removeFooterView(View v) {
        boolean removed = mFooters.remove(v);
        changed();
        return removed;
    }

    private void changed() {
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new wrapper is built on every call, and it registers an observer on the given adapter.
        mWrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    private int columns() {
        int n = getNumColumns();
        // A column count that is not positive is treated as one, so the row arithmetic below never
        // divides by zero.
        return n > 0 ? n : 1;
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderFooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Changes in the real adapter are forwarded so that the grid also sees the wrapper's
            // counts change.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return mHeaders.size() * columns();
        }

        private int itemCells() {
            int n = mAdapter.getCount();
            int cols = columns();
            // When there are footers, the item count is rounded up to whole rows so that each
            // footer starts in column 0. For 7 items and 3 columns this gives 9 cells, 2 of them
            // blank. With no footers there is no padding.
            return mFooters.isEmpty() ? n : (n + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + mFooters.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            // Header, blank and footer positions fall outside 0..count-1. They return null here,
            // -1 as their id and false for isEnabled, so they cannot be clicked.
            int p = position - headerCells();
            return p >= 0 && p < mAdapter.getCount() ? mAdapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerCells();
            return p >= 0 && p < mAdapter.getCount() ? mAdapter.getItemId(p) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headerCells();
            return p >= 0 && p < mAdapter.getCount() && mAdapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headerCells();
            if (p >= 0 && p < mAdapter.getCount()) {
                return mAdapter.getItemViewType(p);
            }
            // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling header, footer and blank cells
            // into other positions.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cols = columns();
            if (position < headerCells()) {
                // With 3 columns and 2 headers, position 4 is header 4/3 = 1 in column 4%3 = 1, so
                // it gets a RowFiller.
                return cell(mHeaders.get(position / cols), position % cols, parent);
            }
            int p = position - headerCells();
            if (p < mAdapter.getCount()) {
                return mAdapter.getView(p, convertView, parent);
            }
            if (p < itemCells()) {
                // This is a padding cell between the last item and the first footer row.
                return new View(parent.getContext());
            }
            int f = p - itemCells();
            return cell(mFooters.get(f / cols), f % cols, parent);
        }

        /**
         * Column 0 returns the header or footer view itself, and every other column gets a new
         * filler tied to it.
         */
        private View cell(View view, int column, ViewGroup parent) {
            if (column == 0) {
                // Non-grid layout params are replaced with the grid's own type, keeping the view's
                // height and spanning the cell's width.
                if (view.getLayoutParams() != null && !(view.getLayoutParams() instanceof LayoutParams)) {
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, view.getLayoutParams().height));
                }
                return view;
            }
            return new RowFiller(parent.getContext(), view);
        }
    }

    /** An empty cell as tall as the view in the first cell of its row, which is measured first. */
    private static class RowFiller extends View {
        private final View mFirst;

        RowFiller(Context context, View first) {
            super(context);
            mFirst = first;
            // INVISIBLE, not GONE, so the cell still takes up space in the row.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), mFirst.getMeasuredHeight());
        }
    }
}
