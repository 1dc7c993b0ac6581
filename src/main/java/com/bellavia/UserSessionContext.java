/*
 * Keeps the logged-in user's token in the HTTP session under one fixed attribute, and caches it
 * per context instance. The loaded flag makes the session read happen at most once until the token
 * is saved or removed. getToken instead looks up any stored session by id through the repository.
 */
package com.bellavia;

import com.cytetor.AbstractLoginToken;
import com.cytetor.ITokenContext;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;

public class UserSessionContext<T extends AbstractLoginToken> implements ITokenContext<T>, Serializable {
    @Autowired
    HttpServletRequest httpServletRequest;
    @Autowired
    HttpServletResponse httpServletResponse;
    @Autowired
    HelpRedissonSessionRepository helpRedissonSessionRepository;

    private final static String LOGIN_INFO_SESSION_KEY = "session_id_loginInfo";

    T loginInfo;
    /**
     * Separates "not yet read" from "read and found nothing", so a missing token does not trigger
     * repeated session reads.
     */
    private boolean loaded = false;

    @Override
    public void writeSession(String key, Object value) {
        // getSession() with no argument creates a session when none exists, so even these writes
        // start one.
        HttpSession session = httpServletRequest.getSession();
        session.setAttribute(key, value);
    }

    @Override
    public void removeSession(String key) {
        HttpSession session = httpServletRequest.getSession();
        session.removeAttribute(key);
    }

    @Override
    public void saveToken(T token) {
        HttpSession session = this.httpServletRequest.getSession();
        session.setAttribute(LOGIN_INFO_SESSION_KEY, token);

        loginInfo = token;
        loaded = true;
    }

    @Override
    public void removeToken() {
        HttpSession session = this.httpServletRequest.getSession();
        session.removeAttribute(LOGIN_INFO_SESSION_KEY);

        loginInfo = null;
        // Marks the cache as loaded, so later getCurrentToken calls return null without re-reading
        // the session.
        loaded = true;
    }

    @Override
    public T getCurrentToken() {
        // 如果缓存了登录信息，则直接返回登录信息
        if (loginInfo != null) {
            return loginInfo;
        } else if (loaded == false) {
            // 如果未加载，则执行加载
            HttpSession session = this.httpServletRequest.getSession();
            // The cast is unchecked, so a wrongly typed attribute fails only where the caller uses
            // the result.
            loginInfo = (T) session.getAttribute(LOGIN_INFO_SESSION_KEY);
            loaded = true;
            return loginInfo;
        }

        // Reached only after a load that found no token or after removeToken.
        return null;
    }

    @Override
    public T getToken(String sessionId) {
        // Reads the stored session by id straight from the repository, bypassing the current
        // request.
        HelpRedissonSessionRepository.RedissonSession session = helpRedissonSessionRepository.findById(sessionId);
        return (T) session.getAttribute(LOGIN_INFO_SESSION_KEY);
    }
}
