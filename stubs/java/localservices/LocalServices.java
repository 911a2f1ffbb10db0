// Stand-in for the app's online services (settings, three translation services, video memory, translation memory, other translations), answered from stubs/localservices/glossary.txt.
package localservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server on 127.0.0.1. Paths: /settings, /google, /bing, /yandex, /videos, /examples,
 * /other. Tests and the start command run it in-process from the project folder with
 * {@link #start()}.
 */
public class LocalServices {

    /**
     * Serves JSON answers on the loopback address, all built from the glossary file. The
     * constructor reads that file once, skipping empty and '#' lines, and turns each remaining
     * line into a type plus key=value fields. Unlike real translation services, /google, /bing and
     * /yandex only know whole glossary words. A word matches when it equals the trimmed text,
     * ignoring case, and any other text gets a 404 body. /other and /examples also answer only
     * from glossary entries. fail makes a path answer 503, and requests reports how many hits that
     * path has had.
     */
    public static final String GLOSSARY = "stubs/localservices/glossary.txt";
    /** The 3-letter codes the translation memory is asked with. */
    private static final Map<String, String> THREE_LETTER = Map.of("fra", "fr", "fas", "fa");

    private final HttpServer server;
    private final List<Map<String, String>> entries = new ArrayList<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    private LocalServices(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(GLOSSARY), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            Map<String, String> entry = new HashMap<>();
            String[] fields = line.split("\\|");
            entry.put("type", fields[0]);
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                entry.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
            entries.add(entry);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port. */
    public static LocalServices start() throws IOException {
        return new LocalServices(0);
    }

    /** Starts on the given port (e.g. the port of a stopped instance, to bring it back). */
    public static LocalServices start(int port) throws IOException {
        return new LocalServices(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** While failing, the path answers 503. */
    public void fail(String path, boolean fail) {
        if (fail) failing.add(path); else failing.remove(path);
    }

    /** How many requests the path has had. */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        if (failing.contains(path)) {
            status = 503;
            body = "{\"error\":\"unavailable\"}";
        } else if (path.equals("/settings")) {
            body = settings("http://" + exchange.getRequestHeaders().getFirst("Host"));
        } else if (path.equals("/google") || path.equals("/bing") || path.equals("/yandex")) {
            String text = path.equals("/google") ? q.get("q") : path.equals("/yandex") ? q.get("text") : firstOfArray(q.get("texts"));
            String from = path.equals("/google") ? q.get("sl") : path.equals("/bing") ? q.get("from") : q.get("lang").split("-")[0];
            String to = path.equals("/google") ? q.get("tl") : path.equals("/bing") ? q.get("to") : q.get("lang").split("-")[1];
            List<String> found = translate(text, from, to);
            String translation = String.join(", ", found);
            if (found.isEmpty()) {
                status = 404;
                body = "{\"code\":404,\"message\":\"unknown word\"}";
            } else if (path.equals("/google")) {
                // format=short gives the bare ["…"] answer
                body = "short".equals(q.get("format")) ? "[" + json(translation) + "]"
                        : "{\"sentences\":[{\"trans\":" + json(translation) + ",\"orig\":" + json(text) + "}]}";
            } else if (path.equals("/bing")) {
                body = "[{\"TranslatedText\":" + json(translation) + "}]";
            } else {
                body = "{\"code\":200,\"lang\":" + json(q.get("lang")) + ",\"text\":[" + json(translation) + "]}";
            }
        } else if (path.equals("/videos")) {
            List<String> items = new ArrayList<>();
            for (Map<String, String> e : entries) {
                if (e.get("type").equals("video") && q.get("k").equalsIgnoreCase(e.getOrDefault(q.get("s"), ""))) {
                    items.add("{\"video\":" + json(e.get("id")) + ",\"start\":" + json(e.get("start")) + "}");
                }
            }
            body = "{\"videos\":[" + String.join(",", items) + "]}";
        } else if (path.equals("/examples")) {
            String from = THREE_LETTER.get(q.get("from")), to = THREE_LETTER.get(q.get("dest"));
            String phrase = " " + words(q.get("phrase")) + " ";
            List<String> items = new ArrayList<>();
            for (Map<String, String> e : entries) {
                if (e.get("type").equals("sentence") && e.containsKey(from) && e.containsKey(to)
                        && (" " + words(e.get(from)) + " ").contains(phrase)) {
                    items.add("{\"first\":" + json(e.get(from)) + ",\"second\":" + json(e.get(to)) + "}");
                }
            }
            body = "{\"results\":[" + String.join(",", items) + "]}";
        } else if (path.equals("/other")) {
            // d holds '+'-joined source-target codes (fr-en+fr-de); one group per target asked for
            List<String> items = new ArrayList<>();
            for (String dictionary : q.get("d").split("[+ ]")) {
                String[] codes = dictionary.split("-");
                if (codes.length != 2 || !codes[0].equals(q.get("sl"))) continue;
                for (String word : translate(q.get("w"), codes[0], codes[1])) {
                    items.add("{\"word\":" + json(word) + ",\"language\":" + json(codes[1]) + "}");
                }
            }
            body = "{\"translations\":[" + String.join(",", items) + "]}";
        } else {
            status = 404;
            body = "{\"error\":\"no such service\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The words of the glossary entries whose {@code from} word is the text, in language {@code to}. */
    private List<String> translate(String text, String from, String to) {
        List<String> found = new ArrayList<>();
        if (text == null) return found;
        for (Map<String, String> e : entries) {
            if (!e.get("type").equals("word") || !e.containsKey(to) || !e.containsKey(from)) continue;
            for (String word : e.get(from).split(";")) {
                if (word.equalsIgnoreCase(text.trim())) {
                    for (String t : e.get(to).split(";")) found.add(t);
                }
            }
        }
        return found;
    }

    /** Lower-case words separated by single spaces. */
    private static String words(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{M}]+", " ").trim();
    }

    /** The first string of a JSON array of strings such as ["chat"]. */
    private static String firstOfArray(String array) {
        if (array == null || !array.startsWith("[\"")) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < array.length() && array.charAt(i) != '"'; i++) {
            if (array.charAt(i) == '\\') i++;
            sb.append(array.charAt(i));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** The setting lines of the data file as one JSON object, {base} replaced by this server's address. */
    private String settings(String base) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> e : entries) {
            if (!e.get("type").equals("setting")) continue;
            for (Map.Entry<String, String> field : e.entrySet()) {
                if (!field.getKey().equals("type")) items.add(json(field.getKey()) + ":" + field.getValue().replace("{base}", base));
            }
        }
        return "{" + String.join(",", items) + "}";
    }
}
