/*
 * Robolectric tests that drive the answer page end to end against a scripted local HTTP server.
 * Each test launches the page, then waits on the main looper for views, dialogs or toasts. It
 * checks both the screen and the form fields the server recorded for each path. Answers sent ahead
 * through serverPost move the page on to later questions: listen, then video, then pick. EventBus
 * events play the refresh messages that other pages would post. The base class's root, server and
 * controller carry the launched view, the request log and the activity lifecycle between helper
 * calls.
 */
package com.belvalix.answer.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.customview.VideoHeaderView;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.AppTestBase;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import ddcg.AppConfig;
import ddcg.SpUtils;

public class AnswerFragmentTest extends AppTestBase {
    /**
     * Question titles for the three question kinds, in the order the tests expect them: listen,
     * video, then pick the characters.
     */
    private static final String FIRST = "听歌曲，猜歌名";
    private static final String VIDEO = "看视频，猜歌名";
    private static final String PICK = "选出四个字，拼出歌名";

    /**
     * Polls until the question title shows the given text, which is how the tests know a question
     * has loaded.
     */
    private void waitForTitle(String title) {
        waitFor(() -> title.equals(text(root, R.id.tv_question_title)));
    }

    /**
     * Forms the server received on the submit path, in arrival order, including those sent through
     * serverPost.
     */
    private List<Map<String, String>> submits() {
        return server.received("/game/submit_answer");
    }

    /**
     * How many question loads the page has requested so far.
     */
    private int loads() {
        return server.received("/game/get_question").size();
    }

    @Test
    public void rightAnswerRewardsAndTheTitleShowsTheNewBalance() {
        login();
        launch();
        waitForTitle(FIRST);
        // Option 1 is the right answer to question 101 here, so the correct-answer dialog is
        // expected to show a 20-coin reward.
        tapAnswer(1);
        AlertDialog dialog = waitForDialog("回答正确");
        assertTrue(message(dialog).contains("20"));
        // Claiming moves on to the video question. The balance check waits until the coin
        // animation view is gone, then expects 20 in cash_tv.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTitle(VIDEO);
        waitFor(() -> root.findViewById(R.id.lottie_coin).getVisibility() == View.GONE);
        assertEquals("20", text(root, R.id.cash_tv));
    }

    @Test
    public void wrongAnswerRelivesTheSameQuestionOrJumpsToTheNext() {
        login();
        launch();
        waitForTitle(FIRST);
        tapAnswer(0);
        // Revive (positive) reloads the same question: the second load must carry is_relive=1 and
        // question_id 101.
        waitForDialog("回答错误").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> loads() == 2);
        assertEquals("1", server.received("/game/get_question").get(1).get("is_relive"));
        assertEquals("101", server.received("/game/get_question").get(1).get("question_id"));
        waitForTitle(FIRST);
        // passGate comes before the second tap so that it is not ignored by the tap gate exercised
        // in the last test.
        passGate();
        tapAnswer(0);
        // Next (negative) skips to the following question instead of reloading.
        waitForDialog("回答错误").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForTitle(VIDEO);
    }

    @Test
    public void pickModeFillsTheSlotsAndSubmitsTheJoinedCharacters() throws Exception {
        // Answering 101 and 102 on the server first makes the page open on the pick question.
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        serverPost("/game/submit_answer", "question_id=102&answer_id=1023");
        login();
        launch();
        waitForTitle(PICK);
        // Pick mode swaps the option list for the character grid and the slot row.
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_pick).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.recycler_question).getVisibility());
        RecyclerView picks = root.findViewById(R.id.pick_recycler);
        RecyclerView slots = root.findViewById(R.id.answer_recycler);
        // Ten candidate characters and four answer slots.
        waitFor(() -> picks.getChildCount() == 10 && slots.getChildCount() == 4);
        // Picking candidates 0, 2 and 4 fills slots 0 to 2: slot 2 shows 花 and slot 3 stays empty.
        // Nothing is submitted while a slot is empty, so only the two scripted submits exist.
        for (int i : new int[]{0, 2, 4}) {
            picks.getChildAt(i).performClick();
        }
        waitFor(() -> "花".equals(text(slots.getChildAt(2), R.id.tv_slot)));
        assertEquals("", text(slots.getChildAt(3), R.id.tv_slot));
        assertEquals(2, submits().size());
        // The fourth pick completes the word, which submits 春暖花开 as user_select with no answer_id.
        picks.getChildAt(6).performClick();
        waitForDialog("回答正确");
        assertEquals("春暖花开", submits().get(2).get("user_select"));
        assertFalse(submits().get(2).containsKey("answer_id"));
    }

    @Test
    public void pickTimerRunningOutSubmitsATimeout() throws Exception {
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        serverPost("/game/submit_answer", "question_id=102&answer_id=1023");
        login();
        launch();
        waitForTitle(PICK);
        // The countdown starts at 10 seconds.
        assertEquals("10s", text(root, R.id.tv_timer));
        // Twelve one-second idles run the clock past zero. The timeout submits answer_id -1 with
        // no user_select and shows the wrong-answer dialog, with the timer left at 0s.
        for (int second = 0; second < 12; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitForDialog("回答错误");
        assertEquals("0s", text(root, R.id.tv_timer));
        assertEquals("-1", submits().get(2).get("answer_id"));
        assertFalse(submits().get(2).containsKey("user_select"));
    }

    @Test
    public void reloadIntoAnUntimedQuestionStopsTheOldTimer() throws Exception {
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        serverPost("/game/submit_answer", "question_id=102&answer_id=1023");
        // Launched without login, because no answer is tapped here.
        launch();
        waitForTitle(PICK);
        // A third scripted submit for 101 plus a type-1 refresh event bring the page to the video
        // question, which has no timer.
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(1));
        waitForTitle(VIDEO);
        // A pick timer still running would add a timeout submit during these twelve seconds, so
        // the count must stay at the three scripted ones with the timer hidden.
        for (int second = 0; second < 12; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(3, submits().size());
        assertEquals(View.GONE, root.findViewById(R.id.tv_timer).getVisibility());
    }

    @Test
    public void recreatedViewStillLoadsTheNextQuestionAfterAnAnswer() {
        login();
        launch();
        waitForTitle(FIRST);
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment page = (AnswerFragment) fragments.getFragments().get(0);
        // Detaching and reattaching rebuilds the fragment's view on the same fragment instance;
        // answering must still reach the next question afterwards.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        waitForTitle(FIRST);
        tapAnswer(1);
        waitForDialog("回答正确").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTitle(VIDEO);
    }

    @Test
    public void leavingWhileAnAnswerIsSubmittedOrALikeIsSentIsQuiet() {
        login();
        launch();
        waitForTitle(FIRST);
        // Sends a like and an answer, then destroys the activity at once, before either reply
        // returns.
        root.findViewById(R.id.favorite_view).performClick();
        tapAnswer(1);
        controller.pause().stop().destroy();
        controller = null;
        // Both requests still reach the server. The like's success toast must still appear after
        // the page is gone, and idling the looper must raise nothing.
        waitFor(() -> submits().size() == 1 && server.received("/behaviors/like_music").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("收藏成功，可以去我的页面歌单听完整哦～", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoQuestionShowsTheVideoHeaderAndSetsThePlayerUp() throws Exception {
        // One scripted submit puts the page on the video question.
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        launch();
        waitForTitle(VIDEO);
        VideoHeaderView header = root.findViewById(R.id.video_header_view);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.music_header_view).getVisibility());
        // The player gets its data source asynchronously, and it must be the video for music m102.
        waitFor(() -> header.videoPlayer.jzDataSource != null);
        assertEquals("http://media.songgame.example/video/m102.mp4", header.videoPlayer.jzDataSource.getCurrentUrl());
    }

    @Test
    public void likeSendsTheStatusAndTappingAgainCancels() {
        login();
        launch();
        waitForTitle(FIRST);
        root.findViewById(R.id.favorite_view).performClick();
        waitFor(() -> "收藏成功，可以去我的页面歌单听完整哦～".equals(ShadowToast.getTextOfLatestToast()));
        root.findViewById(R.id.favorite_view).performClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> likes = server.received("/behaviors/like_music");
        // Each like form carries the music id and a status: 1 to like, 0 to cancel.
        assertEquals("m101", likes.get(0).get("music_id"));
        assertEquals("1", likes.get(0).get("status"));
        assertEquals("0", likes.get(1).get("status"));
    }

    @Test
    public void favoriteFollowsTheServersLike() throws Exception {
        // A server-side like for m101 before launch makes the favorite icon start on the liked
        // drawable.
        serverPost("/behaviors/like_music", "music_id=m101&status=1");
        launch();
        waitForTitle(FIRST);
        ImageView icon = root.findViewById(R.id.favorite_iv);
        assertEquals(R.drawable.like, shadowOf(icon.getBackground()).getCreatedFromResId());
        // Status -2 for that music is expected to hide the favorite control after a refresh.
        serverPost("/behaviors/like_music", "music_id=m101&status=-2");
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(1));
        waitFor(() -> root.findViewById(R.id.favorite_view).getVisibility() == View.GONE);
    }

    @Test
    public void offlineShowsTheNetEmptyViewAndATapRetries() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the page shows the empty-network view and requests no question.
        // The old network is kept so that restoring it and tapping the view can retry the load.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_net_empty).getVisibility());
        assertTrue(server.received("/game/get_question").isEmpty());
        shadowOf(manager).setActiveNetworkInfo(network);
        root.findViewById(R.id.layout_net_empty).performClick();
        waitForTitle(FIRST);
        assertEquals(View.GONE, root.findViewById(R.id.layout_net_empty).getVisibility());
    }

    @Test
    public void personRefreshSevenBeforeAnyQuestionLoadsOne() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        shadowOf(manager).setActiveNetworkInfo(network);
        // The offline launch skipped the first load, so a person-refresh event of type 7 alone
        // must load the first question.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(7));
        waitForTitle(FIRST);
    }

    @Test
    public void serverErrorCodeToastsItsMessage() throws Exception {
        // A local server on a free port answers every path with code 0 and a message. The test
        // points api.host at it and expects the page to toast that message.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"message\":\"服务繁忙\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        System.setProperty("api.host", "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            launch();
            waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            busy.stop(0);
        }
    }

    @Test
    public void afterTheLastQuestionTheEndTextShows() throws Exception {
        // Answering all three questions on the server (answer_id -1) leaves none, so the page
        // shows the end text in place of the question title.
        for (String id : new String[]{"101", "102", "103"}) {
            serverPost("/game/submit_answer", "question_id=" + id + "&answer_id=-1");
        }
        launch();
        waitFor(() -> root.findViewById(R.id.tv_end_text).getVisibility() == View.VISIBLE);
        assertEquals("今天的题目已经答完啦，明天再来吧～", text(root, R.id.tv_end_text));
        assertEquals(View.GONE, root.findViewById(R.id.tv_question_title).getVisibility());
    }

    @Test
    public void endTextWinsOverALoadedQuestion() {
        // With AppConfig.endText set before launch, the end text shows even though one question
        // still loads, and both answer areas stay hidden.
        AppConfig.endText = "明天见";
        launch();
        waitFor(() -> loads() == 1 && root.findViewById(R.id.tv_end_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.recycler_question).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lay_pick).getVisibility());
    }

    @Test
    public void signedOutTapOpensTheLoginDialog() {
        // Signed out, tapping an answer opens the login dialog and submits nothing.
        launch();
        waitForTitle(FIRST);
        tapAnswer(1);
        waitForDialog("登录");
        assertTrue(submits().isEmpty());
    }

    @Test
    public void firstVisitWithAnInviteCodeShowsTheInviterThenTheWelcome() {
        // An invite code on the clipboard at first visit shows the inviter dialog, with a reward
        // containing 5; confirming it leads to the welcome dialog.
        firstVisit("ABC123");
        AlertDialog inviter = waitForDialog("小林 邀请你来猜歌");
        assertTrue(message(inviter).contains("5"));
        inviter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("新人福利");
    }

    @Test
    public void firstVisitWithAnEmptyOrUnknownCodeShowsTheWelcome() {
        // An empty clipboard skips the invite lookup. After the activity is destroyed, an unknown
        // code XYZ is still sent as invite_code before the welcome dialog shows.
        firstVisit("");
        waitForDialog("新人福利").dismiss();
        assertTrue(server.received("/invite/share_user_submit").isEmpty());
        controller.pause().stop().destroy();
        firstVisit("XYZ");
        waitFor(() -> !server.received("/invite/share_user_submit").isEmpty());
        waitForDialog("新人福利");
        assertEquals("XYZ", server.received("/invite/share_user_submit").get(0).get("invite_code"));
    }

    /**
     * Marks the home page as entered for the first time, puts the given text on the clipboard as
     * the invite code, then launches.
     */
    private void firstVisit(String clip) {
        SpUtils.putBoolean("file_user_data", "is_first_enter_home", true);
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", clip));
        launch();
    }

    @Test
    public void luckyBoxOpensOnStartAndClosingItStartsTheMedia() throws Exception {
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        // With the lucky-box switch on, the box dialog opens at start, and the video must not be
        // set up until the dialog is closed.
        AppConfig.luckyBoxSwitch = 1;
        launch();
        AlertDialog box = waitForDialog("幸运宝箱");
        assertTrue(message(box).contains("答对10题：可开启"));
        waitForTitle(VIDEO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoHeaderView header = root.findViewById(R.id.video_header_view);
        // A second of idling with the box still open leaves the player without a data source.
        assertNull(header.videoPlayer.jzDataSource);
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !box.isShowing() && header.videoPlayer.jzDataSource != null);
    }

    @Test
    public void luckDayOpensOnNineAndEightRefreshesItWhileItShows() {
        launch();
        waitForTitle(FIRST);
        // Event 9 opens the luck-day dialog. Event 8 fetches lucky_day_info again only while that
        // dialog shows, so another 8 after dismissing it leaves the fetch count at 2.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(9));
        assertTrue(message(waitForDialog("幸运日")).contains("今天答题金币翻倍"));
        EventBus.getDefault().post(new PersonRefreshMessageEvent(8));
        waitFor(() -> server.received("/reward/lucky_day_info").size() == 2);
        ddcg.DialogHelper.luckDayDialog.dismiss();
        EventBus.getDefault().post(new PersonRefreshMessageEvent(8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, server.received("/reward/lucky_day_info").size());
    }

    @Test
    public void eventsReloadAddBarrageAndDeferTheReloadToResume() {
        launch();
        waitForTitle(FIRST);
        // A type-1 refresh reloads at once.
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(1));
        waitFor(() -> loads() == 2);
        // A barrage event appends its text as the last child of the barrage layout.
        EventBus.getDefault().post(new BarrageMessageEvent(1, "小林答对了"));
        android.view.ViewGroup barrage = root.findViewById(R.id.layout_barrage);
        assertEquals("小林答对了", ((TextView) barrage.getChildAt(barrage.getChildCount() - 1)).getText().toString());
        // A box-guide event of type 2 does not reload now; the reload waits for the next resume.
        EventBus.getDefault().post(new BoxGuideMessage(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, loads());
        controller.pause().resume();
        waitFor(() -> loads() == 3);
    }

    @Test
    public void bannerRowShowsTheStandInAd() {
        launch();
        waitForTitle(FIRST);
        RecyclerView list = root.findViewById(R.id.recycler_question);
        // The question list is expected to hold five rows, the fifth holding the banner whose
        // first child reads 广告 (advert).
        waitFor(() -> list.getChildCount() == 5);
        android.view.ViewGroup banner = list.getChildAt(4).findViewById(R.id.layout_banner);
        assertEquals("广告", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void submitSendsTheUsedTimesFromTheStoredStamps() {
        // First use 65,900 ms ago and agreement 12,345 ms after it. agreement_time is expected as
        // whole seconds, 12. local_used_time is the seconds since first use, at least 65 and under
        // 75 to allow for test run time.
        long firstUse = System.currentTimeMillis() - 65_900;
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(BaseApplication.getContext());
        prefs.putLong("local_used_time", firstUse);
        prefs.putLong("agreement_time", firstUse + 12_345);
        login();
        launch();
        waitForTitle(FIRST);
        tapAnswer(1);
        waitForDialog("回答正确");
        Map<String, String> form = submits().get(0);
        assertEquals("101", form.get("question_id"));
        assertEquals("1012", form.get("answer_id"));
        assertEquals("12", form.get("agreement_time"));
        long used = Long.parseLong(form.get("local_used_time"));
        assertTrue(used >= 65 && used < 75);
    }

    @Test
    public void secondTapInsideTheGateOrWhileSubmittingSendsNothing() throws Exception {
        login();
        launch();
        waitForTitle(FIRST);
        // The first tap submits. A tap one clock-second later lands while that submit is still in
        // flight and must send nothing.
        tapAnswer(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tapAnswer(2);
        // The answer arrives without moving the clock, so the next tap falls inside the gate.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            // Sleeping lets the background reply arrive, and idling then runs its main-thread
            // callbacks, for at most about 2.5 seconds in all.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still only one submit may exist across all three taps.
        tapAnswer(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, submits().size());
    }
}
