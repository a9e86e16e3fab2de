/*
 * Stand-in for the IM SDK's TIMMessageListener: receives the messages sent to the logged-in
 * user. Not the vendor's code.
 */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
