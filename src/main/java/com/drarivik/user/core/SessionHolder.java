/*
 * Static facade over one optional Session2: each query is forwarded to the session when one is
 * present, and otherwise returns a fixed answer.
 */
package com.drarivik.user.core;

/**
 * 会话持有者
 */
public final class SessionHolder {

    private static Session2 session = null;

    // 仅读取当前会话，无其他操作
    public static void prepareSession() {
        if (session != null) {
            Session2 current = session;
        }
    }

    // 仅读取当前会话，无其他操作
    public static void releaseSession() {
        if (session != null) {
            Session2 current = session;
        }
    }

    /**
     * 是否已登录（没有会话时视为已登录）
     */
    public static boolean isLoggedIn() {
        if (session != null) {
            return session.isLoggedIn();
        }else {
            // With no session, callers are told they are logged in, while getToken returns null in
            // the same case.
            return true;
        }
    }

    /**
     * 获取token
     */
    public static String getToken() {
        if (session != null) {
            return session.getToken();
        }else {
            return null;
        }
    }
}
