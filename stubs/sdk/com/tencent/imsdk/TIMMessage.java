/*
 * Stand-in for the IM SDK's TIMMessage: a list of elements, the sender's userId and, for a
 * received message, its conversation (both set when the message is sent). Not the vendor's code.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender = "";
    TIMConversation conversation;

    public void addElement(TIMElem elem) {
        elements.add(elem);
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public int getElementCount() {
        return elements.size();
    }

    public String getSender() {
        return sender;
    }

    /** For a received message: the group, or the one-to-one conversation with the sender. */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** What a receiver gets: same sender, text elements copied. */
    TIMMessage copy() {
        TIMMessage copy = new TIMMessage();
        copy.sender = sender;
        for (TIMElem elem : elements) {
            if (elem instanceof TIMTextElem) {
                TIMTextElem text = new TIMTextElem();
                text.setText(((TIMTextElem) elem).getText());
                elem = text;
            }
            copy.elements.add(elem);
        }
        return copy;
    }
}
