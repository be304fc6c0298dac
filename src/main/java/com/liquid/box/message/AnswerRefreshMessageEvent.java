/*
 * Event object with a single public int code field and nothing else.
 */
package com.liquid.box.message;

public class AnswerRefreshMessageEvent {
    public int code;

    public AnswerRefreshMessageEvent(int code) {
        this.code = code;
    }
}
