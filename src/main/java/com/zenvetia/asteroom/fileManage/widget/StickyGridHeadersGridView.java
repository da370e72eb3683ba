/*
 * Wraps any StickyGridHeadersSimpleAdapter in HeadersAdapter, which flattens the items into grid
 * cells with a header cell and filler cells around each group; other adapters pass through
 * unchanged. setNumColumns and the wrapped adapter's change callbacks rebuild the cell list.
 * performItemClick and the long-click listener map a cell back to an item or a header before
 * reporting it. HeaderView stretches a header to the grid's width and FillerView copies its
 * neighbour's height, so each header fills its own row.
 */
package com.zenvetia.asteroom.fileManage.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zenvetia.asteroom.fileManage.widget.interfaces.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

/**
 * A GridView that shows the items of a StickyGridHeadersSimpleAdapter in groups: each run of
 * consecutive items with the same header id starts a new row with its header, which takes the
 * whole row. Item clicks report the position in the wrapped adapter.
 */
public class StickyGridHeadersGridView extends GridView
{
    public interface OnHeaderClickListener
    {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    public interface OnHeaderLongClickListener
    {
        boolean onHeaderLongClick(AdapterView<?> parent, View view, long id);
    }

    /**
     * Header cells are stored below this value, from -2 down.
     */
    private static final int FILLER = -1;

    /**
     * This is the count last given to setNumColumns. build treats any value below 1, such as 0 or
     * AUTO_FIT, as one column.
     */
    private int mColumns;
    private HeadersAdapter mHeadersAdapter;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnHeaderLongClickListener mOnHeaderLongClickListener;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The long click is consumed only when it lands on a header and the header listener
        // returns true.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return mHeadersAdapter != null && mHeadersAdapter.isHeader(position)
                        && mOnHeaderLongClickListener != null
                        && mOnHeaderLongClickListener.onHeaderLongClick(parent, view, id);
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener)
    {
        mOnHeaderClickListener = listener;
    }

    public void setOnHeaderLongClickListener(OnHeaderLongClickListener listener)
    {
        mOnHeaderLongClickListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns)
    {
        super.setNumColumns(numColumns);
        mColumns = numColumns;
        // A new column count moves where each header and filler falls, so the cells are rebuilt.
        if (mHeadersAdapter != null) {
            mHeadersAdapter.build();
            mHeadersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Null or any other adapter goes to GridView as is and clears the wrapper.
        mHeadersAdapter = (adapter instanceof StickyGridHeadersSimpleAdapter)
                ? new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(mHeadersAdapter != null ? mHeadersAdapter : adapter);
    }

    @Override
    public boolean performItemClick(View view, int position, long id)
    {
        if (mHeadersAdapter == null) {
            return super.performItemClick(view, position, id);
        }
        // position is a cell index. A value of 0 or more becomes the wrapped adapter's position
        // and id before the item-click listener sees them.
        int value = mHeadersAdapter.mCells.get(position);
        if (value >= 0) {
            return super.performItemClick(view, value, mHeadersAdapter.mAdapter.getItemId(value));
        }
        // Fillers, and headers with no listener, are left unhandled and return false.
        if (value != FILLER && mOnHeaderClickListener != null) {
            mOnHeaderClickListener.onHeaderClick(this, view, id);
            return true;
        }
        return false;
    }

    /**
     * Maps grid cells to the wrapped adapter: a value >= 0 is an item position, FILLER an empty
     * cell, and -2 - p the header of the group that starts at item p.
     */
    private class HeadersAdapter extends BaseAdapter
    {
        final StickyGridHeadersSimpleAdapter mAdapter;
        final ArrayList<Integer> mCells = new ArrayList<Integer>();

        HeadersAdapter(StickyGridHeadersSimpleAdapter adapter)
        {
            mAdapter = adapter;
            build();
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    build();
                    notifyDataSetInvalidated();
                }
            });
        }

        void build()
        {
            // With 2 columns, items 0 and 1 under one header and item 2 under another give the
            // cells -2, FILLER, 0, 1, -4, FILLER, 2. The last row is left unpadded.
            int columns = Math.max(1, mColumns);
            mCells.clear();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Only neighbouring items are compared, so a header id that returns after another
                // starts a second group with its own header.
                if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
                    padRow(columns);
                    // -2 - i keeps header values below FILLER and is undone by -2 - value; for
                    // example, i = 3 is stored as -5.
                    mCells.add(-2 - i);
                    padRow(columns);
                }
                mCells.add(i);
            }
        }

        private void padRow(int columns)
        {
            while (mCells.size() % columns != 0) {
                mCells.add(FILLER);
            }
        }

        /** A position past the cells (AdapterView asks for one on an empty grid) is a filler. */
        private int cell(int position)
        {
            return position < mCells.size() ? mCells.get(position) : FILLER;
        }

        boolean isHeader(int position)
        {
            // Unlike cell, this reads mCells directly, so the position must lie inside the list.
            return mCells.get(position) < FILLER;
        }

        @Override
        public int getCount()
        {
            return mCells.size();
        }

        @Override
        public Object getItem(int position)
        {
            int value = cell(position);
            return value >= 0 ? mAdapter.getItem(value) : null;
        }

        @Override
        public long getItemId(int position)
        {
            int value = cell(position);
            if (value >= 0) {
                return mAdapter.getItemId(value);
            }
            // A header reports the header id of its group's first item, and a filler reports -1.
            return value == FILLER ? -1 : mAdapter.getHeaderId(-2 - value);
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Returning false makes the list check isEnabled per cell, which keeps fillers from
            // being clicked or selected.
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            int value = cell(position);
            return value != FILLER && (value < 0 || mAdapter.isEnabled(value));
        }

        @Override
        public int getViewTypeCount()
        {
            // The one extra type, numbered after the wrapped adapter's own types, is for headers,
            // so a HeaderView is recycled only into header cells.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position)
        {
            int value = cell(position);
            if (value >= 0) {
                return mAdapter.getItemViewType(value);
            }
            // Views of IGNORE_ITEM_VIEW_TYPE are not recycled, so every filler cell gets a new
            // FillerView.
            return value == FILLER ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int value = mCells.get(position);
            if (value >= 0) {
                return mAdapter.getView(value, convertView, parent);
            }
            if (value == FILLER) {
                return new FillerView(getContext());
            }
            // The cast holds because convertView comes back only for the header view type.
            HeaderView header = (HeaderView) convertView;
            if (header == null) {
                header = new HeaderView(getContext());
            }
            // The previous header content is offered to the wrapped adapter for reuse; the child
            // is replaced only when a different view comes back.
            View child = mAdapter.getHeaderView(-2 - value, header.getChildAt(0), parent);
            if (header.getChildAt(0) != child) {
                header.removeAllViews();
                header.addView(child);
            }
            return header;
        }
    }

    /** Holds a header view and spans the whole width of the grid from the first column. */
    private class HeaderView extends FrameLayout
    {
        HeaderView(Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The single-column width is replaced with the grid's inner width, so the header spans
            // the row. Before the first layout the width is 0, and the given spec is kept.
            int width = StickyGridHeadersGridView.this.getWidth() - getListPaddingLeft() - getListPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An empty cell as tall as the cell before it in its row. */
    private static class FillerView extends View
    {
        FillerView(Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The child before this one is the cell to its left in the same row, so the filler
            // matches its height; a filler with no earlier child measures 0 tall.
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent == null ? -1 : parent.indexOfChild(this);
            int height = index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
