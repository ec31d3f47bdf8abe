/*
 * Extends the item adapter with an optional header row before the data and an optional footer row
 * after it, each backed by one fixed view holder. Adapter positions are shifted by one when a
 * header exists. View types, binding and change notifications all translate between adapter and
 * data positions. Subclasses create and bind only data rows, and get onFooterBound each time the
 * footer row is bound.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseItemAdapter<T> {

    /**
     * The two highest int values are reserved as header and footer view types; getItemViewType
     * rejects data types above MAX_DATA_TYPE so they cannot collide.
     */
    private static final int TYPE_HEADER = Integer.MAX_VALUE;
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;
    private static final int MAX_DATA_TYPE = Integer.MAX_VALUE - 2;

    private RecyclerView.ViewHolder headerHolder;
    private RecyclerView.ViewHolder footerHolder;

    public HeaderFooterAdapter(Context context) {
        super(context);
    }

    public void setHeaderView(View header) {
        // skip if this view is already the header
        if (headerHolder == null || header != headerHolder.itemView) {
            headerHolder = new FixedViewHolder(header);
            // A full refresh is used because adding a header shifts every data row by one
            // position.
            notifyDataSetChanged();
        }
    }

    /**
     * Set view as footer.
     * @param footer
     */
    public void setFooterView(View footer) {
        if (footerHolder == null || footer != footerHolder.itemView) {
            footerHolder = new FixedViewHolder(footer);
            notifyDataSetChanged();
        }
    }

    /**
     * Remove header set by setHeaderView().
     */
    public void removeHeader() {
        if (headerHolder != null) {
            headerHolder = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Remove footer set by setFooterView().
     */
    public void removeFooter() {
        if (footerHolder != null) {
            footerHolder = null;
            notifyDataSetChanged();
        }
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() ? position == 0 : false;
    }

    /**
     * The footer sits right after the last data row: with a header and 3 data items, positions are
     * header 0, data 1 to 3, and footer 4 (3 + 1).
     */
    public boolean isFooterPosition(int position) {

        if (hasFooter()){
            int normalItemCount = getDataItemCount() + (hasHeader()?1:0);
            return position == normalItemCount;
        } else {
            return false;
        }
    }

    private int toDataPosition(int adapterPosition) {
        return adapterPosition - (hasHeader() ? 1 : 0);
    }

    private int toAdapterPosition(int dataPosition) {
        return dataPosition + (hasHeader() ? 1 : 0);
    }

    /**
     * BaseItemAdapter's insertItem and removeItem report data positions; these overrides add the
     * header offset so RecyclerView updates the right row, e.g. data position 0 becomes adapter
     * position 1 when a header is set.
     */
    @Override
    public void onItemInserted(int position) {
        notifyItemInserted(toAdapterPosition(position));
    }

    @Override
    public void onItemRemoved(int position) {
        notifyItemRemoved(toAdapterPosition(position));
    }

    @Override
    public void onItemChanged(int position) {
        notifyItemChanged(toAdapterPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer always return the single stored holder instead of creating a new one,
        // so each of those views appears in one row only.
        return viewType==TYPE_HEADER? headerHolder : viewType==TYPE_FOOTER? footerHolder : onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data rows are cast to VH and bound, with the header offset removed; header and
        // footer views are shown as they were set.
        if (!(isHeaderPosition(position) || isFooterPosition(position))) {
            onBindDataViewHolder((VH) holder, toDataPosition(position));
        }

        if (isFooterPosition(position)) {
            onFooterBound();
        }
    }

    @Override
    public int getItemCount() {
        int count = getDataItemCount();
        if (hasHeader()) count++;
        if (hasFooter()) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (isHeaderPosition(position)) {
            viewType = TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            viewType = TYPE_FOOTER;
        } else {
            viewType = getDataItemType(toDataPosition(position));
            if (viewType > MAX_DATA_TYPE) {
                throw new IllegalStateException("getDataItemType() must be less than " + MAX_DATA_TYPE + ".");
            }
        }
        return viewType;
    }

    /**
     * return number of data items by BaseItemAdapter.getItemCount().
     * @return number of normal data items.
     */
    public int getDataItemCount() {
        return super.getItemCount();
    }

    public boolean hasHeader() {
        return headerHolder != null;
    }

    public boolean hasFooter() {
        return footerHolder != null;
    }

    class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);
    public abstract void onFooterBound();
    public abstract void onBindDataViewHolder(VH viewHolder, int position);
    public abstract int getDataItemType(int dataPosition);
}
