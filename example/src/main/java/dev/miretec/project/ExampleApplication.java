package dev.miretec.project;

import dev.miretec.framework.beans.annotations.EnableRestBeanDetect;
import dev.miretec.framework.boot.MiretecAppRunner;
import dev.miretec.framework.logging.annotation.EnableLogging;
import dev.miretec.framework.mongodb.config.annotations.EnableReactiveMongoRepo;
import dev.miretec.framework.r2dbc.repository.factory.DefaultReactiveRepositoryFactoryBean;
import dev.miretec.framework.user.annotations.EnableAutoSecurity;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.data.r2dbc.repository.config.EnableR2dbcRepositories;

/**
 * The shortest application that uses the framework: generated CRUD for the beans of this package,
 * security, logging and reactive MongoDB repositories, or R2DBC ones on the "relational" profile.
 */
@SpringBootApplication(scanBasePackages = {"dev.miretec.project", "dev.miretec.framework"})
@EnableAutoSecurity
@EnableLogging
public class ExampleApplication {

    /**
     * The generated repositories are registered for the store whose enable annotation sits beside
     * EnableRestBeanDetect.
     */
    @Configuration
    @Profile("!relational")
    @EnableRestBeanDetect
    @EnableReactiveMongoRepo
    static class MongoStore {
    }

    // Active only on the "relational" profile, the opposite of MongoStore, so exactly one store
    // gets the generated repositories. Its R2DBC repositories are built through
    // DefaultReactiveRepositoryFactoryBean instead of the default factory.
    @Configuration
    @Profile("relational")
    @EnableRestBeanDetect
    @EnableR2dbcRepositories(repositoryFactoryBeanClass = DefaultReactiveRepositoryFactoryBean.class)
    static class RelationalStore {
    }

    // Boots through MiretecAppRunner, with both this package and the framework's in scan range as
    // set on SpringBootApplication.
    public static void main(String[] args) {
        MiretecAppRunner.run(ExampleApplication.class, args);
    }
}
