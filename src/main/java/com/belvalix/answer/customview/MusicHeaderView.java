/*
 * Header view for the music question screen, built by inflating music_header_view into itself. It
 * keeps the current question so the progress label can be redrawn, and the page drives a short
 * barrage list, a scrolling message line and a state line. The page calls setData for each
 * question; every other method updates only its own child view and needs no call order.
 */
package com.belvalix.answer.customview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.liquid.box.R;
import com.liquid.box.message.BarrageMessageEvent;

import java.util.List;

public class MusicHeaderView extends LinearLayout {
    /**
     * Cap on the barrage lines kept in barrageLayout; the oldest line is dropped first.
     */
    private static final int MAX_BARRAGE = 3;

    private TextView progressView;
    private TextView stateView;
    private TextView scrollView;
    private LinearLayout barrageLayout;
    /**
     * Kept so refresh can redraw the progress label later without the page passing the question
     * again.
     */
    private QuestionEntity question;

    public MusicHeaderView(Context context) {
        this(context, null);
    }

    public MusicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.music_header_view, this, true);
        progressView = findViewById(R.id.layout_progress_answer);
        stateView = findViewById(R.id.tv_music_state);
        scrollView = findViewById(R.id.tv_scroll_msg);
        barrageLayout = findViewById(R.id.layout_barrage);
    }

    public void setData(Activity activity, QuestionEntity question) {
        this.question = question;
        refresh();
    }

    public void refresh() {
        // Nothing happens until setData has supplied a non-null question.
        if (question != null) {
            progressView.setText(getContext().getString(R.string.answer_progress, question.getGame_level()));
        }
    }

    public void addBarrage(BarrageMessageEvent event) {
        TextView item = new TextView(getContext());
        item.setText(event.text);
        item.setTextColor(getResources().getColor(R.color.answer_barrage_text));
        item.setSingleLine(true);
        barrageLayout.addView(item);
        // Example: with three lines showing, a fourth is added, the count becomes 4, which exceeds
        // 3, so the line at index 0 (the oldest) is removed and three remain.
        if (barrageLayout.getChildCount() > MAX_BARRAGE) {
            barrageLayout.removeViewAt(0);
        }
    }

    public void pauseBarrage() {
        // This only hides the layout, and addBarrage still appends while it is gone, so the latest
        // lines appear on resume.
        barrageLayout.setVisibility(View.GONE);
    }

    public void resumeBarrage() {
        barrageLayout.setVisibility(View.VISIBLE);
    }

    public void setScrollMessages(List<String> messages) {
        // A null or empty list hides the line instead of showing blank text.
        if (messages == null || messages.isEmpty()) {
            scrollView.setVisibility(View.GONE);
            return;
        }
        // The messages are joined with six spaces into one string so they run along a single line.
        scrollView.setText(TextUtils.join("      ", messages));
        scrollView.setVisibility(View.VISIBLE);
        // A TextView ellipsized as a marquee scrolls only while it is selected or focused, so this
        // starts the movement.
        scrollView.setSelected(true);
    }

    public void showEndState() {
        stateView.setText(R.string.answer_end_state);
    }

    public void resetState() {
        stateView.setText(R.string.answer_listen_state);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
