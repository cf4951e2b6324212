/*
 * Stand-in for the servers behind AppApiHelper's URLs, on this machine. A request for
 * /<host>/<path> is answered with the file <root>/<host>/<path> (GET and POST alike), or 404
 * when there is no such file. It keeps the requests it was sent, so a caller can see the
 * headers and bodies that reached it.
 *
 * Start: java -cp target/classes stubserver.StubServer [port] [root], by default 8089 and
 * stubs/data; then run the app with -Dapi.stub.server=http://127.0.0.1:8089.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    /** One request as it reached the server. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer mServer;
    private final Path mRoot;
    private final List<Request> mRequests = new CopyOnWriteArrayList<>();

    /** Serves the files under root on the loopback address; port 0 takes a free port. */
    public StubServer(int port, Path root) throws IOException {
        mRoot = root.toAbsolutePath().normalize();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address to give as the api.stub.server property. */
    public String getUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public List<Request> getRequests() {
        return mRequests;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        mRequests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body));
        Path file = mRoot.resolve(path.substring(1)).normalize();
        byte[] answer;
        int code;
        if (file.startsWith(mRoot) && Files.isRegularFile(file)) {
            answer = Files.readAllBytes(file);
            code = 200;
        } else {
            answer = ("no file for " + path).getBytes(StandardCharsets.UTF_8);
            code = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = new StubServer(port, root);
        System.out.println("Serving " + root + " at " + server.getUrl());
    }
}
