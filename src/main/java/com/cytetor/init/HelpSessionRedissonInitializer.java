/*
 * Fills in default session cookie settings before the application context is refreshed. Each
 * setting is written as a system property only when the environment has no value for it or the
 * value is empty.
 */
package com.cytetor.init;

import com.cytetor.common.util.StringUtil;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class HelpSessionRedissonInitializer implements ApplicationContextInitializer {

    @Override
    public void initialize(ConfigurableApplicationContext configurableApplicationContext) {
        String cookieName = configurableApplicationContext.getEnvironment().getProperty("server.servlet.session.cookie.name");
        if (StringUtil.isEmpty(cookieName)) {
            // Spring's environment reads system properties live, so values set here are visible
            // once configuration binds.
            System.setProperty("server.servlet.session.cookie.name", "JSESSIONID");
        }
        String httpOnly = configurableApplicationContext.getEnvironment().getProperty("server.servlet.session.cookie.http-only");
        if (StringUtil.isEmpty(httpOnly)) {
            System.setProperty("server.servlet.session.cookie.http-only", "true");
        }

    }
}
