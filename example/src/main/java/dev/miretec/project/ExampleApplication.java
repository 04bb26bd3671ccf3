package dev.miretec.project;

import dev.miretec.framework.beans.annotations.EnableRestBeanDetect;
import dev.miretec.framework.boot.MiretecAppRunner;
import dev.miretec.framework.logging.annotation.EnableLogging;
import dev.miretec.framework.mongodb.config.annotations.EnableReactiveMongoRepo;
import dev.miretec.framework.user.annotations.EnableAutoSecurity;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The shortest application that uses the framework: generated CRUD for the beans of this package,
 * security, logging and reactive MongoDB repositories.
 */
@SpringBootApplication(scanBasePackages = {"dev.miretec.project", "dev.miretec.framework"})
@EnableRestBeanDetect
@EnableAutoSecurity
@EnableLogging
@EnableReactiveMongoRepo
public class ExampleApplication {

    public static void main(String[] args) {
        MiretecAppRunner.run(ExampleApplication.class, args);
    }
}
