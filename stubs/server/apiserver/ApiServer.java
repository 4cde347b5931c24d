/*
 * Stand-in for the app's REST API server, which can't be had here: a small HTTP server on this
 * machine that serves the posts of a JSON data file page by page, with their comments, keeps the
 * comments posted to it (in memory) and serves the pictures in the images folder beside the file.
 *
 *   GET  /api/feed?page=N               a page of posts
 *   GET  /api/feed/{id}/comment?page=N  a page of a post's comments, newest first
 *   POST /api/comment                   form fields name, email, country, comment, rating, feed_id
 *   GET  /images/{file}                 a picture
 *
 * A page answers {"result": {"current_page", "last_page", "total", "data": [...]}}. Usage:
 * ApiServer PORT DATA_FILE
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final int PAGE_SIZE = 5;
    private static final Pattern COMMENTS = Pattern.compile("/api/feed/(\\d+)/comment");

    private final HttpServer server;
    private final File images;
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private int lastCommentId;

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("API server on port " + args[0]);
    }

    public static ApiServer start(int port, String dataFile) throws IOException, JSONException {
        return new ApiServer(port, new File(dataFile));
    }

    private ApiServer(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray postArray = data.getJSONArray("posts");
        for (int i = 0; i < postArray.length(); i++) {
            posts.add(postArray.getJSONObject(i));
        }
        JSONArray commentArray = data.getJSONArray("comments");
        for (int i = 0; i < commentArray.length(); i++) {
            comments.add(commentArray.getJSONObject(i));
            lastCommentId = Math.max(lastCommentId, commentArray.getJSONObject(i).getInt("id"));
        }
        images = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        boolean get = exchange.getRequestMethod().equals("GET");
        Matcher commentsOfPost = COMMENTS.matcher(path);
        if (get && path.equals("/api/feed")) {
            List<JSONObject> counted = new ArrayList<>();
            for (JSONObject post : posts) {
                counted.add(new JSONObject(post.toString()).put("comment_count", commentsOf(post.getInt("id")).size()));
            }
            sendPage(exchange, counted, query.get("page"));
        } else if (get && commentsOfPost.matches()) {
            int feedId = Integer.parseInt(commentsOfPost.group(1));
            if (findPost(feedId) == null) {
                sendError(exchange, 404, "no post " + feedId);
            } else {
                sendPage(exchange, commentsOf(feedId), query.get("page"));
            }
        } else if (!get && path.equals("/api/comment")) {
            postComment(exchange, parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        } else if (get && path.startsWith("/images/") && new File(images, path.substring(8)).isFile()) {
            send(exchange, 200, Files.readAllBytes(new File(images, path.substring(8)).toPath()), "image/png");
        } else {
            sendError(exchange, 404, "not found: " + path);
        }
    }

    private void postComment(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        int feedId;
        try {
            feedId = Integer.parseInt(form.get("feed_id"));
        } catch (NumberFormatException e) {
            sendError(exchange, 422, "feed_id must be a number");
            return;
        }
        if (findPost(feedId) == null) {
            sendError(exchange, 422, "no post " + feedId);
            return;
        }
        JSONObject comment = new JSONObject()
                .put("id", ++lastCommentId)
                .put("feed_id", feedId)
                .put("name", form.get("name"))
                .put("email", form.get("email"))
                .put("country", form.get("country"))
                .put("comment", form.get("comment"))
                .put("rating", form.get("rating"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        comments.add(comment);
        sendJson(exchange, 201, new JSONObject().put("result", comment));
    }

    private JSONObject findPost(int id) throws JSONException {
        for (JSONObject post : posts) {
            if (post.getInt("id") == id) {
                return post;
            }
        }
        return null;
    }

    private List<JSONObject> commentsOf(int feedId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.getInt("feed_id") == feedId) {
                found.add(0, comment);
            }
        }
        return found;
    }

    private void sendPage(HttpExchange exchange, List<JSONObject> items, String pageText) throws IOException, JSONException {
        int page;
        try {
            page = Integer.parseInt(pageText == null ? "1" : pageText);
        } catch (NumberFormatException e) {
            page = 0;
        }
        int lastPage = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page < 1 || page > lastPage) {
            sendError(exchange, 400, "no page " + pageText);
            return;
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            data.put(items.get(i));
        }
        sendJson(exchange, 200, new JSONObject().put("result", new JSONObject()
                .put("current_page", page)
                .put("last_page", lastPage)
                .put("total", items.size())
                .put("data", data)));
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException, JSONException {
        sendJson(exchange, status, new JSONObject().put("error", message));
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
