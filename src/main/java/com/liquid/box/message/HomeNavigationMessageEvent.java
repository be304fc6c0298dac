/*
 * Event object carrying a single public int code field.
 */
package com.liquid.box.message;

public class HomeNavigationMessageEvent {
    public int code;

    public HomeNavigationMessageEvent(int code) {
        this.code = code;
    }
}
