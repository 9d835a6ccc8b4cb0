/*
 * Immutable result of a successful login: the constructor sets the numeric id, the token string
 * and the name once, and each getter only returns its field.
 */
package com.dorrivan.gamecenter.sdk.userment;

/**
 * 登录成功的用户信息
 */
public class DybUserInfo {
    private final long id;
    private final String tokens;
    private final String name;

    public DybUserInfo(long id, String tokens, String name) {
        this.id = id;
        this.tokens = tokens;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getTokens() {
        return tokens;
    }

    public String getName() {
        return name;
    }
}
