/*
 * Event with a code and the text that MusicHeaderView.addBarrage shows as one line.
 */
package com.liquid.box.message;

public class BarrageMessageEvent {
    public int code;
    public String text;

    public BarrageMessageEvent(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
