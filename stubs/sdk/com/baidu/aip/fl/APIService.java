/*
 * Stand-in for the Baidu face demo's APIService: holds the access token of the face service.
 * There is no cloud service here: initAccessTokenWithAkSk makes a local token at once (the keys
 * are not checked) and utils.HttpUtil accepts only that token. Not the vendor's code.
 */
package com.baidu.aip.fl;

import android.content.Context;

import com.baidu.aip.fl.model.AccessToken;
import com.baidu.aip.fl.utils.OnResultListener;

import java.util.UUID;

public class APIService {
    private static final APIService INSTANCE = new APIService();
    private volatile String accessToken;
    private String groupId;

    public static APIService getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        accessToken = "local-" + UUID.randomUUID();
        listener.onResult(new AccessToken(accessToken));
    }
}
