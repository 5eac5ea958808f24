// Part of the stand-in back end for tests and runs.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A relay on stub.port: CONNECT is piped to an internal https server, any other request (absolute
 * form, as a client sends it to a proxy) is piped to an internal http server. The https server answers
 * through the routes; the http server refuses every request.
 */
public final class StubServer {
    private static final String STARTED_KEY = "stub.server.started";

    private static final Map<String, Endpoint> ROUTES = new HashMap<>();

    private StubServer() {
    }

    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(STARTED_KEY) != null) {
                return;
            }
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in back end did not start", e);
            }
            System.getProperties().put(STARTED_KEY, Boolean.TRUE);
        }
    }

    private static void start() throws Exception {
        CommonEndpoints.register(ROUTES);
        BeneficiaryEndpoints.register(ROUTES);
        OfficialEndpoints.register(ROUTES);
        Store.get();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpHandler handler = StubServer::handle;

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool(daemon()));
        http.start();

        char[] password = "stubhosts".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-hosts.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool(daemon()));
        https.start();

        int port = Integer.getInteger("stub.port", 18765);
        ServerSocket relay = new ServerSocket(port, 50, loopback);
        int httpPort = http.getAddress().getPort();
        int httpsPort = https.getAddress().getPort();
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = relay.accept();
                    Thread t = new Thread(() -> relay(client, httpPort, httpsPort), "stub-relay");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-relay-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("stand-in back end on 127.0.0.1:" + port);
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        };
    }

    private static void relay(Socket client, int httpPort, int httpsPort) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int last4 = 0;
            while (last4 != 0x0D0A0D0A && (b = in.read()) != -1) {
                head.write(b);
                last4 = (last4 << 8) | b;
            }
            String headText = head.toString("ISO-8859-1");
            Socket server;
            if (headText.startsWith("CONNECT ")) {
                server = new Socket(InetAddress.getLoopbackAddress(), httpsPort);
                client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
            } else {
                server = new Socket(InetAddress.getLoopbackAddress(), httpPort);
                server.getOutputStream().write(head.toByteArray());
            }
            Thread up = new Thread(() -> pipe(client, server), "stub-relay-up");
            up.setDaemon(true);
            up.start();
            pipe(server, client);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), form);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            Endpoint endpoint = path.contains(".asmx/")
                    ? ROUTES.get(path.substring(path.lastIndexOf('/') + 1))
                    : ROUTES.get(path);
            if (endpoint == null && path.contains("/files/")) {
                endpoint = f -> file(path);
            }
            // The app's manifest permits no cleartext, so, as the platform would, plain http is refused.
            if (!(exchange instanceof HttpsExchange)) {
                // On a device the platform refuses cleartext in the client itself, which throws an
                // IOException before any request is sent; here the request still reaches this
                // handler and gets a 403 status, so the caller sees an error response rather than
                // an exception.
                endpoint = f -> new Reply(403, "text/plain; charset=utf-8",
                        ("cleartext http refused: " + path).getBytes(StandardCharsets.UTF_8));
            }
            reply = endpoint == null
                    ? new Reply(404, "text/plain; charset=utf-8", ("no route for " + path).getBytes(StandardCharsets.UTF_8))
                    : endpoint.handle(form);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply file(String path) {
        byte[] bytes = Store.get().file(path);
        if (bytes == null) {
            return new Reply(404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("pdf") ? "application/pdf"
                : ext.equals("png") ? "image/png"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return Reply.bytes(bytes, type);
    }

    private static void parse(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
