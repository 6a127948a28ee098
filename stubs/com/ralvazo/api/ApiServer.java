// Stand-in for the product's API server, which can't be had here: serves the camera snapshots
// that push notifications show. GET /cameras/{camera}/activity/{timestamp}/image answers the file
// {folder}/{camera}/{timestamp}.jpg, 404 when there is none, 401 without an Authorization header.
// Start it with: java -cp target/classes com.ralvazo.api.ApiServer <folder> [port]
package com.ralvazo.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
  private static final Pattern IMAGE = Pattern.compile("/cameras/([^/]+)/activity/([^/]+)/image");

  private final File mFolder;
  private final HttpServer mServer;
  private final AtomicInteger mRequests = new AtomicInteger();

  /** Listens on this machine's loopback address; port 0 takes a free one. */
  public ApiServer(File folder, int port) throws IOException {
    mFolder = folder;
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  /** What the app's HOST_NAME preference is set to. */
  public String getUrl() {
    return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
  }

  /** Requests answered so far. */
  public int getRequestCount() {
    return mRequests.get();
  }

  public void stop() {
    mServer.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    mRequests.incrementAndGet();
    Matcher image = IMAGE.matcher(exchange.getRequestURI().getPath());
    File file = image.matches() ? new File(new File(mFolder, image.group(1)), image.group(2) + ".jpg") : null;
    if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
      exchange.sendResponseHeaders(401, -1);
    } else if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      byte[] body = Files.readAllBytes(file.toPath());
      exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
    exchange.close();
  }

  public static void main(String[] args) throws IOException {
    ApiServer server = new ApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("HOST_NAME " + server.getUrl());
  }
}
