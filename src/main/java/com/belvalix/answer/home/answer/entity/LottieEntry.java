/*
 * Response wrapper holding a code and a data object with a list of LuckyBean entries, each a title
 * and a button_status number. With no setters, the fields stay null or 0 unless mapping fills
 * them.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

public class LottieEntry {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<LuckyBean> lucky_list;

        public List<LuckyBean> getLucky_list() {
            return lucky_list;
        }
    }

    public static class LuckyBean {
        private String title;
        private int button_status;

        public String getTitle() {
            return title;
        }

        public int getButton_status() {
            return button_status;
        }
    }
}
