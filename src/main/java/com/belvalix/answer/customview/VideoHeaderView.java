/*
 * Header for the video question screen, holding the player, the level progress label and an end
 * notice. setData shows the level and hides the end notice for each new question, and showEndState
 * reveals the notice. The player field is public, so the page drives playback on it directly.
 */
package com.belvalix.answer.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.video.AnswerVideoPlayer;
import com.liquid.box.R;

public class VideoHeaderView extends LinearLayout {
    public AnswerVideoPlayer videoPlayer;
    private TextView progressView;
    private TextView endView;

    public VideoHeaderView(Context context) {
        this(context, null);
    }

    public VideoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.video_header_view, this, true);
        videoPlayer = findViewById(R.id.video_player);
        progressView = findViewById(R.id.layout_progress_answer);
        endView = findViewById(R.id.tv_video_end);
    }

    public void setData(Activity activity, QuestionEntity question) {
        progressView.setText(getContext().getString(R.string.answer_progress, question.getGame_level()));
        // Hidden here so that an end notice from the previous question does not carry over.
        endView.setVisibility(View.GONE);
    }

    public void showEndState() {
        endView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Nothing in this class shows the label again once it is hidden.
        progressView.setVisibility(View.GONE);
    }
}
