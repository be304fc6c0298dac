/*
 * Checks the two withdraw list adapters: CashingInfoAdapter's badges, guide icons, countdowns,
 * selection colours and clicks, and RewardAdapter's HTML titles, progress, login prompts, withdraw
 * request and lottery link. Rows are built from lenient JSON literals through Gson and shown in a
 * RecyclerView on a plain Activity, except in one test that binds holders by hand without layout.
 * Drawables are compared by the resource id Robolectric records for them, and colours by each text
 * view's current colour.
 */
package com.belvalix.answer.home.me.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.home.me.entity.RewardInfoEntity;
import com.belvalix.answer.home.me.entity.WithdrawItemData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;
import com.liquid.box.x5Webview.X5WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ddcg.AccountManager;
import ddcg.AppConfig;

/** No page of this version holds the withdraw adapters: a plain activity shows them. */
public class WithdrawAdaptersTest extends AppTestBase {
    /**
     * Waits until every item has a child view, so only lists short enough to lay out fully on the
     * configured screen can be used.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        waitFor(() -> list.getChildCount() == adapter.getItemCount());
        return list;
    }

    /**
     * Gson accepts the unquoted names and single quotes in these literals, and the TypeToken keeps
     * the element type so Gson builds entity objects rather than maps.
     */
    private static <T> List<T> fromJson(String json, TypeToken<List<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    private static int background(View view) {
        // Reads the resource id the shadow recorded when the drawable was inflated, so a
        // background is checked by which drawable it is rather than by its pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void cashingRowsShowBadgesGuidesCountdownsAndSelection() {
        // Row 0 is an ordinary row with a badge, row 1 a 0.3 row, row 2 a status '-2' row with a
        // badge, and row 3 a lucky row expiring in 90 seconds.
        List<WithdrawItemData> items = fromJson("["
                + "{title:'1元',denomination:1,status:'0',superscript:'热门'},"
                + "{title:'0.3元',denomination:0.3,status:'0'},"
                + "{title:'5元',denomination:5,status:'-2',superscript:'热门'},"
                + "{title:'幸运提现',denomination:2,status:'0',extract_type:'lucky',expire_time:90}]",
                new TypeToken<List<WithdrawItemData>>() {});
        CashingInfoAdapter adapter = new CashingInfoAdapter(RuntimeEnvironment.getApplication(), items);
        List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(clicks::add);
        RecyclerView list = show(adapter);
        View normal = list.getChildAt(0);
        View cashed = list.getChildAt(2);
        View lucky = list.getChildAt(3);
        assertEquals("1元", text(normal, R.id.txt_cashing_item_title));
        assertEquals("热门", text(normal, R.id.cashing_item_tip));
        assertEquals(R.drawable.withdraw_corner, background(normal.findViewById(R.id.cashing_item_tip)));
        // Row 2 gets the tip_already_cashed background and an empty badge text, even though its
        // superscript is set.
        assertEquals(R.drawable.tip_already_cashed, background(cashed.findViewById(R.id.cashing_item_tip)));
        assertEquals("", text(cashed, R.id.cashing_item_tip));
        assertEquals(View.GONE, normal.findViewById(R.id.iv_guide_withdraw).getVisibility());
        // Of the first two rows, only the 0.3 one shows the guide icon.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_guide_withdraw).getVisibility());
        // 90 seconds is 1 minute 30, so the countdown reads 00:01:30 or a little less and always
        // starts with 00:01:; the description embeds the same text.
        String left = text(lucky, R.id.tv_expire_time);
        assertTrue(left, left.startsWith("00:01:"));
        assertEquals("恭喜获得 幸运提现 提现机会，" + left + " 后失效", text(lucky, R.id.tv_desc));
        // Waits for a tick, then checks that the description follows the countdown.
        waitFor(() -> !left.equals(text(lucky, R.id.tv_expire_time)));
        assertTrue(text(lucky, R.id.tv_desc).contains(text(lucky, R.id.tv_expire_time)));

        int normalColor = RuntimeEnvironment.getApplication().getColor(R.color.withdraw_txt_normal);
        int selectedColor = RuntimeEnvironment.getApplication().getColor(R.color.withdraw_txt_selected);
        assertEquals(normalColor, color(lucky, R.id.txt_cashing_item_title));
        // Selecting row 1 switches its title to the selected colour, its root to cash_item_bg_p
        // while the other rows keep cash_item_bg_n, and hides its guide icon.
        adapter.setSelectedPosition(1);
        waitFor(() -> color(list.getChildAt(1), R.id.txt_cashing_item_title) == selectedColor);
        assertEquals(R.drawable.cash_item_bg_p, background(list.getChildAt(1).findViewById(R.id.cash_item_root)));
        assertEquals(R.drawable.cash_item_bg_n, background(list.getChildAt(0).findViewById(R.id.cash_item_root)));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_guide_withdraw).getVisibility());
        // The click listener receives the adapter position, here 3.
        list.getChildAt(3).performClick();
        assertEquals(List.of(3), clicks);
    }

    @Test
    public void reboundHoldersKeepEachCountdownAndADetachedListStopsThem() {
        // Row 0 is an ordinary row with a 90-second expiry and row 1 one without; rows 2 and 3 are
        // lucky rows, and only row 2 has an expiry. View type 0 is used for the ordinary rows and
        // 1 for the lucky rows.
        List<WithdrawItemData> items = fromJson("["
                + "{title:'1元',denomination:1,status:'0',expire_time:90},"
                + "{title:'5元',denomination:5,status:'0'},"
                + "{title:'幸运提现',denomination:2,status:'0',extract_type:'lucky',expire_time:90},"
                + "{title:'幸运抽奖',denomination:2,status:'0',extract_type:'lucky'}]",
                new TypeToken<List<WithdrawItemData>>() {});
        CashingInfoAdapter adapter = new CashingInfoAdapter(RuntimeEnvironment.getApplication(), items);
        // Never laid out: the test binds rows into holders as the list does when it recycles them.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        RecyclerView.ViewHolder normal = adapter.createViewHolder(list, 0);
        // Binding a holder to row 0 and then to row 1, which has no expiry, is the recycle case; a
        // second holder then takes row 0 and must run row 0's countdown.
        adapter.bindViewHolder(normal, 0);
        adapter.bindViewHolder(normal, 1);
        RecyclerView.ViewHolder normalAgain = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(normalAgain, 0);
        RecyclerView.ViewHolder lucky = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(lucky, 2);
        adapter.bindViewHolder(lucky, 3);
        RecyclerView.ViewHolder luckyAgain = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(luckyAgain, 2);
        // Three seconds into 90 leaves about 87 seconds, 00:01:27, hence the 00:01:2 prefix; the
        // lucky holder shows the same text because it started from the same expiry at the same
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String left = text(normalAgain.itemView, R.id.tv_expire_time);
        assertTrue(left, left.startsWith("00:01:2"));
        assertEquals(left, text(luckyAgain.itemView, R.id.tv_expire_time));

        // Clearing the adapter detaches it from the list, so three more seconds must leave both
        // countdowns unchanged.
        list.setAdapter(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(normalAgain.itemView, R.id.tv_expire_time));
        assertEquals(left, text(luckyAgain.itemView, R.id.tv_expire_time));
    }

    @Test
    public void guideShowsForThirtyCentsUnlessRejectedOrCashed() {
        // Every row is 0.3 except e, and only b, with status '-3', expects the guide. Row a has
        // status '0' with a reject_desc and hides the guide, unlike the status '0' 0.3 row without
        // reject_desc in the first test.
        List<WithdrawItemData> items = fromJson("["
                + "{title:'a',denomination:0.3,status:'0',reject_desc:'驳回'},"
                + "{title:'b',denomination:0.3,status:'-3',reject_desc:'驳回'},"
                + "{title:'c',denomination:0.3,status:'-4'},"
                + "{title:'d',denomination:0.3,status:'-2'},"
                + "{title:'e',denomination:0.5,status:'-3'}]",
                new TypeToken<List<WithdrawItemData>>() {});
        RecyclerView list = show(new CashingInfoAdapter(RuntimeEnvironment.getApplication(), items));
        int[] expected = {View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE};
        for (int i = 0; i < expected.length; i++) {
            // The row title is the assertion message, so a failure names the row.
            assertEquals(items.get(i).getTitle(), expected[i], list.getChildAt(i).findViewById(R.id.iv_guide_withdraw).getVisibility());
        }
    }

    @Test
    public void rewardRowsWithdrawOrAskToLogInAndOpenTheLottery() {
        // The first row's desc carries HTML bold tags that the title must drop; progress and
        // second_progress become the bar's max and progress.
        List<RewardInfoEntity> rewards = fromJson("["
                + "{desc:'答对<b>10</b>题可提现',progress:10,second_progress:3,btn:'提现',extract_type:'alipay'},"
                + "{desc:'抽奖提现',progress:5,second_progress:5,btn:'抽奖',extract_type:'draw'}]",
                new TypeToken<List<RewardInfoEntity>>() {});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RewardAdapter(rewards, activity));
        activity.setContentView(list);
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("答对10题可提现", text(first, R.id.tv_task_title));
        ProgressBar progress = first.findViewById(R.id.task_progress);
        assertEquals(10, progress.getMax());
        assertEquals(3, progress.getProgress());
        // The draw row shows its guide icon until its button is tapped.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_guide_item).getVisibility());

        // Tapping withdraw while signed out asks the user to log in. Choosing visitor still brings
        // the same dialog on the next tap, and the positive button signs in. None of these taps
        // has sent a withdraw request.
        first.findViewById(R.id.ib_task_btn).performClick();
        AlertDialog signedOut = waitForDialog("登录");
        signedOut.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> AccountManager.getInstance().isVisitor());
        first.findViewById(R.id.ib_task_btn).performClick();
        waitForDialog("登录").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !AccountManager.getInstance().isVisitor());
        assertTrue(server.received("/reward/withdraw").isEmpty());

        // The guide hides at once on tap, before the request finishes; the request carries
        // extract_type draw and pending_id -1.
        list.getChildAt(1).findViewById(R.id.ib_task_btn).performClick();
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_guide_item).getVisibility());
        waitFor(() -> "抽奖提现已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("draw", server.received("/reward/withdraw").get(0).get("extract_type"));
        assertEquals("-1", server.received("/reward/withdraw").get(0).get("pending_id"));

        // The extract-tips link opens the web activity with the lottery URL and its title.
        first.findViewById(R.id.tv_extract_tips).performClick();
        Intent lottery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppConfig.LOTTERY_WITHDRAW_URL, lottery.getStringExtra(X5WebViewActivity.KEY_URL));
        assertEquals("抽奖提现活动", lottery.getStringExtra("title"));
    }
}
