/*
 * Stand-in for the IM SDK's TIMTextElem: a text element of a message. Not the vendor's code.
 */
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
