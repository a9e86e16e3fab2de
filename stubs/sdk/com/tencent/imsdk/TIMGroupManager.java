/*
 * Stand-in for the IM SDK's TIMGroupManager: joins and quits groups in the in-memory hub
 * (TIMManager) for the user logged in on a manager. getInstance() acts for
 * TIMManager.getInstance(), getInstance(manager) for another manager. Joining a new group
 * creates it; an empty group is dropped. Not the vendor's code.
 */
package com.tencent.imsdk;

import java.util.LinkedHashSet;
import java.util.Set;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager(TIMManager.getInstance());

    private final TIMManager manager;

    private TIMGroupManager(TIMManager manager) {
        this.manager = manager;
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public static TIMGroupManager getInstance(TIMManager manager) {
        return new TIMGroupManager(manager);
    }

    /** Joining a group one is already in succeeds. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            if (manager.userId == null) {
                cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Set<String> members = TIMManager.GROUPS.get(groupId);
            if (members == null) {
                members = new LinkedHashSet<>();
                TIMManager.GROUPS.put(groupId, members);
            }
            members.add(manager.userId);
        }
        cb.onSuccess();
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            if (manager.userId == null) {
                cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Set<String> members = TIMManager.GROUPS.get(groupId);
            if (members == null || !members.remove(manager.userId)) {
                cb.onError(TIMManager.ERR_NOT_GROUP_MEMBER, "not a member of group " + groupId);
                return;
            }
            if (members.isEmpty()) {
                TIMManager.GROUPS.remove(groupId);
            }
        }
        cb.onSuccess();
    }
}
