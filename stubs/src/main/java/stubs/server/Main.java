/*
 * Start command of the replacement of the app's REST server for runs and tests:
 *
 *   java -cp stubs/target/classes:GSON_JAR stubs.server.Main [--port 8080] [--bots bots.json]
 *        [--user U] [--password P] [--base-path /chat/api/]
 *
 * or: mvn -q -pl stubs exec:java -Dexec.args="--port 8080". It runs until it is stopped.
 */
package stubs.server;

import java.nio.file.Path;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        RestServer server = new RestServer();
        int port = 8080;
        String user = RestServer.DEFAULT_USER;
        String password = RestServer.DEFAULT_PASSWORD;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (value == null) throw new IllegalArgumentException("value missing after " + args[i]);
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--bots" -> server.loadBots(Path.of(value));
                case "--user" -> user = value;
                case "--password" -> password = value;
                case "--base-path" -> server.basePath(value);
                default -> throw new IllegalArgumentException("unknown option " + args[i]
                        + " (options: --port N --bots FILE --user U --password P --base-path PATH)");
            }
            i++;
        }
        server.credentials(user, password).start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("REST server replacement: API " + server.apiUrl() + ", pushes " + server.url() + RestServer.PUSH_PATH + "{token}");
        Thread.currentThread().join();
    }
}
