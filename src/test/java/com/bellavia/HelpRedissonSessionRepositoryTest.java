/*
 * Drives the repository against a live Redis through one session's whole life: save and find, TTL,
 * the move on id change, delete, and the order of published events.
 */
package com.bellavia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.springframework.session.events.SessionCreatedEvent;
import org.springframework.session.events.SessionDeletedEvent;

/**
 * Saves, finds, moves and deletes sessions in the Redis on localhost:6379.
 */
class HelpRedissonSessionRepositoryTest {

    @Test
    void keepsSessionsInRedis() {
        // Shut down in the finally block so the client's connections close even when an assertion
        // fails.
        RedissonClient client = Redisson.create();
        List<Object> events = new ArrayList<>();
        // events::add serves as the ApplicationEventPublisher, so published events are collected
        // in order.
        HelpRedissonSessionRepository repository = new HelpRedissonSessionRepository(client, events::add, "TEST");
        try {
            HelpRedissonSessionRepository.RedissonSession session = repository.createSession();
            session.setAttribute("color", "blue");
            repository.save(session);
            String oldId = session.getId();
            assertEquals("blue", repository.findById(oldId).getAttribute("color"));
            // The raw key uses the default prefix "spring:session:" plus "TEST"; the TTL, in ms,
            // must fall within MapSession's default 1800 seconds.
            long ttl = client.getBucket("spring:session:TEST:" + oldId).remainTimeToLive();
            assertTrue(ttl > 0 && ttl <= 1800_000);

            session.changeSessionId();
            repository.save(session);
            // The second save saw savedId differ from the new id and deleted the old key.
            assertNull(repository.findById(oldId));
            assertEquals("blue", repository.findById(session.getId()).getAttribute("color"));

            repository.deleteById(session.getId());
            assertNull(repository.findById(session.getId()));
            // Exactly two events: the save after the id change does not publish another created
            // event.
            assertEquals(2, events.size());
            assertTrue(events.get(0) instanceof SessionCreatedEvent);
            assertTrue(events.get(1) instanceof SessionDeletedEvent);
        } finally {
            client.shutdown();
        }
    }
}
