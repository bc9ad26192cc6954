package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the firmware update server, on this machine's loopback; not part of the app. It
 * serves the product_update.json it is given at /firmwareupgrade/product_update.json.
 */
public class UpdateServer {
    private final HttpServer http;

    public UpdateServer(final String productUpdateJson) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/firmwareupgrade/product_update.json", exchange -> {
            byte[] body = productUpdateJson.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    /** The address to put in ApplicationUpdateConstant.defaultUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/firmwareupgrade/product_update.json";
    }

    public void stop() {
        http.stop(0);
    }
}
