package dev.miretec.project;

import de.bwaldvogel.mongo.MongoServer;
import dev.miretec.framework.boot.MiretecAppRunner;
import dev.miretec.framework.service.UserFindService;
import dev.miretec.stubs.MongoStandIn;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

/**
 * Test helper: starts the example application as its main method does, on a free port, against an
 * in-process MongoDB stand-in (or the relational profile), and logs in as the seeded admin.
 */
public final class ExampleApp implements AutoCloseable {

    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "CHANGE_ME_ADMIN_PASSWORD";

    private final MongoServer mongo;
    public final ConfigurableApplicationContext context;
    public final WebTestClient client;

    private ExampleApp(boolean relational, String... args) {
        // Port 0 lets the server pick a free port, read back later from local.server.port.
        List<String> all = new ArrayList<>(List.of("--server.port=0"));
        if (relational) {
            mongo = null;
            all.add("--spring.profiles.active=relational");
        } else {
            mongo = MongoStandIn.start("127.0.0.1", 0);
            InetSocketAddress address = mongo.getLocalAddress();
            all.add("--spring.data.mongodb.port=" + address.getPort());
        }
        // The caller's settings come after the defaults.
        all.addAll(List.of(args));
        // After start-up the wait below retries at most 50 times, 200 ms apart, about 10 s in all.
        context = MiretecAppRunner.run(ExampleApplication.class, all.toArray(new String[0]));
        // the admin is seeded just after start-up: wait for it
        context.getBean(UserFindService.class).findByUsername(ADMIN)
                .repeatWhenEmpty(50, flux -> flux.delayElements(Duration.ofMillis(200))).block();
        String port = context.getEnvironment().getProperty("local.server.port");
        client = WebTestClient.bindToServer().baseUrl("http://127.0.0.1:" + port).build();
    }

    /** The example on MongoDB, with extra command-line settings. */
    public static ExampleApp mongo(String... args) {
        return new ExampleApp(false, args);
    }

    /** The example on its relational profile (MariaDB on loopback). */
    public static ExampleApp relational(String... args) {
        return new ExampleApp(true, args);
    }

    /** Form login; answers the exchange so callers can read the cookie, token and body. */
    public WebTestClient.ResponseSpec login(String username, String password) {
        return client.post().uri("/api/login").contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .body(BodyInserters.fromFormData("username", username).with("password", password))
                .exchange();
    }

    /** A client that carries the session of the seeded admin. */
    public WebTestClient admin() {
        // The session lives in the SESSION cookie; the mutated client sends it with every request.
        String session = login(ADMIN, ADMIN_PASSWORD).expectStatus().isOk()
                .returnResult(String.class).getResponseCookies().getFirst("SESSION").getValue();
        return client.mutate().defaultCookie("SESSION", session).build();
    }

    @Override
    public void close() {
        context.close();
        if (mongo != null) {
            mongo.shutdown();
        }
    }
}
