/*
 * Shows a fixed row of answer slots, filled in order from a list of chosen strings.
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

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.SlotHolder> {
    private final Context context;
    /**
     * Held by reference, so a caller that changes it must trigger a rebind for the slots to
     * update.
     */
    private final List<String> selected;
    private int selectCount;

    public AnswerAdapter(Context context, List<String> selected, int selectCount) {
        this.context = context;
        this.selected = selected;
        this.selectCount = selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The slot count comes from selectCount, not from the list size, so empty slots show
        // before anything is chosen.
        return selectCount;
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlotHolder(LayoutInflater.from(context).inflate(R.layout.item_answer_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        // Example: selectCount 4 with selected ["A", "B"] shows A, B and two empty slots; entries
        // at or past selectCount are never shown.
        holder.textView.setText(position < selected.size() ? selected.get(position) : "");
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        TextView textView;

        SlotHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_slot);
        }
    }
}
