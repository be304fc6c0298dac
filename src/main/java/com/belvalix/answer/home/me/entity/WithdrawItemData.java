/*
 * One withdrawal option: title, a denomination held as a double, reject text, a status string,
 * expiry, a guide flag, superscript text and an extract type. There are no setters, so mapping
 * fills the fields by reflection, and anything absent stays null or 0, which for expire_time means
 * no countdown.
 */
package com.belvalix.answer.home.me.entity;

public class WithdrawItemData {
    private String title;
    private double denomination;
    private String reject_desc;
    private String status;
    // Seconds left before the option expires; 0 means no countdown.
    private long expire_time;
    private int show_unlimited_guide;
    private String superscript;
    private String extract_type;

    public String getTitle() {
        return title;
    }

    public double getDenomination() {
        return denomination;
    }

    public String getReject_desc() {
        return reject_desc;
    }

    public String getStatus() {
        return status;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public int getShow_unlimited_guide() {
        return show_unlimited_guide;
    }

    public String getSuperscript() {
        return superscript;
    }

    public String getExtract_type() {
        return extract_type;
    }
}
