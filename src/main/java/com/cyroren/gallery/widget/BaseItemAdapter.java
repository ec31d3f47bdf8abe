/*
 * Holds a list of items for a RecyclerView adapter and keeps the view informed as the list is
 * replaced, extended or edited. Bulk changes call notifyDataSetChanged. Single-position insert and
 * remove instead go through the overridable onItemInserted and onItemRemoved hooks, so a subclass
 * can shift positions before notifying.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until the first set or add; until then getItemCount reports 0 and insertItem and
     * removeItem do nothing.
     */
    private List<T> items;
    public OnItemClickListener itemClickListener;
    public Context context;

    public BaseItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null? items.size() : 0;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list are
     * what the adapter shows.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
            this.items.addAll(items);
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        if (this.items == null) {
            this.items = new ArrayList<>();
            this.items.add(item);
        } else {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItemsArray(T[] itemsArray) {
        List<T> list = new ArrayList<>(itemsArray.length);
        for (T item : itemsArray) {
            list.add(item);
        }

        setItems(list);
    }

    /**
     * Only positions below the current size are accepted: with 3 items, position 3 (the end) is
     * ignored, so appending needs addItem.
     */
    public void insertItem(int position, T item) {
        if (items == null) {
            return;
        }

        if (position < items.size()) {
            items.add(position, item);
            onItemInserted(position);
        }
    }

    public void removeItem(int position) {
        if (items == null) {
            return;
        }

        if (position < items.size()) {
            items.remove(position);
            onItemRemoved(position);
        }
    }

    protected void onItemInserted(int position) {
        notifyItemInserted(position);
    }

    protected void onItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    protected void onItemChanged(int position) {
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
