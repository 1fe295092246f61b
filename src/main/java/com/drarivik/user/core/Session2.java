package com.drarivik.user.core;

/**
 * 会话
 */
public interface Session2 {

    /**
     * 是否已登录
     */
    boolean isLoggedIn();

    /**
     * 获取登录后的token
     */
    String getToken();

}
