/*
 * Stand-in for a MongoDB server: no MongoDB package is served here, so this starts the in-memory
 * server of de.bwaldvogel:mongo-java-server. It advertises MongoDB 4.2 (wire version 8), the
 * lowest the driver of Spring Boot 3.5 accepts. Data lives in memory and is gone when it stops.
 */
package dev.miretec.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.List;

public final class MongoStandIn {

    /**
     * MongoDB 4.2 speaks wire version 8; the library's own list stops at 4.0.
     */
    private static final MongoVersion MONGO_4_2 = new MongoVersion() {
        @Override
        public List<Integer> getVersionArray() {
            return List.of(4, 2, 0);
        }

        @Override
        public int getWireVersion() {
            return 8;
        }
    };

    private MongoStandIn() {
    }

    /**
     * Starts a server on the given host and port; the caller shuts it down.
     */
    public static MongoServer start(String host, int port) {
        MongoServer server = new MongoServer(new MemoryBackend().version(MONGO_4_2));
        server.bind(host, port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        // The port is the bare first argument, unlike mongod, which takes it after --port.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = start("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        Thread.currentThread().join();
    }
}
