/*
 * Stand-in for the IM SDK's TIMGroupTipsElem: a group event notice with its type. Nothing in the
 * in-memory hub emits one. Not the vendor's code.
 */
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    private int tipsType;

    public int getTipsType() {
        return tipsType;
    }
}
