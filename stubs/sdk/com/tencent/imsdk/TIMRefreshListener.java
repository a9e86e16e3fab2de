/*
 * Stand-in for the IM SDK's TIMRefreshListener: conversation refresh (none happen here). Not
 * the vendor's code.
 */
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
