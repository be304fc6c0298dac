/*
 * Response wrapper with a code and a data object holding inviter_head, inviter_nickname,
 * invite_reward and need_level. invite_reward is kept as a string, so any arithmetic on it needs a
 * parse, and need_level reads 0 when nothing fills it.
 */
package com.belvalix.answer.home.answer.entity;

public class NewUserEntry {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String inviter_head;
        private String inviter_nickname;
        private String invite_reward;
        private int need_level;

        public String getInviter_head() {
            return inviter_head;
        }

        public String getInviter_nickname() {
            return inviter_nickname;
        }

        public String getInvite_reward() {
            return invite_reward;
        }

        public int getNeed_level() {
            return need_level;
        }
    }
}
