/*
 * Event with a code and a position; the one-argument constructor leaves position at 0.
 */
package com.liquid.box.message;

public class PersonRefreshMessageEvent {
    public int code;
    public int position;

    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }

    public PersonRefreshMessageEvent(int code, int position) {
        this.code = code;
        this.position = position;
    }
}
