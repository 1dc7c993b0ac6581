/*
 * Checks which cookie name the initializer writes to system properties, judged by the name found
 * in the context environment.
 */
package com.cytetor.init;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Cookie defaults: a name set in the environment wins, an empty one falls back to JSESSIONID.
 */
class HelpSessionRedissonInitializerTest {
    private static final String NAME = "server.servlet.session.cookie.name";

    /**
     * Runs both before and after each test, because the initializer writes JVM-wide system
     * properties that would leak into other tests.
     */
    @BeforeEach
    @AfterEach
    void clearSystemProperties() {
        System.clearProperty(NAME);
        System.clearProperty("server.servlet.session.cookie.http-only");
    }

    private void initialize(String name) {
        GenericApplicationContext context = new GenericApplicationContext();
        // Puts the name into a fresh context's environment rather than into the system properties.
        TestPropertyValues.of(NAME + "=" + name).applyTo(context);
        new HelpSessionRedissonInitializer().initialize(context);
    }

    @Test
    void environmentNameWinsAndEmptyNameFallsBack() {
        initialize("MYID");
        // A non-empty environment name leaves the system property unset.
        assertNull(System.getProperty(NAME));
        initialize("");
        // An empty name makes the initializer set the system property to JSESSIONID.
        assertEquals("JSESSIONID", System.getProperty(NAME));
    }
}
