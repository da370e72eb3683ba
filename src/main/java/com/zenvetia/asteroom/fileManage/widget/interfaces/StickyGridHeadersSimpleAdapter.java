package com.zenvetia.asteroom.fileManage.widget.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter for StickyGridHeadersGridView: consecutive items with the same header id are shown
 * under one header.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
