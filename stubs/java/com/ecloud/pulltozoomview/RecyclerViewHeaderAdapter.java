// Stand-in for PullZoomView's RecyclerView header adapter (com.ecloud.pulltozoomview): header views first (type 0), then the content rows.
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecyclerViewHeaderAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    protected final Context mContext;
    private final List<View> headers = new ArrayList<>();
    private final Map<View, V> headerHolders = new HashMap<>();

    public RecyclerViewHeaderAdapter(Context context) {
        mContext = context;
    }

    /** Number of content rows, headers not counted. */
    public abstract int getCount();

    public abstract V onCreateContentView(ViewGroup parent, int viewType);

    /** Binds a content row; position counts from the first content row. */
    public abstract void onBindView(V holder, int position);

    public int getHeaderCount() {
        return headers.size();
    }

    public void addHeaderView(View header) {
        if (!headers.contains(header)) {
            headers.add(header);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View header) {
        if (headers.remove(header)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + getCount();
    }

    /** Header positions are type 0; subclasses give their own types (not 0) to content rows. */
    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? TYPE_HEADER : TYPE_CONTENT;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER) {
            return onCreateContentView(parent, viewType);
        }
        // Each header view has one holder for good; a header is never bound to data.
        View header = headers.isEmpty() ? new View(parent.getContext()) : headers.get(0);
        for (View h : headers) {
            if (!headerHolders.containsKey(h)) {
                header = h;
                break;
            }
        }
        V holder = headerHolders.get(header);
        if (holder == null) {
            holder = (V) new RecyclerView.ViewHolder(header) {
            };
            headerHolders.put(header, holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        if (position >= headers.size()) {
            onBindView(holder, position - headers.size());
        }
    }
}
