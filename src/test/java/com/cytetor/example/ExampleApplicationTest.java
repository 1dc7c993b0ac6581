/*
 * Runs the example application on a random port and calls it over HTTP. Each request carries a
 * session only through the cookie passed to send. Most tests start from cookie(), which logs in as
 * alice, then reuse the returned cookie to reach the same Redis-backed session.
 */
package com.cytetor.example;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.http.HttpMethod.*;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.*;

/**
 * Each job of the library through the example application, over HTTP.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    RedissonClient redissonClient;

    private ResponseEntity<String> send(HttpMethod method, String path, String cookie, String body) {
        HttpHeaders headers = new HttpHeaders();
        if (cookie != null) {
            // A Set-Cookie value such as "JSESSIONID=abc; Path=/; HttpOnly" becomes the Cookie
            // header "JSESSIONID=abc".
            headers.add(HttpHeaders.COOKIE, cookie.split(";")[0]);
        }
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    private ResponseEntity<String> login(String cookie) {
        return send(POST, "/login?user=alice", cookie, null);
    }

    private String cookie() {
        // Logging in with no cookie creates a new session holding alice's token; the raw
        // Set-Cookie header is returned.
        return login(null).getHeaders().getFirst(HttpHeaders.SET_COOKIE);
    }

    @Test
    void sessionCookieIsJsessionidAndHttpOnly() {
        String cookie = cookie();
        assertTrue(cookie.startsWith("JSESSIONID=") && cookie.contains("HttpOnly"));
    }

    @Test
    void keepsSessionsInRedis() {
        String cookie = cookie();
        String id = login(cookie).getBody();
        // The same cookie yields the same id, so the session was found again rather than
        // recreated.
        assertEquals(id, login(cookie).getBody());
        // The "EXAMPLE" prefix and the 600-second bound come from the annotation on
        // ExampleApplication.
        long ttl = redissonClient.getBucket("EXAMPLE:" + id).remainTimeToLive();
        assertTrue(ttl > 0 && ttl <= 600_000);
    }

    @Test
    void keepsLoginToken() {
        String cookie = cookie();
        assertEquals("alice", send(GET, "/me", cookie, null).getBody());
        send(POST, "/logout", cookie, null);
        // After logout getCurrentToken returns null, so the body is empty and reads as null.
        assertNull(send(GET, "/me", cookie, null).getBody());
    }

    @Test
    void readsTokenBySessionId() {
        // The fresh session's id goes into the path with no cookie, so the token is read from a
        // session other than the caller's.
        assertEquals("alice", send(GET, "/token/" + login(null).getBody(), null, null).getBody());
    }

    @Test
    void writesAndRemovesSessionAttributes() {
        String cookie = cookie();
        send(PUT, "/session/color", cookie, "blue");
        assertEquals("blue", send(GET, "/session/color", cookie, null).getBody());
        send(DELETE, "/session/color", cookie, null);
        assertNull(send(GET, "/session/color", cookie, null).getBody());
    }
}
