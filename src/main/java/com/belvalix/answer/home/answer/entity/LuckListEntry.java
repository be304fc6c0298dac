/*
 * Response wrapper whose data holds a list of LuckBean entries, each a title and a desc string.
 * Nothing initializes data or the list, so either one is null unless mapping fills it.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

public class LuckListEntry {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<LuckBean> luck_list;

        public List<LuckBean> getLuck_list() {
            return luck_list;
        }
    }

    public static class LuckBean {
        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
