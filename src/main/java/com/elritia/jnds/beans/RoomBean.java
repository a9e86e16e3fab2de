/*
 * Java bean that Jackson fills through its setters, holding one live room and its attached
 * documents. It is Serializable, and so is Attachment, so a room serializes together with its
 * document list. id and liveStatus are boxed Integers, so a missing key leaves null instead of 0.
 */
package com.elritia.jnds.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子直播间。写成 Java，因为 isPrevue 既被当方法 isPrevue() 调用，也被当属性读取。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomBean implements Serializable {
    private Integer id;
    private String bizCode;
    //直播房间号
    private String roomNo;
    private String roomTitle;
    private String livePoster;
    //yyyy-MM-dd HH:mm:ss
    private String liveStartTime;
    //1 直播中
    private Integer liveStatus;
    //是否预告 "true"/"false"
    @JsonProperty("isPrevue")
    private String isPrevue;
    private List<Attachment> documentInfoList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public String getLivePoster() {
        return livePoster;
    }

    public void setLivePoster(String livePoster) {
        this.livePoster = livePoster;
    }

    /**
     * Returned as the raw string; nothing here parses it.
     */
    public String getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(String liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    /**
     * Null when the key is missing, so unboxing needs a check first.
     */
    public Integer getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(Integer liveStatus) {
        this.liveStatus = liveStatus;
    }

    /**
     * Returns the string unchanged. Jackson treats is-methods as getters only when they return
     * boolean, so the annotated field supplies the isPrevue key when writing JSON.
     */
    public String isPrevue() {
        return isPrevue;
    }

    /**
     * Without this annotation Jackson would bind the setter to the key prevue; with it, the setter
     * reads isPrevue.
     */
    @JsonProperty("isPrevue")
    public void setPrevue(String prevue) {
        this.isPrevue = prevue;
    }

    public List<Attachment> getDocumentInfoList() {
        return documentInfoList;
    }

    public void setDocumentInfoList(List<Attachment> documentInfoList) {
        this.documentInfoList = documentInfoList;
    }
}
