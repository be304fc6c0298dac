package com.belvalix.answer.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** No page of this version holds AnswerReviewFragment: a plain activity hosts it. */
public class AnswerReviewFragmentTest extends AppTestBase {
    @Test
    public void loadsAnswersAndLikes() {
        login();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AnswerReviewFragment()).commitNow();
        View page = host.get().getWindow().getDecorView();
        ShadowChoreographer.setPaused(true);
        waitFor(() -> "听歌曲，猜歌名".equals(text(page, R.id.tv_question_title)));
        RecyclerView list = page.findViewById(R.id.recycler_question);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.tv_answer).performClick();
        AlertDialog result = waitForDialog("回答正确");
        assertTrue(message(result).contains("20"));
        assertEquals("1012", server.received("/game/submit_answer").get(0).get("answer_id"));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "看视频，猜歌名".equals(text(page, R.id.tv_question_title)));
        page.findViewById(R.id.favorite_view).performClick();
        waitFor(() -> "收藏成功，可以去我的页面歌单听完整哦～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("m102", server.received("/behaviors/like_music").get(0).get("music_id"));
        host.pause().stop().destroy();
    }
}
