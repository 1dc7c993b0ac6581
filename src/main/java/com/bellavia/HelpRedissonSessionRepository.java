/*
 * Stores Spring Session sessions in Redis through Redisson, one Java-serialized MapSession per
 * bucket. createSession builds a wrapper whose savedId is null. save writes the MapSession with a
 * time to live equal to its max inactive interval, deletes the old key if the id changed since the
 * last save, publishes SessionCreatedEvent on the first save only, and then records the id.
 * findById wraps a stored session with savedId already set, so its later saves publish nothing.
 * deleteById reads and removes the key in one call. It publishes SessionDeletedEvent only if a
 * session was there.
 */
package com.bellavia;

import java.time.Duration;
import java.time.Instant;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.redisson.codec.SerializationCodec;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.session.MapSession;
import org.springframework.session.Session;
import org.springframework.session.SessionRepository;
import org.springframework.session.events.SessionCreatedEvent;
import org.springframework.session.events.SessionDeletedEvent;

/**
 * Keeps each session in Redis under one key, {@code <prefix>:<session id>}, that expires after the
 * session's max inactive interval; each save renews it.
 */
public class HelpRedissonSessionRepository implements SessionRepository<HelpRedissonSessionRepository.RedissonSession> {
    private final RedissonClient redissonClient;
    private final ApplicationEventPublisher eventPublisher;
    /**
     * One codec is shared by every bucket; it uses Java serialization, so every session attribute
     * must be Serializable.
     */
    private final SerializationCodec codec = new SerializationCodec();
    /**
     * Read on each call to bucket, so the default for appName "TEST" gives keys
     * "spring:session:TEST:<id>".
     */
    private String keyPrefix;
    /**
     * In seconds; only createSession reads it, so sessions loaded by findById keep the interval
     * they were stored with.
     */
    private int defaultMaxInactiveInterval = MapSession.DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS;

    public HelpRedissonSessionRepository(RedissonClient redissonClient, ApplicationEventPublisher eventPublisher, String appName) {
        this.redissonClient = redissonClient;
        this.eventPublisher = eventPublisher;
        this.keyPrefix = "spring:session:" + appName;
    }

    /**
     * Replaces the whole prefix, including "spring:session:"; keys already written under the old
     * prefix are not moved.
     */
    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public void setDefaultMaxInactiveInterval(int defaultMaxInactiveInterval) {
        this.defaultMaxInactiveInterval = defaultMaxInactiveInterval;
    }

    @Override
    public RedissonSession createSession() {
        MapSession session = new MapSession();
        session.setMaxInactiveInterval(Duration.ofSeconds(defaultMaxInactiveInterval));
        // A null savedId marks the session as never saved; save relies on this to publish
        // SessionCreatedEvent once.
        return new RedissonSession(session, null);
    }

    /**
     * Trace: on the first save savedId is null, so it only writes the key and publishes; after
     * changeSessionId, savedId holds the old id, so that key is deleted and the new one written
     * without an event.
     */
    @Override
    public void save(RedissonSession session) {
        // A changed id (session fixation protection) moves the session off its old key.
        if (session.savedId != null && !session.savedId.equals(session.getId())) {
            bucket(session.savedId).delete();
        }
        // Only the MapSession is stored, not the wrapper, so savedId never reaches Redis. Each
        // save renews the expiry, e.g. 600 seconds becomes 600000 ms.
        bucket(session.getId()).set(session.delegate, session.getMaxInactiveInterval().toMillis(), TimeUnit.MILLISECONDS);
        if (session.savedId == null) {
            eventPublisher.publishEvent(new SessionCreatedEvent(this, session));
        }
        // Must come last: set earlier, it would hide both the id change and the first-save check
        // above.
        session.savedId = session.getId();
    }

    @Override
    public RedissonSession findById(String id) {
        // Null when the key is absent or Redis has already expired it.
        MapSession session = bucket(id).get();
        return session == null ? null : new RedissonSession(session, id);
    }

    @Override
    public void deleteById(String id) {
        // Getting and deleting in one call lets the event carry the session's last stored state;
        // an unknown id publishes nothing and raises nothing.
        MapSession session = bucket(id).getAndDelete();
        if (session != null) {
            eventPublisher.publishEvent(new SessionDeletedEvent(this, new RedissonSession(session, id)));
        }
    }

    private RBucket<MapSession> bucket(String id) {
        // For prefix "spring:session:TEST" and id "abc" the key is "spring:session:TEST:abc".
        return redissonClient.getBucket(keyPrefix + ":" + id, codec);
    }

    /**
     * A session held in a MapSession; savedId is its stored id, null until the first save.
     */
    public static class RedissonSession implements Session {
        /**
         * The state actually written to Redis; every Session method below forwards to it.
         */
        private final MapSession delegate;
        private String savedId;

        RedissonSession(MapSession delegate, String savedId) {
            this.delegate = delegate;
            this.savedId = savedId;
        }

        @Override
        public String getId() {
            return delegate.getId();
        }

        @Override
        public String changeSessionId() {
            // Only the delegate's id changes here; the old Redis key stays until the next save
            // compares it with savedId.
            return delegate.changeSessionId();
        }

        @Override
        public <T> T getAttribute(String attributeName) {
            return delegate.getAttribute(attributeName);
        }

        @Override
        public Set<String> getAttributeNames() {
            return delegate.getAttributeNames();
        }

        @Override
        public void setAttribute(String attributeName, Object attributeValue) {
            delegate.setAttribute(attributeName, attributeValue);
        }

        @Override
        public void removeAttribute(String attributeName) {
            delegate.removeAttribute(attributeName);
        }

        @Override
        public Instant getCreationTime() {
            return delegate.getCreationTime();
        }

        @Override
        public void setLastAccessedTime(Instant lastAccessedTime) {
            delegate.setLastAccessedTime(lastAccessedTime);
        }

        @Override
        public Instant getLastAccessedTime() {
            return delegate.getLastAccessedTime();
        }

        @Override
        public void setMaxInactiveInterval(Duration interval) {
            delegate.setMaxInactiveInterval(interval);
        }

        @Override
        public Duration getMaxInactiveInterval() {
            return delegate.getMaxInactiveInterval();
        }

        @Override
        public boolean isExpired() {
            return delegate.isExpired();
        }
    }
}
