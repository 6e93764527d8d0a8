// Stand-in for the content server: a JDK HTTP server on a free loopback port serving a content folder
// (stubs/content: channels.json, publications/<id>/publication.json and files, users.json).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Answers the viewer's calls from a content folder, read afresh on each request:
 * {@code /channels.json}; {@code /channels/<id>/publications.json} (the publication.json of every
 * publication naming the channel, with its downloadable "files"); {@code /publications/<id>/<file>};
 * {@code /users/signin.json?token=} (the user of a magic token, else 401); {@code /users/<id>.json};
 * {@code /assets/dataproviders/get/<id>.json?u=<seconds>} (a publication's dataproviders/<id>.json,
 * 304 when its updated_at is not newer than u);
 * any other path is a file of the folder.
 */
public final class ContentServer {
    private final HttpServer http;
    private final File root;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ContentServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The base URL, e.g. http://127.0.0.1:41234. */
    public String url() {
        InetSocketAddress address = http.getAddress();
        String host = address.getAddress().getHostAddress();
        return "http://" + (address.getAddress() instanceof Inet6Address ? "[" + host + "]" : host) + ":" + address.getPort();
    }

    public File root() {
        return root;
    }

    /** From now on the files of that publication answer 500. */
    public void failDownloads(String publicationId) {
        failing.add(publicationId);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String[] parts = path.substring(1).split("/");
            if (path.equals("/users/signin.json")) {
                JSONObject user = findUser("token", query(exchange, "token"));
                send(exchange, user == null ? 401 : 200, user == null ? "{}" : publicUser(user));
            } else if (parts.length == 2 && parts[0].equals("users")) {
                JSONObject user = findUser("id", parts[1].replace(".json", ""));
                send(exchange, user == null ? 404 : 200, user == null ? "{}" : publicUser(user));
            } else if (parts.length == 3 && parts[0].equals("channels") && parts[2].equals("publications.json")) {
                send(exchange, 200, publicationsOf(parts[1]).toString());
            } else if (parts.length == 4 && path.startsWith("/assets/dataproviders/get/")) {
                sendDataProvider(exchange, parts[3]);
            } else if (parts.length >= 3 && parts[0].equals("publications") && failing.contains(parts[1])) {
                send(exchange, 500, "download refused");
            } else {
                File file = new File(root, URLDecoder.decode(path, StandardCharsets.UTF_8)).getCanonicalFile();
                if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
                    send(exchange, 404, "not found");
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    private void sendDataProvider(HttpExchange exchange, String name) throws IOException, JSONException {
        File[] found = new File(root, "publications").listFiles(folder -> new File(folder, "dataproviders/" + name).isFile());
        if (found == null || found.length == 0) {
            send(exchange, 404, "not found");
            return;
        }
        String body = read(new File(found[0], "dataproviders/" + name));
        long updatedAt = java.time.OffsetDateTime.parse(new JSONObject(body).getString("updated_at")).toEpochSecond();
        String known = query(exchange, "u");
        boolean notNewer = known != null && updatedAt <= Long.parseLong(known);
        send(exchange, notNewer ? 304 : 200, notNewer ? "" : body);
    }

    private JSONArray publicationsOf(String channelId) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        File[] folders = new File(root, "publications").listFiles(File::isDirectory);
        if (folders == null) {
            return list;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            File description = new File(folder, "publication.json");
            if (!description.isFile()) {
                continue;
            }
            JSONObject publication = new JSONObject(read(description));
            JSONArray channels = publication.optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                if (channelId.equals(channels.optString(i))) {
                    List<String> files = new ArrayList<>();
                    listFiles(folder, "", files);
                    files.remove("publication.json");
                    publication.put("files", new JSONArray(files));
                    list.put(publication);
                    break;
                }
            }
        }
        return list;
    }

    private static void listFiles(File folder, String prefix, List<String> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, prefix + child.getName() + "/", files);
            } else {
                files.add(prefix + child.getName());
            }
        }
    }

    private JSONObject findUser(String key, String value) throws IOException, JSONException {
        File file = new File(root, "users.json");
        JSONArray users = file.isFile() ? new JSONArray(read(file)) : new JSONArray();
        for (int i = 0; value != null && i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).optString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static String publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("token");
        return copy.toString();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
