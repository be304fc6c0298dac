/*
 * Reward progress info made of a description, two int progress values, a button text and an
 * extract type; with no setters, the fields are filled only by reflection.
 */
package com.belvalix.answer.home.me.entity;

public class RewardInfoEntity {
    private String desc;
    private int progress;
    private int second_progress;
    private String btn;
    private String extract_type;

    public String getDesc() {
        return desc;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecond_progress() {
        return second_progress;
    }

    public String getBtn() {
        return btn;
    }

    public String getExtract_type() {
        return extract_type;
    }
}
