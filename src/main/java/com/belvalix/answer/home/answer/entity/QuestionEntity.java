/*
 * Data for one question as parsed from JSON: its ids, title, media URLs, level, right answer and
 * answer choices, plus many display flags and messages. Apart from AnswerListBean.setViewType
 * there are only getters, so the fields are set by reflection, as Gson does, and read as null,
 * false or 0 when absent. AnswerListBean rows feed AnswerListAdapter, and game_level fills the
 * progress label in both header views.
 */
package com.belvalix.answer.home.answer.entity;

import com.appbox.retrofithttp.GsonUtils;

import java.util.List;

public class QuestionEntity {
    private String question_id;
    private String music_id;
    private String title;
    private String play_url;
    private String video_url;
    private int show_video;
    /**
     * Formatted into the answer_progress string by MusicHeaderView and VideoHeaderView.
     */
    private int game_level;
    /**
     * A string of the kind that AnswerListAdapter compares with AnswerListBean.answer_id when a
     * choice is tapped.
     */
    private String right_answer;
    /**
     * Each entry is shown as a row by AnswerListAdapter, and the viewType of the row decides
     * whether it renders as an answer or as a banner.
     */
    private List<AnswerListBean> answer_list;
    private List<String> select_list;
    private int select_count;
    private int select_time;
    private int evaluation_rule;
    private int invite_rule;
    private String invite_url;
    private InviteDataBean invite_data;
    private int show_friend;
    private boolean show_lucky_phone_window;
    private String lucky_phone_bg;
    private String lucky_phone_msg;
    private int show_big_extract_notice;
    private String big_extract_notice_msg;
    private String big_extract_notice_btn;
    private boolean show_scroll_msg;
    /**
     * MusicHeaderView.setScrollMessages hides its line when given a null or empty list such as
     * this one may be.
     */
    private List<String> scroll_msg_list;
    private String task_notify_msg;
    private int show_novice_extract;
    private int show_market_guide;
    private RedAnimationBean red_animation;

    public String getQuestion_id() {
        return question_id;
    }

    public String getMusic_id() {
        return music_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public int getShow_video() {
        return show_video;
    }

    public int getGame_level() {
        return game_level;
    }

    public String getRight_answer() {
        return right_answer;
    }

    public List<AnswerListBean> getAnswer_list() {
        return answer_list;
    }

    public List<String> getSelect_list() {
        return select_list;
    }

    public int getSelect_count() {
        return select_count;
    }

    public int getSelect_time() {
        return select_time;
    }

    public int getEvaluation_rule() {
        return evaluation_rule;
    }

    public int getInvite_rule() {
        return invite_rule;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public InviteDataBean getInvite_data() {
        return invite_data;
    }

    public int getShow_friend() {
        return show_friend;
    }

    public boolean isShow_lucky_phone_window() {
        return show_lucky_phone_window;
    }

    public String getLucky_phone_bg() {
        return lucky_phone_bg;
    }

    public String getLucky_phone_msg() {
        return lucky_phone_msg;
    }

    public int getShow_big_extract_notice() {
        return show_big_extract_notice;
    }

    public String getBig_extract_notice_msg() {
        return big_extract_notice_msg;
    }

    public String getBig_extract_notice_btn() {
        return big_extract_notice_btn;
    }

    public boolean isShow_scroll_msg() {
        return show_scroll_msg;
    }

    public List<String> getScroll_msg_list() {
        return scroll_msg_list;
    }

    public String getTask_notify_msg() {
        return task_notify_msg;
    }

    public int getShow_novice_extract() {
        return show_novice_extract;
    }

    public int getShow_market_guide() {
        return show_market_guide;
    }

    public RedAnimationBean getRed_animation() {
        return red_animation;
    }

    public static class AnswerListBean {
        /**
         * Compared with the right answer on a tap to choose between the right color and the wrong
         * color.
         */
        private String answer_id;
        /**
         * The text shown on the answer row.
         */
        private String answer;
        // 1 marks the banner-ad row; set by the page, never read from JSON.
        private transient int viewType;

        public String getAnswer_id() {
            return answer_id;
        }

        public String getAnswer() {
            return answer;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }

    public static class RedAnimationBean {
        private String t;

        public String getT() {
            return t;
        }
    }

    public static class InviteDataBean {
        private int task_status;

        public int getTask_status() {
            return task_status;
        }

        @Override
        public String toString() {
            // Serializes this bean through the shared Gson instance, so printing it shows its
            // task_status field as JSON.
            return GsonUtils.getGson().toJson(this);
        }
    }
}
