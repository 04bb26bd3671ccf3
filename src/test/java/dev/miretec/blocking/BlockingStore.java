package dev.miretec.blocking;

import dev.miretec.framework.auditor.BeanAuditor;
import dev.miretec.framework.beans.annotations.EnableRestBeanDetect;
import dev.miretec.framework.mongodb.config.annotations.EnableMongoRepo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Added to the example by BlockingRestBeanTest (spring.main.sources): generates the beans of this
 * package on blocking Mongo repositories, as the example's MongoStore does for its own package.
 * Its auditor records the names of the memos that the blocking service audits.
 */
@Configuration
@EnableRestBeanDetect(basePackages = "dev.miretec.blocking")
@EnableMongoRepo
public class BlockingStore {

    /**
     * Static so the test can read what the auditor recorded. Copy-on-write, so appends and reads
     * need no locking. It is never cleared, so tests check it with contains.
     */
    public static final List<String> AUDITED = new CopyOnWriteArrayList<>();

    @Bean
    public BeanAuditor<Memo> memoAuditor() {
        // Records each audited memo's name; the random name prefixes keep the tests' entries
        // apart.
        return memo -> AUDITED.add(memo.getName());
    }
}
