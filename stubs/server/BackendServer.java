/*
 * Stand-in for the app's backend (the service behind api.ApiService), which cannot be had here.
 * Run: java stubs/server/BackendServer.java <port> <dataDir>  (JDK 17, no dependencies).
 * Listens on 127.0.0.1 only and answers every ApiService endpoint from JSON files in dataDir,
 * named after the path ("news/channels" -> news_channels.json), with "${base}" in them replaced
 * by this server's address. Lists are served as stored, except:
 *   news/list      news_list.json {channelId: [items]}, PAGE items a page (page counts from 1), hasMore;
 *   news/search    items of all channels whose title contains the keyword, paged the same way;
 *   search/suggest search_suggest.json items whose title contains the keyword;
 *   app/detail     app_detail.json {packageName: detail}.
 * report/* endpoints append "path params" to dataDir/reports.log and answer {"status":200}.
 * files/<name> serves dataDir/files/<name> (icons, the package file of the download flow).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

public class BackendServer {
    static final int PAGE = 4;
    static Path dir;
    static String base;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        dir = Path.of(args[1]).toAbsolutePath().normalize();
        base = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("BackendServer on " + base + " data " + dir);
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1);
        Map<String, String> q = new LinkedHashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith("files/")) {
                Path f = dir.resolve(path).normalize();
                if (!f.startsWith(dir.resolve("files"))) throw new NoSuchFileException(path);
                body = Files.readAllBytes(f);
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            } else if (path.startsWith("report/")) {
                Files.writeString(dir.resolve("reports.log"), path + " " + q + "\n", UTF_8, CREATE, APPEND);
                body = "{\"status\":200}".getBytes(UTF_8);
            } else {
                body = answer(path, q).getBytes(UTF_8);
            }
        } catch (NoSuchFileException e) {
            code = 404;
            body = "{}".getBytes(UTF_8);
        }
        System.out.println(code + " " + x.getRequestURI());
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    static String answer(String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "news/list":
                return page((List<Object>) ((Map<String, Object>) data("news/list")).getOrDefault(q.get("channelId"), List.of()), q);
            case "news/search": {
                List<Object> all = new ArrayList<>();
                for (Object items : ((Map<String, Object>) data("news/list")).values()) all.addAll((List<Object>) items);
                return page(titled(all, q.get("keyword")), q);
            }
            case "search/suggest":
                return json(titled((List<Object>) data(path), q.get("keyword")));
            case "app/detail": {
                Object detail = ((Map<String, Object>) data(path)).get(q.get("packageName"));
                if (detail == null) throw new NoSuchFileException(path);
                return json(detail);
            }
            default:
                return text(path);
        }
    }

    static String page(List<Object> items, Map<String, String> q) {
        int from = Math.min((Integer.parseInt(q.getOrDefault("page", "1")) - 1) * PAGE, items.size());
        int to = Math.min(from + PAGE, items.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", new StringBuilder("true"));
        m.put("hasMore", new StringBuilder(String.valueOf(to < items.size())));
        m.put("maxrow", String.valueOf(items.size()));
        m.put("data", items.subList(Math.max(from, 0), to));
        return json(m);
    }

    @SuppressWarnings("unchecked")
    static List<Object> titled(List<Object> items, String keyword) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            Object title = ((Map<String, Object>) o).get("title");
            if (keyword != null && title instanceof String && ((String) title).contains(keyword)) out.add(o);
        }
        return out;
    }

    static String text(String path) throws IOException {
        return Files.readString(dir.resolve(path.replace('/', '_') + ".json")).replace("${base}", base);
    }

    static Object data(String path) throws IOException {
        return new Parser(text(path)).value();
    }

    // Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, strings -> String,
    // numbers/true/false/null -> StringBuilder holding the token as written.
    static class Parser {
        final String s;
        int i;

        Parser(String s) {
            this.s = s;
        }

        char next() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                while (next() != (object ? '}' : ']')) {
                    if (object) {
                        String k = (String) value();
                        next();
                        i++;
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                    if (next() == ',') i++;
                }
                i++;
                return object ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                        else c = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            return new StringBuilder(s.substring(start, i));
        }
    }

    static String json(Object v) {
        StringBuilder o = new StringBuilder();
        write(o, v);
        return o.toString();
    }

    static void write(StringBuilder o, Object v) {
        String sep = "";
        if (v instanceof Map) {
            o.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.append(sep);
                write(o, e.getKey());
                o.append(':');
                write(o, e.getValue());
                sep = ",";
            }
            o.append('}');
        } else if (v instanceof List) {
            o.append('[');
            for (Object e : (List<?>) v) {
                o.append(sep);
                write(o, e);
                sep = ",";
            }
            o.append(']');
        } else if (v instanceof String) {
            o.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') o.append('\\').append(c);
                else if (c < 0x20) o.append(String.format("\\u%04x", (int) c));
                else o.append(c);
            }
            o.append('"');
        } else {
            o.append(v);
        }
    }
}
