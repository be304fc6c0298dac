/*
 * Lists the answer choices of a question; a row whose bean viewType equals TYPE_BANNER becomes a
 * container for a banner ad. Tapping a choice colors it right or wrong by comparing its answer_id
 * with the stored right answer, then reports the position to the listener. The banner ad, the
 * right answer and the listener are set separately after construction, and only setBannerAd
 * triggers a rebind.
 */
package com.belvalix.answer.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.liquid.box.R;
import com.liquid.union.sdk.UnionBannerAd;

import java.util.List;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must match the value written through AnswerListBean.setViewType for the ad row; any other
     * value gives an answer row.
     */
    private static final int TYPE_BANNER = 1;

    private final Context context;
    private final List<QuestionEntity.AnswerListBean> answerList;
    private UnionBannerAd bannerAd;
    private OnAnswerClickListener listener;
    /**
     * Null until it is set; while it is null, every tap is marked wrong.
     */
    private String rightAnswer;

    public interface OnAnswerClickListener {
        void onAnswerClick(int position);
    }

    public AnswerListAdapter(Context context, List<QuestionEntity.AnswerListBean> answerList) {
        this.context = context;
        this.answerList = answerList;
    }

    public void setBannerAd(UnionBannerAd bannerAd) {
        this.bannerAd = bannerAd;
        notifyDataSetChanged();
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    public void setRightAnswer(String rightAnswer) {
        // There is no rebind here, so the new value affects only taps made after the call.
        this.rightAnswer = rightAnswer;
    }

    @Override
    public int getItemViewType(int position) {
        return answerList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.item_answer_banner, parent, false));
        }
        return new AnswerHolder(inflater.inflate(R.layout.item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            FrameLayout container = ((BannerHolder) holder).container;
            // A recycled container may still hold an earlier ad view, so it is emptied first; with
            // no ad set it stays empty.
            container.removeAllViews();
            if (bannerAd != null) {
                container.addView(bannerAd.getBannerView(context));
            }
            return;
        }
        final AnswerHolder answerHolder = (AnswerHolder) holder;
        answerHolder.answerTv.setText(answerList.get(position).getAnswer());
        // The background and text color are reset on every bind because a recycled holder may
        // still carry the right or wrong mark from an earlier tap.
        answerHolder.answerTv.setBackgroundResource(R.color.answer_item_bg);
        answerHolder.answerTv.setTextColor(context.getResources().getColor(R.color.answer_text));
        answerHolder.answerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the bound position goes stale if rows
                // move; NO_POSITION means the row is being removed or has not been laid out yet.
                int pos = answerHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                boolean right = rightAnswer != null && rightAnswer.equals(answerList.get(pos).getAnswer_id());
                // Only the tapped row is marked; when a wrong choice is tapped, the correct one is
                // not highlighted.
                v.setBackgroundResource(right ? R.color.answer_right : R.color.answer_wrong);
                answerHolder.answerTv.setTextColor(context.getResources().getColor(R.color.answer_text_on_mark));
                // The listener runs after the mark is applied, so it sees the row already colored.
                if (listener != null) {
                    listener.onAnswerClick(pos);
                }
            }
        });
    }

    static class AnswerHolder extends RecyclerView.ViewHolder {
        TextView answerTv;

        AnswerHolder(View itemView) {
            super(itemView);
            answerTv = itemView.findViewById(R.id.tv_answer);
        }
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        BannerHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.layout_banner);
        }
    }
}
