/*
 * Answer result holding a right flag, a reward amount and the right answer; with no setters, only
 * reflection-based mapping fills these fields.
 */
package com.belvalix.answer.home.answer.entity;

public class AnswerEntity {
    private int is_right;
    private int reward;
    private String right_answer;

    public int getIs_right() {
        return is_right;
    }

    public int getReward() {
        return reward;
    }

    public String getRight_answer() {
        return right_answer;
    }
}
