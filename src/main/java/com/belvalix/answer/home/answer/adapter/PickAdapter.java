/*
 * Lists pickable strings and reports each tap with the tapped view and the text of that item. The
 * list is held by reference. The listener may be null, and then taps do nothing.
 */
package com.belvalix.answer.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;

import java.util.List;

public class PickAdapter extends RecyclerView.Adapter<PickAdapter.PickHolder> {
    private final Context context;
    private final List<String> items;
    private final OnPickListener listener;

    public interface OnPickListener {
        /**
         * The second argument receives the text of the item, not its index.
         */
        void onPick(View view, String pos);
    }

    public PickAdapter(Context context, List<String> items, OnPickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PickHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PickHolder(LayoutInflater.from(context).inflate(R.layout.item_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(final PickHolder holder, int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the text matches the row's current position; NO_POSITION,
                // which occurs during removal or before layout, skips the callback.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onPick(v, items.get(pos));
                }
            }
        });
    }

    static class PickHolder extends RecyclerView.ViewHolder {
        TextView textView;

        PickHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_pick);
        }
    }
}
