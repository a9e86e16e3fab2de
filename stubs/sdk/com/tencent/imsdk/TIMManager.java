/*
 * Stand-in for the IM SDK's TIMManager: a process-wide in-memory hub of logged-in users and
 * groups that every manager shares. getInstance() is the process's manager; new TIMManager()
 * makes another, independent one (another device or user on this machine). A manager holds one
 * logged-in user at a time; logging in as another user, or the same user logging in on another
 * manager, takes the session over and calls the old session's onForceOffline. So a live's teacher
 * and students, each on their own phone, can only be logged in at once in one process on managers
 * of their own: the app's TEduBuild makes one each, with TIMGroupManager.getInstance(manager).
 * Messages are delivered at once, on the sending thread. Not the vendor's code.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    static final int ERR_INVALID_PARAMS = 7001;
    static final int ERR_NOT_LOGGED_IN = 7002;
    static final int ERR_NOT_GROUP_MEMBER = 7003;
    static final int ERR_PEER_OFFLINE = 7004;

    /** The hub: guarded by LOCK, shared by every manager. */
    static final Object LOCK = new Object();
    /** userId -> the manager it is logged in on. */
    static final Map<String, TIMManager> ONLINE = new HashMap<>();
    /** groupId -> member userIds. */
    static final Map<String, Set<String>> GROUPS = new HashMap<>();

    private static final TIMManager INSTANCE = new TIMManager();

    private TIMUserConfig userConfig = new TIMUserConfig();
    /** The logged-in user, null when logged out. */
    String userId;
    /** The user config in force when the current session logged in. */
    private TIMUserConfig sessionConfig;
    final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: the hub lives in this process. */
    public void init(Context context, TIMSdkConfig config) {
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(TIMUserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public void login(String userId, String userSig, TIMCallBack cb) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            cb.onError(ERR_INVALID_PARAMS, "userId or userSig is empty");
            return;
        }
        List<TIMUserConfig> kicked = new ArrayList<>();
        TIMUserConfig config;
        synchronized (LOCK) {
            if (this.userId != null && !this.userId.equals(userId)) {
                kicked.add(endSession());
            }
            TIMManager other = ONLINE.get(userId);
            if (other != null && other != this) {
                kicked.add(other.endSession());
            }
            this.userId = userId;
            sessionConfig = config = userConfig;
            ONLINE.put(userId, this);
        }
        for (TIMUserConfig old : kicked) {
            if (old != null && old.userStatusListener != null) {
                old.userStatusListener.onForceOffline();
            }
        }
        if (config != null && config.connListener != null) {
            config.connListener.onConnected();
        }
        cb.onSuccess();
    }

    public void logout(TIMCallBack cb) {
        synchronized (LOCK) {
            if (userId != null) {
                endSession();
            }
        }
        cb.onSuccess();
    }

    /** Registers on this manager; it stays, across logouts and logins, until removed. */
    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Null when not logged in. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            return userId == null ? null : new TIMConversation(this, type, peer);
        }
    }

    /** Ends the current session (caller holds LOCK); returns its config. */
    private TIMUserConfig endSession() {
        ONLINE.remove(userId);
        userId = null;
        TIMUserConfig config = sessionConfig;
        sessionConfig = null;
        return config;
    }
}
