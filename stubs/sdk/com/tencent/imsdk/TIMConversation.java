/*
 * Stand-in for the IM SDK's TIMConversation: a group or one-to-one conversation of one manager.
 * sendMessage stamps the sender and hands a copy of the message to the message listeners of
 * every other logged-in member of the group (the sender must be a member), or of the peer (who
 * must be logged in), then calls back with the message. A received copy carries the receiver's side
 * of the conversation: the group, or a one-to-one conversation with the sender. Not the vendor's code.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TIMConversation {
    private final TIMManager manager;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMManager manager, TIMConversationType type, String peer) {
        this.manager = manager;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        List<TIMManager> targets = new ArrayList<>();
        String from;
        synchronized (TIMManager.LOCK) {
            from = manager.userId;
            if (from == null) {
                cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (type == TIMConversationType.Group) {
                Set<String> members = TIMManager.GROUPS.get(peer);
                if (members == null || !members.contains(from)) {
                    cb.onError(TIMManager.ERR_NOT_GROUP_MEMBER, "not a member of group " + peer);
                    return;
                }
                for (String member : members) {
                    TIMManager to = TIMManager.ONLINE.get(member);
                    if (!member.equals(from) && to != null) {
                        targets.add(to);
                    }
                }
            } else {
                TIMManager to = TIMManager.ONLINE.get(peer);
                if (to == null) {
                    cb.onError(TIMManager.ERR_PEER_OFFLINE, "user " + peer + " is not logged in");
                    return;
                }
                targets.add(to);
            }
        }
        msg.sender = from;
        for (TIMManager to : targets) {
            TIMMessage copy = msg.copy();
            copy.conversation = new TIMConversation(to, type, type == TIMConversationType.Group ? peer : from);
            for (TIMMessageListener listener : to.listeners) {
                listener.onNewMessages(Collections.singletonList(copy));
            }
        }
        cb.onSuccess(msg);
    }
}
