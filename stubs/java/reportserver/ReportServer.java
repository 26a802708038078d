// Stand-in for the app's report server (the AWS endpoint that NetworkService posts device details, push
// registrations and purchase orders to): a small HTTP receiver on 127.0.0.1 that answers each POST with 200
// and keeps what it received, its form fields decoded as a web server decodes them. Run alone
// (java reportserver.ReportServer) it listens on the port of the webeecam.report.url setting (system property,
// else WEBEECAM_REPORT_URL, else port 8642, as libMisc's default) and prints each post.
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportServer implements HttpHandler {
    private final HttpServer server;
    private final List<Map<String, String>> received = new ArrayList<>();

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    /** The posts received so far, each as its form fields, decoded as a web server decodes form data. */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fields = new LinkedHashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            synchronized (this) {
                received.add(fields);
            }
            onReceived(fields);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    protected void onReceived(Map<String, String> fields) {
    }

    public static void main(String[] args) throws IOException {
        String url = System.getProperty("webeecam.report.url", System.getenv("WEBEECAM_REPORT_URL"));
        int port = url == null || url.isEmpty() ? 8642 : URI.create(url).getPort();
        if (port < 0) port = 80;
        ReportServer server = new ReportServer(port) {
            @Override
            protected void onReceived(Map<String, String> fields) {
                System.out.println("report received: " + fields);
            }
        };
        System.out.println("report server listening at " + server.url());
    }
}
