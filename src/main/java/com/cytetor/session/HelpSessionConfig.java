/*
 * Carries a session key prefix, defaulting to empty, and a timeout in seconds, defaulting to
 * Spring Session's 1800.
 */
package com.cytetor.session;

import org.springframework.session.MapSession;

public class HelpSessionConfig {
    /**
     * session 存储到redis中时的前缀
     */
    private String keyPrefix = "";
    private int timeout = MapSession.DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS;

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
