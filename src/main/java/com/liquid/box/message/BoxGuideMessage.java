/*
 * Event object carrying a single public int code field.
 */
package com.liquid.box.message;

public class BoxGuideMessage {
    public int code;

    public BoxGuideMessage(int code) {
        this.code = code;
    }
}
