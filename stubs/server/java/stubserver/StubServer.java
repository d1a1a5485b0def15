package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the maker's servers (remote config, ads configuration and offer images, mediation
 * instructions), which can't be reached here. It listens on 127.0.0.1 only and serves the files
 * under one folder: the request path names the file under that folder. GET and HEAD answer with
 * Last-Modified (the file's time); a missing file gives 404.
 *
 * Standalone: java -cp <build>/test-classes stubserver.StubServer [port (8089) [files dir
 * (stubs/server/files)]]. Tests start it in-process with start(0, dir).
 */
public class StubServer {
  private final HttpServer server;
  private final File filesDir;

  private StubServer(HttpServer server, File filesDir) {
    this.server = server;
    this.filesDir = filesDir;
  }

  /** Starts serving filesDir on 127.0.0.1:port; port 0 takes any free port. */
  public static StubServer start(int port, File filesDir) throws IOException {
    HttpServer httpServer = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    final StubServer stub = new StubServer(httpServer, filesDir);
    httpServer.createContext("/", exchange -> {
      try {
        stub.handle(exchange);
      } finally {
        exchange.close();
      }
    });
    httpServer.start();
    return stub;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** Answers one request: the file that the path names, or 404. */
  void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    if (path.equals("/mi")) {
      // Mediation instructions: the file mi/<slotId>, with the country the server reports.
      path = "/mi/";
      String query = exchange.getRequestURI().getQuery();
      for (String param : query == null ? new String[0] : query.split("&")) {
        if (param.startsWith("slotId=")) {
          path += param.substring("slotId=".length());
        }
      }
      exchange.getResponseHeaders().set("X-piq-country", "US");
    }
    File file = new File(filesDir, path);
    String root = filesDir.getCanonicalPath() + File.separator;
    if (!file.getCanonicalPath().startsWith(root) || !file.isFile()) {
      exchange.sendResponseHeaders(404, -1);
      return;
    }
    sendFile(exchange, file);
  }

  /** Sends the file with its Last-Modified time; headers set before the call go along. */
  void sendFile(HttpExchange exchange, File file) throws IOException {
    exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
        .format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
    String type = URLConnection.guessContentTypeFromName(file.getName());
    exchange.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain; charset=utf-8");
    if ("HEAD".equals(exchange.getRequestMethod())) {
      exchange.sendResponseHeaders(200, -1);
      return;
    }
    byte[] body = Files.readAllBytes(file.toPath());
    if (file.getName().endsWith(".cfg")) {
      // The house-ads configuration names its images by full address: ${server} is this server.
      body = new String(body, "UTF-8").replace("${server}",
          "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8");
    }
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    File dir = new File(args.length > 1 ? args[1] : "stubs/server/files");
    StubServer stub = start(port, dir);
    System.out.println("Serving " + dir.getAbsolutePath() + " on http://127.0.0.1:" + stub.getPort() + "/");
  }
}
