/*
 * Launches MainActivity and checks that the first question's title and at least four answer rows
 * appear.
 */
package com.liquid.box;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startShowsFirstQuestionAndAnswers() {
        // The local controller and root hide the base fields, so the base @After skips this
        // activity, and it is destroyed here instead.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        waitFor(() -> "听歌曲，猜歌名".equals(text(root, R.id.tv_question_title)));
        RecyclerView list = root.findViewById(R.id.recycler_question);
        waitFor(() -> list.getChildCount() >= 4);
        assertEquals("山间晨雾", text(list.getChildAt(0), R.id.tv_answer));
        controller.destroy();
    }
}
