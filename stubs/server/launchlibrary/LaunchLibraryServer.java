// Stand-in for the Launch Library 1.4 server, which can't be had here. It serves on 127.0.0.1 the launches of a
// JSON file in the API's shape, reading the file again for each request and answering only what the request asks.
package launchlibrary;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Each request is routed by its path segments: next/n returns launches at or after the current
 * time, sorted by time and cut to n; a start/end date pair returns launches from the start day's
 * UTC midnight up to the end of the end day; search keeps launches whose name contains the query
 * text. Any other path gets 404, and a date, count or JSON that fails to parse gets 400, both with
 * an empty JSON object as body.
 */
public class LaunchLibraryServer {

    private final Path launchesFile;
    private final HttpServer server;

    public LaunchLibraryServer(Path launchesFile) throws IOException {
        this.launchesFile = launchesFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for the app's client. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/1.4/launch/{start}/{end}", "/1.4/launch/next/{n}" or "/v1/search"
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        List<JsonObject> found = new ArrayList<>();
        int status = 200;
        try {
            JsonArray launches = new JsonParser().parse(Files.readString(launchesFile))
                    .getAsJsonObject().getAsJsonArray("launches");
            if (path.length == 5 && path[1].equals("1.4") && path[2].equals("launch") && path[3].equals("next")) {
                long now = System.currentTimeMillis();
                for (JsonElement launch : launches) {
                    if (time(launch.getAsJsonObject()) >= now) found.add(launch.getAsJsonObject());
                }
                found.sort(Comparator.comparingLong(LaunchLibraryServer::time));
                found = found.subList(0, Math.min(found.size(), Integer.parseInt(path[4])));
            } else if (path.length == 5 && path[1].equals("1.4") && path[2].equals("launch")) {
                long from = day(path[3]);
                long to = day(path[4]) + 24 * 3600 * 1000L;
                for (JsonElement launch : launches) {
                    long time = time(launch.getAsJsonObject());
                    if (time >= from && time < to) found.add(launch.getAsJsonObject());
                }
            } else if (path.length == 3 && path[1].equals("v1") && path[2].equals("search") && query != null
                    && query.startsWith("query=")) {
                String name = query.substring(6).split("&")[0];
                for (JsonElement launch : launches) {
                    if (launch.getAsJsonObject().get("name").getAsString().contains(name)) {
                        found.add(launch.getAsJsonObject());
                    }
                }
            } else {
                status = 404;
            }
        } catch (ParseException | RuntimeException e) {
            status = 400;
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", found.size());
        body.add("launches", new JsonArray());
        found.forEach(body.getAsJsonArray("launches")::add);
        byte[] bytes = (status == 200 ? body.toString() : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** A launch's time in ms: wsstamp (seconds) when above 0, else isostart; unknown is Long.MIN_VALUE. */
    static long time(JsonObject launch) {
        long wsstamp = launch.has("wsstamp") ? launch.get("wsstamp").getAsLong() : 0;
        if (wsstamp > 0) return wsstamp * 1000;
        try {
            return format("yyyyMMdd'T'HHmmss'Z'").parse(launch.get("isostart").getAsString()).getTime();
        } catch (ParseException | RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    private static long day(String date) throws ParseException {
        return format("yyyy-MM-dd").parse(date).getTime();
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
