/*
 * Adapter for withdrawal options with two row types: items whose extract type is "lucky" use a
 * timer layout with a description line, the others a normal layout with a corner tip and a pulsing
 * guide image. Rows with a positive expire time show a countdown; one CountDownTimer runs per
 * title, while title-to-view maps tell each tick which TextView currently shows that title as rows
 * get recycled. A finished timer hides its view, drops its map entries and posts a
 * PersonRefreshMessageEvent. setSelectedPosition redraws all rows to highlight one item, and
 * detaching from the list cancels every timer.
 */
package com.belvalix.answer.home.me.cash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.liquid.adx.sdk.ad.widget.CountDownTimer;
import com.liquid.box.R;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.home.me.entity.WithdrawItemData;

import ddcg.LogUtils;
import ddcg.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class CashingInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<WithdrawItemData> items;
    /**
     * Index of the highlighted row; -1 means none is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Set by setSelectedPosition and cleared by the first selected normal row that binds
     * afterwards, so the guide is hidden once per selection change rather than on every rebind.
     */
    private boolean needsAnimation = false;

    private OnItemClickListener listener;
    /**
     * At most one running timer per title. The title maps point to whichever view last bound that
     * title, so ticks land on the row currently showing it; a view shows one title at a time.
     */
    private HashMap<String, CountDownTimer> lotteryTimers = new HashMap<>();
    /**
     * Timers for normal rows, kept apart from the lucky ones, so the two row kinds never share a
     * timer even for the same title.
     */
    private HashMap<String, CountDownTimer> numTimers = new HashMap<>();
    /**
     * Title to the expire-time view that a lucky row's ticks write into.
     */
    private HashMap<String, TextView> lotteryTitleViews = new HashMap<>();
    /**
     * Title to the expire-time view that a normal row's ticks write into.
     */
    private HashMap<String, TextView> numTitleViews = new HashMap<>();
    /**
     * Title to the description line of a lucky row, rewritten on every tick.
     */
    private HashMap<String, TextView> lotteryDescViews = new HashMap<>();

    public CashingInfoAdapter(Context context, List<WithdrawItemData> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Rebinds every row because both the old and the new selected row change background and text
     * color.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        needsAnimation = true;
        notifyDataSetChanged();
    }

    /**
     * Pulses the view from scale 1 to 1.15 and back every 500 ms, repeating until the guide is
     * hidden or pulsed anew. Focus is cleared so the overlay never takes focus, and bringToFront
     * draws it above its siblings.
     */
    private void startPulseAnimation(View iv_guide_withdraw) {
        stopPulseAnimation(iv_guide_withdraw);
        iv_guide_withdraw.setVisibility(View.VISIBLE);
        iv_guide_withdraw.clearFocus();
        iv_guide_withdraw.setFocusable(false);
        iv_guide_withdraw.setFocusableInTouchMode(false);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv_guide_withdraw, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv_guide_withdraw, "scaleY", 1f, 1.15f, 1f);
        // Repeat is set on each animator, because AnimatorSet has no repeat count of its own; the
        // set's 500 ms duration applies to both.
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        iv_guide_withdraw.bringToFront();
        // The set is kept in the view's tag so stopPulseAnimation can find and cancel it on a
        // later bind.
        iv_guide_withdraw.setTag(animatorSet);
        animatorSet.start();
    }

    /** Cancels the pulse that startPulseAnimation last started on the view, if any. */
    private void stopPulseAnimation(View iv_guide_withdraw) {
        if (iv_guide_withdraw.getTag() instanceof AnimatorSet) {
            ((AnimatorSet) iv_guide_withdraw.getTag()).cancel();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Lucky rows span the full width when the list uses a staggered grid; other layout
        // managers' params are left unchanged.
        if (holder.getItemViewType() == 1) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null) {
                return;
            }
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    private void hideGuide(ViewHolder holder) {
        LogUtils.d("removeHandGuide", "iv_guide_withdraw.getVisibility()=" + holder.iv_guide_withdraw.getVisibility());
        // Acts only on a visible guide, so calling it for a row whose guide is hidden changes
        // nothing.
        if (holder.iv_guide_withdraw != null && holder.iv_guide_withdraw.getVisibility() == View.VISIBLE) {
            holder.iv_guide_withdraw.clearAnimation();
            stopPulseAnimation(holder.iv_guide_withdraw);
            holder.iv_guide_withdraw.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 is what getItemViewType returns for lucky items.
        if (viewType == 1) {//抽奖
            View view = LayoutInflater.from(context).inflate(R.layout.cashing_timer_item, null);
            return new ViewHolderLottery(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.cashing_item, null);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            bindLotteryItem(holder, position);
        } else {
            bindNormalItem(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // extract_type 为 lucky 的抽奖项使用计时布局
        return Objects.equals(items.get(position).getExtract_type(), "lucky") ? 1 : 0;
    }

    private void bindLotteryItem(RecyclerView.ViewHolder holderTemp, int position) {
        ViewHolderLottery holder = (ViewHolderLottery) holderTemp;
        WithdrawItemData itemData = items.get(position);
        holder.titleView.setText(itemData.getTitle());
        boolean isSelected = selectedPosition == position;
        ColorStateList selectColor = this.context.getResources().getColorStateList(R.color.withdraw_txt_selected);
        ColorStateList normalColor = this.context.getResources().getColorStateList(R.color.withdraw_txt_normal);
        // Expire time is in seconds: it is formatted directly and multiplied by 1000 for the
        // timer, so 90 gives a 90 000 ms countdown ticking once a second.
        if (itemData.getExpire_time() > 0) {
            holder.expireView.setVisibility(View.VISIBLE);
            // Re-pointed on every bind so an existing timer updates this holder's views, and no
            // other title's timer still writes into them.
            lotteryTitleViews.values().remove(holder.expireView);
            lotteryDescViews.values().remove(holder.descView);
            lotteryTitleViews.put(itemData.getTitle(), holder.expireView);
            lotteryDescViews.put(itemData.getTitle(), holder.descView);

            // The description first shows the full expire time; each tick then rewrites it with
            // the seconds left.
            String titleHtml = "恭喜获得 <font color = '#F26D2E'>"
                    + itemData.getTitle()
                    + "</font> 提现机会，<font color = '#F26D2E'>"
                    + TimeUtils.formatSeconds(itemData.getExpire_time())
                    + "</font> 后失效";
            holder.descView.setText(Html.fromHtml(titleHtml));

                // A timer already running for this title is reused, so scrolling and rebinding do
                // not restart the countdown; the maps re-pointed above make it write into this
                // holder.
                if (lotteryTimers.get(itemData.getTitle()) == null) {
                    holder.position = position;
                    // millisUntilFinished / 1000 truncates, so 2500 ms left is shown as 2 seconds.
                    holder.countDownTimer = new CountDownTimer(itemData.getExpire_time() * 1000, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Looks the view up by title at tick time instead of using this
                            // holder, since the row showing this title may have been recycled
                            // since the timer started.
                            if (lotteryTitleViews.get(itemData.getTitle()) != null) {
                                lotteryTitleViews.get(itemData.getTitle()).setText(TimeUtils.formatSeconds(millisUntilFinished / 1000));
                            }
                            String titleHtml = "恭喜获得 <font color = '#F26D2E'>"
                                    + itemData.getTitle()
                                    + "</font> 提现机会，<font color = '#F26D2E'>"
                                    + TimeUtils.formatSeconds(millisUntilFinished / 1000)
                                    + "</font> 后失效";
                            if (lotteryDescViews.get(itemData.getTitle()) != null) {
                                lotteryDescViews.get(itemData.getTitle()).setText(Html.fromHtml(titleHtml));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (lotteryTitleViews.get(itemData.getTitle()) != null) {
                                lotteryTitleViews.get(itemData.getTitle()).setVisibility(View.GONE);
                            }
                            // After posting, the title's entries are dropped, so a later bind of
                            // that title with a positive expire time starts a fresh timer.
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                            lotteryTimers.remove(itemData.getTitle());
                            lotteryTitleViews.remove(itemData.getTitle());
                            lotteryDescViews.remove(itemData.getTitle());
                        }
                    };
                    holder.countDownTimer.start();
                    lotteryTimers.put(itemData.getTitle(), holder.countDownTimer);
                }
        } else {
            holder.expireView.setVisibility(View.GONE);
            // Detaches this holder's views from the title they last showed. That title's timer
            // runs on and finds its row again on the next bind.
            lotteryTitleViews.values().remove(holder.expireView);
            lotteryDescViews.values().remove(holder.descView);
        }
        // The selected row gets the selected color and background, every other row the normal
        // ones, so recycled holders never keep an old highlight.
        if (isSelected) {
            holder.titleView.setTextColor(selectColor);
            holder.rootLayout.setBackgroundResource(R.drawable.cash_item_bg_p);
        } else {
            holder.titleView.setTextColor(normalColor);
            holder.rootLayout.setBackgroundResource(R.drawable.cash_item_bg_n);
        }

        // Posted on every bind of such a row, so scrolling it back into view posts the event
        // again.
        if (itemData.getShow_unlimited_guide() == 1) {
            EventBus.getDefault().post(new PersonRefreshMessageEvent(4, position));
        }

        // The listener gets the position captured at bind time; the full rebind in
        // setSelectedPosition keeps it current for visible rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    private void bindNormalItem(RecyclerView.ViewHolder holderTemp, int position) {
        ViewHolder holder = (ViewHolder) holderTemp;
        WithdrawItemData itemData = items.get(position);
        holder.titleView.setText(itemData.getTitle());
        boolean isSelected = selectedPosition == position;
        ColorStateList selectColor = this.context.getResources().getColorStateList(R.color.withdraw_txt_selected);
        ColorStateList normalColor = this.context.getResources().getColorStateList(R.color.withdraw_txt_normal);
        // The guide shows for the 0.3 denomination when there is no reject note and the status is
        // neither -2 nor -4, or for 0.3 with status -3 even with a reject note.
        if (itemData.getDenomination() == 0.3 && TextUtils.isEmpty(itemData.getReject_desc()) && !"-2".equals(itemData.getStatus()) && !"-4".equals(itemData.getStatus())
                || itemData.getDenomination() == 0.3 && "-3".equals(itemData.getStatus())) {
            holder.iv_guide_withdraw.setVisibility(View.VISIBLE);
            startPulseAnimation(holder.iv_guide_withdraw);
        } else {
            holder.iv_guide_withdraw.setVisibility(View.GONE);
            stopPulseAnimation(holder.iv_guide_withdraw);
        }

        LogUtils.d("getExpire_time", "" + itemData.getExpire_time() + " ");
        if (itemData.getExpire_time() > 0) {
            holder.expireView.setVisibility(View.VISIBLE);
            // Re-pointed on every bind, as for lucky rows.
            numTitleViews.values().remove(holder.expireView);
            numTitleViews.put(itemData.getTitle(), holder.expireView);
            // Unlike lucky rows, only the bind that starts a timer writes the starting time; a
            // later bind of a running title shows the reused view's old text until the next tick,
            // at most a second later.
            if (numTimers.get(itemData.getTitle()) == null) {
                holder.position = position;
                holder.expireView.setText(TimeUtils.formatSeconds(itemData.getExpire_time()));
                holder.countDownTimer = new CountDownTimer(itemData.getExpire_time() * 1000, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (numTitleViews.get(itemData.getTitle()) != null) {
                            numTitleViews.get(itemData.getTitle()).setText(TimeUtils.formatSeconds(millisUntilFinished / 1000));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (numTitleViews.get(itemData.getTitle()) != null) {
                            numTitleViews.get(itemData.getTitle()).setVisibility(View.GONE);
                        }
                        // After posting, the title's entries are dropped so a later bind can start
                        // a new timer for it.
                        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                        numTimers.remove(itemData.getTitle());
                        numTitleViews.remove(itemData.getTitle());
                    }
                };
                holder.countDownTimer.start();
                numTimers.put(itemData.getTitle(), holder.countDownTimer);
            }
        } else {
            holder.expireView.setVisibility(View.GONE);
            numTitleViews.values().remove(holder.expireView);
        }
        if (isSelected) {
            holder.titleView.setTextColor(selectColor);
            holder.rootLayout.setBackgroundResource(R.drawable.cash_item_bg_p);
            // hideGuide runs after the denomination check above, so on this bind it stops a pulse
            // that check may just have started.
            if (needsAnimation) {
                needsAnimation = false;
                hideGuide(holder);
            }
        } else {
            holder.titleView.setTextColor(normalColor);
            holder.rootLayout.setBackgroundResource(R.drawable.cash_item_bg_n);
        }
        if (itemData.getShow_unlimited_guide() == 1) {
            EventBus.getDefault().post(new PersonRefreshMessageEvent(4, position));
        }
        // Status "-2" takes precedence over any superscript: the tip shows only its background,
        // with empty text.
        if (itemData.getStatus().equals("-2")) {
            holder.tipView.setBackgroundResource(R.drawable.tip_already_cashed);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText("");
        } else if (!TextUtils.isEmpty(itemData.getSuperscript())) {
            holder.tipView.setBackgroundResource(R.drawable.withdraw_corner);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(itemData.getSuperscript());
        } else {
            holder.tipView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * The list let go of this adapter, as when its screen closes: every countdown stops, and the
     * next bind starts it again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Each timer is cancelled before the maps are cleared, because after clearing nothing
        // would reach it anymore.
        for (CountDownTimer timer : lotteryTimers.values()) {
            timer.cancel();
        }
        for (CountDownTimer timer : numTimers.values()) {
            timer.cancel();
        }
        lotteryTimers.clear();
        numTimers.clear();
        lotteryTitleViews.clear();
        lotteryDescViews.clear();
        numTitleViews.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public final class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView expireView;
        TextView tipView;
        ImageView iv_guide_withdraw;
        RelativeLayout rootLayout;
        /**
         * Set only when this holder's bind starts a new timer; ticks reach the views through the
         * adapter's maps, not through these fields.
         */
        int position;
        CountDownTimer countDownTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.cash_item_root);
            titleView = itemView.findViewById(R.id.txt_cashing_item_title);
            tipView = itemView.findViewById(R.id.cashing_item_tip);
            iv_guide_withdraw = itemView.findViewById(R.id.iv_guide_withdraw);
            expireView = itemView.findViewById(R.id.tv_expire_time);
        }
    }

    /**
     * Holder for lucky rows; it adds the description line and has no guide image.
     */
    public final class ViewHolderLottery extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView expireView;
        TextView tipView;
        TextView descView;
        RelativeLayout rootLayout;
        int position;
        CountDownTimer countDownTimer;

        public ViewHolderLottery(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.cash_item_root);
            titleView = itemView.findViewById(R.id.txt_cashing_item_title);
            tipView = itemView.findViewById(R.id.cashing_item_tip);
            expireView = itemView.findViewById(R.id.tv_expire_time);
            descView = itemView.findViewById(R.id.tv_desc);
        }
    }
}
