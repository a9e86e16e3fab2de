/*
 * Stand-in for the Baidu face demo's AccessToken: the token the match calls carry. Not the
 * vendor's code.
 */
package com.baidu.aip.fl.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
