package com.cytetor.session;

import com.bellavia.HelpRedissonHttpSessionConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.session.MapSession;

/**
 * Add this annotation to an {@code @Configuration} class to expose the
 * SessionRepositoryFilter as a bean named "springSessionRepositoryFilter" and
 * backed by Redis
 *
 * 超时的时间默认为：30分钟
 *
 */
@Retention(RetentionPolicy.RUNTIME) // 运行时保留
@Target({ElementType.TYPE}) // 可以注解在类，接口，枚举上
@Import({HelpRedissonHttpSessionConfig.class}) // 导入会话配置
public @interface EnableHelpRedissonHttpSession {

    /**
     * The session timeout in seconds. By default, it is set to 1800 seconds (30 minutes)
     *
     * @return the seconds a session can be inactive before expiring
     *
     */
    int maxInactiveIntervalInSeconds() default MapSession.DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS;

    /**
     * Namespace for Spring session keys in Redis, for example, <b>PROD_SPRING_SESSIONS</b>
     *
     * @return the keyname prefix for Redis
     */
    String keyPrefix() default "";
}
