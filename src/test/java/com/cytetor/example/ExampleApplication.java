/*
 * Spring Boot application that turns the library on through its annotation with a 600-second
 * interval and the key prefix "EXAMPLE". It supplies the RedissonClient and a request-scoped
 * UserSessionContext bean. Each HTTP endpoint calls one ITokenContext method, except read, which
 * reads HttpSession directly so that the tests can see what the library wrote.
 */
package com.cytetor.example;

import com.bellavia.UserSessionContext;
import com.cytetor.AbstractLoginToken;
import com.cytetor.ITokenContext;
import com.cytetor.session.EnableHelpRedissonHttpSession;

import javax.servlet.http.HttpSession;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.*;
import org.springframework.web.context.annotation.RequestScope;

/**
 * Example application that turns the library on and reaches its login token through ITokenContext.
 */
@SpringBootApplication
@RestController
@EnableHelpRedissonHttpSession(maxInactiveIntervalInSeconds = 600, keyPrefix = "EXAMPLE")
public class ExampleApplication {
    @Autowired
    ITokenContext<ExampleToken> tokenContext;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * destroyMethod closes the client's connections when the context closes; the address comes
     * from redis.address and defaults to localhost.
     */
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${redis.address:redis://localhost:6379}") String address) {
        Config config = new Config();
        config.useSingleServer().setAddress(address);
        return Redisson.create(config);
    }

    @Bean
    @RequestScope
    public UserSessionContext<ExampleToken> userSessionContext() {
        return new UserSessionContext<>();
    }

    @PostMapping("/login")
    public String login(@RequestParam String user, HttpSession session) {
        tokenContext.saveToken(new ExampleToken(user));
        return session.getId();
    }

    @GetMapping("/me")
    public String me() {
        ExampleToken token = tokenContext.getCurrentToken();
        // With no token the response body is empty.
        return token == null ? null : token.user;
    }

    @PostMapping("/logout")
    public void logout() {
        tokenContext.removeToken();
    }

    @GetMapping("/token/{sessionId}")
    public String token(@PathVariable String sessionId) {
        // Reads a token by id from any session, without the caller's own cookie.
        return tokenContext.getToken(sessionId).user;
    }

    @PutMapping("/session/{key}")
    public void write(@PathVariable String key, @RequestBody String value) {
        // The raw request body is stored as a String attribute.
        tokenContext.writeSession(key, value);
    }

    @DeleteMapping("/session/{key}")
    public void remove(@PathVariable String key) {
        tokenContext.removeSession(key);
    }

    @GetMapping("/session/{key}")
    public Object read(@PathVariable String key, HttpSession session) {
        // Bypasses ITokenContext on purpose so that writes and removals made through it can be
        // checked.
        return session.getAttribute(key);
    }

    /**
     * The example's login token: the user's name.
     */
    public static class ExampleToken extends AbstractLoginToken {
        /**
         * Serialized into Redis with the session; String fields satisfy that.
         */
        final String user;

        ExampleToken(String user) {
            this.user = user;
        }
    }
}
