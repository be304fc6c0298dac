/*
 * Shows reward rows in one layout, each with an HTML description, a progress bar, an action button
 * and a tips link. The button records a login or guest event, hides the guide for logged-in users,
 * then hands the item to WithdrawHelper together with pendingId. For "draw" items the guide pulses
 * while a shared-preferences flag is true; hideGuide sets it false once a visible guide is
 * dismissed, so later binds keep it hidden. The tips link opens the lottery withdraw web page.
 */
package com.belvalix.answer.home.me.cash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.belvalix.answer.home.me.entity.RewardInfoEntity;

import ddcg.AccountManager;
import ddcg.AppConfig;
import ddcg.LogUtils;
import ddcg.SpUtils;
import ddcg.StatisticsTracker;
import ddcg.WithdrawHelper;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<RewardInfoEntity> rewards;
    /**
     * Passed unchanged to every withdraw call; this adapter never sets it to anything other than
     * -1.
     */
    private long pendingId = -1;

    public RewardAdapter(List<RewardInfoEntity> rewards, Context context) {
        this.rewards = rewards;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.withdraw_item_type_1, null);
        return new Withdraw2Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }


    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        Withdraw2Holder viewHolder = (Withdraw2Holder) holder;
        RewardInfoEntity data = rewards.get(position);
        // A null entry leaves the recycled row with whatever texts and listeners its last bind
        // set.
        if (data == null) {
            return;
        }
        LogUtils.d("RewardAdapter", "handleType2 " + data.getProgress() + "  " + data.getSecond_progress() + "  " + data.getBtn());
        viewHolder.descView.setText(Html.fromHtml(data.getDesc()));

        // getProgress sets the maximum and getSecond_progress the fill, so 10 and 4 show a bar
        // that is 40 % full.
        viewHolder.progressBar.setMax(data.getProgress());
        viewHolder.progressBar.setProgress(data.getSecond_progress());
        viewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users who are not visitors dismiss the guide, and with it clear
                // the flag; guests still go on to the withdraw call.
                if (AccountManager.getInstance().isLogin() && !AccountManager.getInstance().isVisitor()) {
                    StatisticsTracker.track("u_click_withdraw1_login", null);
                    hideGuide(viewHolder);
                } else {
                    StatisticsTracker.track("u_click_withdraw1_no_login", null);
                }
                WithdrawHelper.withdraw(context, data, pendingId);
            }
        });
        viewHolder.actionView.setText(data.getBtn());

        // Only "draw" items start the guide pulse, until the guide has been dismissed once.
        if ("draw".equals(data.getExtract_type()) && SpUtils.getBoolean("file_answer_data", "key_second_use_step", true)) {
            showGuide(viewHolder);
        } else {
            // A recycled holder may still carry a pulse from a draw row, so it is cancelled and
            // hidden here.
            stopGuide(viewHolder);
            viewHolder.guideView.setVisibility(View.GONE);
        }

        viewHolder.tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                X5WebViewActivity.startWebViewActivity(context, AppConfig.LOTTERY_WITHDRAW_URL, new X5WebViewActivity.IntentHandler() {
                    @Override
                    public void handleIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "抽奖提现活动");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return rewards == null ? 0 : rewards.size();
    }

    private void hideGuide(Withdraw2Holder holder) {
        // Acts only on a visible guide, so the flag is written only when a guide was actually on
        // screen.
        if (holder.guideView.getVisibility() == View.VISIBLE) {
            holder.guideView.clearAnimation();
            stopGuide(holder);
            holder.guideView.setVisibility(View.GONE);
            //新手引导只显示一次
            SpUtils.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }

    /**
     * Same 1 to 1.15 pulse as the withdraw guide, 500 ms per cycle and repeating until hideGuide
     * runs or the holder is bound again.
     */
    private void showGuide(Withdraw2Holder holder) {
        // Cancelling first keeps a rebound view from running two pulses; the new set is stored in
        // the tag for stopGuide.
        stopGuide(holder);
        holder.guideView.setVisibility(View.VISIBLE);
        holder.guideView.clearFocus();
        holder.guideView.setFocusable(false);
        holder.guideView.setFocusableInTouchMode(false);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(holder.guideView, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(holder.guideView, "scaleY", 1f, 1.15f, 1f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        holder.guideView.bringToFront();
        holder.guideView.setTag(animatorSet);
        animatorSet.start();
    }

    /** Cancels the pulse that showGuide last started on the holder, if any. */
    private void stopGuide(Withdraw2Holder holder) {
        if (holder.guideView.getTag() instanceof AnimatorSet) {
            ((AnimatorSet) holder.guideView.getTag()).cancel();
        }
    }

    /**
     * Holder for the single row layout; each view is looked up once when the holder is created.
     */
    public final class Withdraw2Holder extends RecyclerView.ViewHolder {
        public TextView descView;
        public View buttonView;
        public TextView actionView;
        public ProgressBar progressBar;
        public ImageView guideView;
        public View tipsView;

        public Withdraw2Holder(View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.tv_task_title);
            buttonView = itemView.findViewById(R.id.ib_task_btn);
            progressBar = itemView.findViewById(R.id.task_progress);
            guideView = itemView.findViewById(R.id.img_guide_item);
            actionView = itemView.findViewById(R.id.tv_lottery_withdraw);
            tipsView = itemView.findViewById(R.id.tv_extract_tips);
        }
    }
}
