package com.cytetor;

/**
 * Keeps the login token and other attributes in the current session, and reads the token of another
 * session by its id.
 */
public interface ITokenContext<T> {

    void writeSession(String key, Object value);

    void removeSession(String key);

    void saveToken(T token);

    void removeToken();

    T getCurrentToken();

    /**
     * Reads the token of the session with this id, not the current one.
     */
    T getToken(String sessionId);
}
