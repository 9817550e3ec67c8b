// Stand-in for the country lookup service that splash asks (http://ip-api.com/json): a small
// HTTP server on 127.0.0.1 answering {"country": ...} for the caller's address from a table of
// address ranges (country-ranges.tsv). splash reaches it through the JVM's http.proxyHost and
// http.proxyPort settings, so its URL stays as it is.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CountryServer {
    private final HttpServer server;
    private final List<String[]> ranges = new ArrayList<>();

    /** table: lines of "address/bits TAB country"; lines starting with # are left out. */
    public CountryServer(String table) throws IOException {
        for (String line : table.split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) ranges.add(line.trim().split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String country = countryOf(exchange.getRemoteAddress().getAddress());
            byte[] body = (country == null ? "{\"status\":\"fail\"}"
                    : "{\"status\":\"success\",\"country\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The server with the table of country-ranges.tsv. */
    public static CountryServer withSeedTable() throws IOException {
        try (InputStream in = CountryServer.class.getClassLoader().getResourceAsStream("country-ranges.tsv");
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return new CountryServer(scanner.next());
        }
    }

    /** Starts the server and points the JVM's plain HTTP at it; gives its port. */
    public int start() {
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    String countryOf(InetAddress address) {
        byte[] bytes = address.getAddress();
        if (bytes.length != 4) return null;
        long ip = ((bytes[0] & 0xFFL) << 24) | ((bytes[1] & 0xFFL) << 16) | ((bytes[2] & 0xFFL) << 8) | (bytes[3] & 0xFFL);
        for (String[] range : ranges) {
            String[] cidr = range[0].split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            String[] parts = cidr[0].split("\\.");
            long base = 0;
            for (String part : parts) base = (base << 8) | Long.parseLong(part);
            if ((ip & mask) == (base & mask)) return range[1];
        }
        return null;
    }
}
