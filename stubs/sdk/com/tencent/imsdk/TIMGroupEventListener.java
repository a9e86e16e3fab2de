/*
 * Stand-in for the IM SDK's TIMGroupEventListener: group event notices (none are emitted here).
 * Not the vendor's code.
 */
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
