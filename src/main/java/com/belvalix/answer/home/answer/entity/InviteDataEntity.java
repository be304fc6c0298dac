/*
 * Invite settings: a rule number, a URL and the same InviteDataBean type that QuestionEntity uses,
 * whose toString writes it out as JSON through Gson.
 */
package com.belvalix.answer.home.answer.entity;

public class InviteDataEntity {
    private int invite_rule;
    private String invite_url;
    private QuestionEntity.InviteDataBean invite_data;

    public int getInvite_rule() {
        return invite_rule;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public QuestionEntity.InviteDataBean getInvite_data() {
        return invite_data;
    }
}
