/*
 * Builds the app's AlertDialogs on demand and sends their button taps back to the calling page
 * through the listener interfaces. Answer-reward taps first credit coins through AccountManager
 * and then notify the page. Each show method builds and shows its dialog at once. Only the
 * luck-day dialog is kept, in a static field, so a later call can refresh its text instead of
 * stacking a second dialog. Private helpers supply a plain titled message dialog and an image view
 * that loads in the background, used for the inviter avatar and the image notice.
 */
package ddcg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.ImageView;

import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.LottieEntry;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.liquid.box.R;

import signin.SignInService;

/**
 * The dialogs the pages open. A reply that arrives after its page is gone (a null activity or
 * context) opens none.
 */
public class DialogHelper {
    /** The luck-day dialog last shown. */
    public static AlertDialog luckDayDialog;

    /**
     * Callbacks for the answer-result and message dialogs. onReward and onRewardDouble fire after
     * the balance is credited, onWatchAd fires from the revive button and onJump moves on.
     */
    public interface AdRewardListener {
        void onWatchAd();

        void onReward();

        void onRewardDouble();

        void onJump();
    }

    /**
     * Notified when the inviter dialog's confirm button is tapped.
     */
    public interface NewUserDialogListener {
        void onConfirm();
    }

    /**
     * Notified when the lucky-box dialog closes; in this class it is always called with false,
     * whether by button or by cancel.
     */
    public interface LuckyBoxListener {
        void onClose(boolean isJump);
    }

    /**
     * Shows the verdict for a submitted answer. The dialog cannot be cancelled, so the page only
     * moves on through one of its buttons.
     */
    public static void showAnswerResultDialog(Activity activity, AnswerEntity entity, long startTime, AdRewardListener listener) {
        if (activity == null) {
            return;
        }
        // Elapsed time in whole seconds, truncated: a start 65,900 ms ago gives 65.
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
        // is_right of 1 means correct; any other value takes the wrong-answer branch.
        if (entity.getIs_right() == 1) {
            // Captured by both lambdas; the double button credits reward * 2, so a reward of 20
            // adds 40.
            int reward = entity.getReward();
            builder.setTitle("回答正确")
                    .setMessage("奖励 " + reward + " 金币，用时 " + seconds + " 秒")
                    .setPositiveButton("领取", (dialog, which) -> {
                        // Credited before the listener runs, so a listener that reads the balance
                        // already sees the new coins.
                        AccountManager.getInstance().addBalance(reward);
                        listener.onReward();
                    })
                    .setNeutralButton("翻倍领取", (dialog, which) -> {
                        AccountManager.getInstance().addBalance(reward * 2);
                        listener.onRewardDouble();
                    });
        } else {
            // The wrong branch adds no coins: revive (positive) calls onWatchAd and next question
            // (negative) calls onJump.
            builder.setTitle("回答错误")
                    .setMessage("正确答案：" + entity.getRight_answer() + "，用时 " + seconds + " 秒")
                    .setPositiveButton("复活", (dialog, which) -> listener.onWatchAd())
                    .setNegativeButton("下一题", (dialog, which) -> listener.onJump());
        }
        builder.show();
    }

    /**
     * Non-cancellable notice whose only button calls onJump.
     */
    public static void showMessageDialog(Activity activity, String message, AdRewardListener listener) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("继续", (dialog, which) -> listener.onJump())
                .show();
    }

    /**
     * First-visit welcome. Its button has no click handler, so the page hears about it only
     * through the dismiss listener, which fires however the dialog closes.
     */
    public static void showNoviceDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("新人福利")
                .setMessage("欢迎来猜歌！听歌选出歌名，答对就能领金币。")
                .setPositiveButton("开始答题", null)
                .setOnDismissListener(listener)
                .show();
    }

    /**
     * Takes any Context rather than an Activity and null-checks it; the inviter's avatar sits
     * above the message through image().
     */
    public static void showInviterDialog(Context context, String head, String nickname, String reward, String needLevel, NewUserDialogListener listener) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(nickname + " 邀请你来猜歌")
                .setView(image(context, head))
                .setMessage("奖励 " + reward + "，答到第 " + needLevel + " 关即可领取")
                .setPositiveButton("确定", (dialog, which) -> listener.onConfirm())
                .show();
    }

    /**
     * Lists each box as its title and a state: button_status 1 is openable, 2 is opened and
     * anything else is locked.
     */
    public static void showLuckyBoxDialog(Activity activity, LottieEntry.DataBean data, LuckyBoxListener listener) {
        StringBuilder text = new StringBuilder();
        for (LottieEntry.LuckyBean box : data.getLucky_list()) {
            String state = box.getButton_status() == 1 ? "可开启" : box.getButton_status() == 2 ? "已开启" : "未解锁";
            text.append(box.getTitle()).append("：").append(state).append('\n');
        }
        // Closing by button or by back/outside cancel both report onClose(false).
        new AlertDialog.Builder(activity)
                .setTitle("幸运宝箱")
                .setMessage(text.toString().trim())
                .setPositiveButton("知道了", (dialog, which) -> listener.onClose(false))
                .setOnCancelListener(dialog -> listener.onClose(false))
                .show();
    }

    /**
     * Builds one line per luck entry, made of its title and description.
     */
    public static void showLuckDayDialog(Context context, LuckListEntry entry) {
        StringBuilder text = new StringBuilder();
        for (LuckListEntry.LuckBean luck : entry.getData().getLuck_list()) {
            text.append(luck.getTitle()).append("  ").append(luck.getDesc()).append('\n');
        }
        // If the previous luck-day dialog is still showing, only its message is replaced, so
        // repeated refreshes never stack dialogs.
        if (luckDayDialog != null && luckDayDialog.isShowing()) {
            luckDayDialog.setMessage(text.toString().trim());
            return;
        }
        // Stored so the next call can find and update this dialog.
        luckDayDialog = new AlertDialog.Builder(context)
                .setTitle("幸运日")
                .setMessage(text.toString().trim())
                .setPositiveButton("知道了", null)
                .show();
    }

    public static void showGuideDialog(Context context) {
        showMessage(context, "猜歌规则", "听歌选出正确的歌名，答对即得金币，金币可以提现。", "知道了");
    }

    /**
     * Renders the server's HTML snippet as styled text in the message.
     */
    public static void showBindFriendDialog(Context context, String html) {
        showMessage(context, "绑定好友", Html.fromHtml(html), "知道了");
    }

    /**
     * Image-topped notice; the background loads like an avatar and falls back to the default
     * avatar drawable.
     */
    public static void showLuckyPhoneDialog(Activity activity, String bg, String msg) {
        new AlertDialog.Builder(activity)
                .setView(image(activity, bg))
                .setMessage(msg)
                .setPositiveButton("知道了", null)
                .show();
    }

    public static void showBigExtractNoticeDialog(Activity activity, String msg, String btn) {
        showMessage(activity, "大额提现", msg, btn);
    }

    public static void showNoviceExtractDialog(Activity activity) {
        showMessage(activity, "新人提现", "新人专享提现机会，答对歌曲即可提现。", "知道了");
    }

    /** Sign-in goes through the sign-in service; the account lands in AccountManager. */
    public static void showLoginDialog(Activity activity) {
        // Positive signs in with false and neutral with true, the guest path; both hand the result
        // to AccountManager.login, and cancel does nothing.
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setMessage("登录后即可答题领金币")
                .setPositiveButton("登录", (dialog, which) -> AccountManager.getInstance().login(SignInService.signIn(false)))
                .setNeutralButton("游客登录", (dialog, which) -> AccountManager.getInstance().login(SignInService.signIn(true)))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Shared plain dialog: a title, a message and one button that only closes it.
     */
    private static void showMessage(Context context, String title, CharSequence message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /**
     * The view starts on the default avatar, and the image from the URL replaces it once loaded.
     */
    private static ImageView image(Context context, String url) {
        ImageView view = new ImageView(context);
        ImageLoader.load(view, url, R.drawable.avatar_default);
        return view;
    }
}
