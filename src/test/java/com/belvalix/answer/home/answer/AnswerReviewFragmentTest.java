/*
 * Drives the answer-review fragment inside a bare FragmentActivity against the local game server,
 * covering answering, liking, view re-creation, reloads from events, the lucky box and the
 * no-network page. host() must run before any helper that reads page, and tests that need server
 * state either post answers before hosting or call login() first. JUnit runs a subclass's @After
 * methods before its superclass's, so closeHost tears the activity down before the base class
 * stops the server.
 */
package com.belvalix.answer.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.customview.VideoHeaderView;
import com.liquid.box.AppTestBase;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ddcg.AppConfig;

/** No page of this version holds AnswerReviewFragment: a plain activity hosts it. */
public class AnswerReviewFragmentTest extends AppTestBase {
    /**
     * Question titles in the order the server serves them: FIRST, then VIDEO after one answer,
     * then PICK after two, as the tests below show.
     */
    private static final String FIRST = "听歌曲，猜歌名";
    private static final String VIDEO = "看视频，猜歌名";
    private static final String PICK = "选出四个字，拼出歌名";
    private ActivityController<FragmentActivity> host;
    private AnswerReviewFragment fragment;
    /**
     * Decor view of the host activity, used in place of the base class's root, which stays null
     * because MainActivity is never launched here.
     */
    private View page;

    private void host() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new AnswerReviewFragment();
        // commitNow adds the fragment synchronously, so its views exist before the decor view is
        // read and the tests start polling.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        page = host.get().getWindow().getDecorView();
        // Pauses frames as launch() does, so they advance only with the looper clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeHost() {
        // host stays null if a test fails before calling host().
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    /**
     * Fails through waitFor's bound if the title never appears.
     */
    private void waitForTitle(String title) {
        waitFor(() -> title.equals(text(page, R.id.tv_question_title)));
    }

    /**
     * The same tap as tapAnswer, but on page; the wait succeeds only if the tapped row leads to a
     * dialog with this title.
     */
    private AlertDialog answer(int row) {
        RecyclerView list = page.findViewById(R.id.recycler_question);
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(R.id.tv_answer).performClick();
        return waitForDialog("回答正确");
    }

    @Test
    public void loadsAnswersAndLikes() {
        login();
        host();
        waitForTitle(FIRST);
        AlertDialog result = answer(1);
        assertTrue(message(result).contains("20"));
        // Row 1 must send answer id 1012 as the first recorded submission.
        assertEquals("1012", server.received("/game/submit_answer").get(0).get("answer_id"));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTitle(VIDEO);
        page.findViewById(R.id.favorite_view).performClick();
        waitFor(() -> "收藏成功，可以去我的页面歌单听完整哦～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("m102", server.received("/behaviors/like_music").get(0).get("music_id"));
    }

    @Test
    public void recreatedViewStillLoadsTheNextQuestionAfterAnAnswer() {
        login();
        host();
        waitForTitle(FIRST);
        // Detaching and then attaching destroys and recreates the fragment's view while keeping
        // the same fragment instance; the next wait checks that the new view is filled again.
        host.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        waitForTitle(FIRST);
        answer(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTitle(VIDEO);
    }

    @Test
    public void reloadIntoAnUntimedQuestionStopsTheOldTimer() throws Exception {
        // Two answers posted directly before hosting make the fragment open at the third question,
        // PICK.
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        serverPost("/game/submit_answer", "question_id=102&answer_id=1023");
        host();
        waitForTitle(PICK);
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(1));
        waitForTitle(VIDEO);
        // Twelve one-second steps give any timer left from PICK time to run; a count of 3 matches
        // only the three direct posts, so the fragment itself submitted nothing.
        for (int second = 0; second < 12; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(3, server.received("/game/submit_answer").size());
    }

    @Test
    public void closingTheLuckyBoxStartsTheMedia() throws Exception {
        serverPost("/game/submit_answer", "question_id=101&answer_id=1012");
        // AppTestBase resets this switch to 0 before each test; setting it to 1 makes the dialog
        // awaited below appear on load.
        AppConfig.luckyBoxSwitch = 1;
        host();
        AlertDialog box = waitForDialog("幸运宝箱");
        waitForTitle(VIDEO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoHeaderView header = page.findViewById(R.id.video_header_view);
        // While the box is showing, the video header has no data source yet; cancelling the box
        // must set one.
        assertNull(header.videoPlayer.jzDataSource);
        box.cancel();
        waitFor(() -> header.videoPlayer.jzDataSource != null);
    }

    @Test
    public void personRefreshSevenBeforeAnyQuestionLoadsOne() {
        // Keeps the real network info so it can be restored later; a null active network makes the
        // fragment show layout_net_empty instead of a question.
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        host();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_net_empty).getVisibility());
        shadowOf(manager).setActiveNetworkInfo(network);
        EventBus.getDefault().post(new PersonRefreshMessageEvent(7));
        waitForTitle(FIRST);
    }
}
