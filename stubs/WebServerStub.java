// Stand-in for the game's web server, not the real one: it serves the files under a folder for GET
// (so <folder>/tricky-moving-balls/config/config.txt is the app's config) and stores the file part
// of a multipart POST to upload_settings.php or upload_games.php as
// <folder>/upload_settings/<filename> or <folder>/upload_games/<filename>, answering 200.
// Run by hand: java stubs/WebServerStub.java PORT FOLDER
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServerStub {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\\S+)");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Serving " + args[1] + " on port " + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (exchange.getRequestMethod().equals("POST") && path.matches(".*/(upload_settings|upload_games)\\.php")) {
                    String script = path.substring(path.lastIndexOf('/') + 1, path.length() - ".php".length());
                    Store(exchange, folder.resolve(script));
                } else {
                    Path file = folder.resolve(path.substring(1));
                    if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file))
                        Answer(exchange, 200, Files.readAllBytes(file));
                    else
                        Answer(exchange, 404, new byte[0]);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void Store(HttpExchange exchange, Path dir) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headersEnd = text.indexOf("\r\n\r\n");
        Matcher name = FILENAME.matcher(headersEnd < 0 ? "" : text.substring(0, headersEnd));
        if (!boundary.find() || !name.find()) {
            Answer(exchange, 400, new byte[0]);
            return;
        }
        int end = text.indexOf("\r\n--" + boundary.group(1), headersEnd);
        Files.createDirectories(dir);
        Files.write(dir.resolve(name.group(1)), Arrays.copyOfRange(body, headersEnd + 4, end < 0 ? body.length : end));
        Answer(exchange, 200, "OK".getBytes(StandardCharsets.US_ASCII));
    }

    private static void Answer(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
