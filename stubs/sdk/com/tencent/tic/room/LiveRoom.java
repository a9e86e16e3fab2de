/*
 * Stand-in for the live video service's rooms: who is in each room, whose microphone is open, and
 * the room being dismissed when its host (the teacher) leaves. A LiveRoom is one user's client;
 * all clients in this process share one in-memory registry, as the members' phones would share
 * the service. Each client hears of the other members: their entering and leaving and their
 * microphones opening and closing. Events reach the listeners at once, on the calling thread. No
 * audio or video is carried. Not the vendor's code.
 */
package com.tencent.tic.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveRoom {
    public interface Listener {
        void onMemberEnter(String userId);

        void onMemberExit(String userId);

        void onMemberAudio(String userId, boolean open);

        /** The host left: the room is over. */
        void onRoomDismissed();
    }

    /** Members of each room by room number; guarded by itself. */
    private static final Map<Integer, List<LiveRoom>> ROOMS = new HashMap<>();

    private final Listener listener;
    private String userId;
    private int roomId;
    private boolean host;
    private boolean audio;

    public LiveRoom(Listener listener) {
        this.listener = listener;
    }

    /** The newcomer and the members already there hear of each other, and of open microphones. */
    public void enter(int roomId, String userId, boolean host, boolean audio) {
        List<LiveRoom> others;
        synchronized (ROOMS) {
            this.roomId = roomId;
            this.userId = userId;
            this.host = host;
            this.audio = audio;
            List<LiveRoom> members = ROOMS.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(roomId, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        for (LiveRoom other : others) {
            other.listener.onMemberEnter(userId);
            if (audio) other.listener.onMemberAudio(userId, true);
            listener.onMemberEnter(other.userId);
            if (other.audio) listener.onMemberAudio(other.userId, true);
        }
    }

    /** Outside a room there is no one to tell. */
    public void setAudio(boolean open) {
        if (audio == open) return;
        audio = open;
        List<LiveRoom> others = new ArrayList<>();
        synchronized (ROOMS) {
            List<LiveRoom> members = ROOMS.get(roomId);
            if (members != null && members.contains(this)) others.addAll(members);
        }
        for (LiveRoom other : others) {
            if (other != this) other.listener.onMemberAudio(userId, open);
        }
    }

    /** The others hear the microphone close and the user leave; a host's leaving dismisses the room. */
    public void exit() {
        List<LiveRoom> others;
        synchronized (ROOMS) {
            List<LiveRoom> members = ROOMS.get(roomId);
            if (members == null || !members.remove(this)) return;
            if (members.isEmpty()) ROOMS.remove(roomId);
            others = new ArrayList<>(members);
        }
        boolean hadAudio = audio;
        audio = false;
        for (LiveRoom other : others) {
            if (hadAudio) other.listener.onMemberAudio(userId, false);
            other.listener.onMemberExit(userId);
            if (host) other.listener.onRoomDismissed();
        }
    }
}
