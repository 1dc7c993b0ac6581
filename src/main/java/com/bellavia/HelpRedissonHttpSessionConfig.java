/*
 * Builds the Redisson-backed session repository bean on top of Spring Session's servlet filter
 * setup. When the configuration is brought in through EnableHelpRedissonHttpSession, Spring calls
 * setImportMetadata first, copying the annotation's key prefix and timeout into fields. The bean
 * method then applies those fields to a new repository named after the application.
 */
package com.bellavia;

import com.cytetor.session.EnableHelpRedissonHttpSession;

import java.util.Map;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.session.MapSession;
import org.springframework.session.config.annotation.web.http.SpringHttpSessionConfiguration;
import org.springframework.util.StringUtils;

@Configuration
public class HelpRedissonHttpSessionConfig extends SpringHttpSessionConfiguration implements ImportAware {
    private static Logger logger = LoggerFactory.getLogger(HelpRedissonHttpSessionConfig.class);

    /**
     * Holds the library default until the annotation or setter replaces it.
     */
    private Integer maxInactiveIntervalInSeconds = MapSession.DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS;
    private String keyPrefix;
    /**
     * Falls back to "HELP" when no application name property is defined.
     */
    @Value("${spring.application.name:HELP}")
    private String appName;

    public void setMaxInactiveIntervalInSeconds(Integer maxInactiveIntervalInSeconds) {
        this.maxInactiveIntervalInSeconds = maxInactiveIntervalInSeconds;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    @Bean
    public HelpRedissonSessionRepository helpRedissonSessionRepository(RedissonClient redissonClient, ApplicationEventPublisher eventPublisher) {
        HelpRedissonSessionRepository repository = new HelpRedissonSessionRepository(redissonClient, eventPublisher, appName);

        // The annotation's default prefix is an empty string, so an unset prefix leaves the
        // repository's own prefix untouched.
        if (StringUtils.hasText(this.keyPrefix)) {
            repository.setKeyPrefix(this.keyPrefix);
        }
        // The timeout, unlike the prefix, is set on every repository this method creates.
        repository.setDefaultMaxInactiveInterval(maxInactiveIntervalInSeconds);
        logger.info("手动配置[分布式Session管理器],Session超时时间:[" + maxInactiveIntervalInSeconds + "]秒");
        return repository;
    }

    public void setImportMetadata(AnnotationMetadata importMetadata) {
        Map<String, Object> map = importMetadata.getAnnotationAttributes(EnableHelpRedissonHttpSession.class.getName());
        // The map is null when the importing class does not carry the annotation, and both fields
        // then keep their earlier values.
        if (map != null) {
            AnnotationAttributes attrs = AnnotationAttributes.fromMap(map);
            this.keyPrefix = attrs.getString("keyPrefix");
            this.maxInactiveIntervalInSeconds = attrs.getNumber("maxInactiveIntervalInSeconds");
        }
    }
}
