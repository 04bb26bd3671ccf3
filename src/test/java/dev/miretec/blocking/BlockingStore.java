package dev.miretec.blocking;

import dev.miretec.framework.beans.annotations.EnableRestBeanDetect;
import dev.miretec.framework.mongodb.config.annotations.EnableMongoRepo;

import org.springframework.context.annotation.Configuration;

/**
 * Added to the example by BlockingRestBeanTest (spring.main.sources): generates the beans of this
 * package on blocking Mongo repositories, as the example's MongoStore does for its own package.
 */
@Configuration
@EnableRestBeanDetect(basePackages = "dev.miretec.blocking")
@EnableMongoRepo
public class BlockingStore {
}
