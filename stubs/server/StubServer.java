// Stand-in for the app's music server (its JSON API, song audio and pictures), which cannot be had.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Serves stubs/server/catalogue.tsv (run from the project root) as the app's API, pages of
 * PAGE_SIZE starting at 1, plus a generated WAV for any /audio/ path and a solid-colour PNG for
 * any /img/NAME.png. Usage: java stubs/server/StubServer.java [port] (default 8080).
 */
public class StubServer {

    static final int PAGE_SIZE = 10;
    static final Map<String, List<String[]>> rows = new HashMap<>();
    static String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        base = "http://localhost:" + port + "/";
        for (String line : Files.readAllLines(Path.of("stubs/server/catalogue.tsv"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] cols = line.split("\t");
                rows.computeIfAbsent(cols[0], k -> new ArrayList<>())
                        .add(Arrays.copyOfRange(cols, 1, cols.length));
            }
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        try {
            Map<String, String> q = new HashMap<>();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            if (path.startsWith("/audio/")) {
                send(ex, 200, "audio/wav", wav());
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else {
                String json = api(path, q);
                if (json == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON reply for an API path, or null when the path is unknown. */
    static String api(String path, Map<String, String> q) {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        String id = q.getOrDefault("id", "");
        List<String[]> songs = list("song");
        switch (path) {
            case "/api/home": {
                List<String[]> top = new ArrayList<>(songs);
                top.sort(Comparator.comparingInt((String[] s) -> -Integer.parseInt(s[7])));
                String banners = array(list("banner"), b -> {
                    String o = obj("id", b[0], "name", b[1], "image", img("banner" + b[0]));
                    return o.substring(0, o.length() - 1) + ",\"songs\":"
                            + array(songsIn(b[2]), StubServer::song) + "}";
                });
                return "{\"status\":\"1\",\"banners\":" + banners
                        + ",\"albums\":" + array(list("album"), StubServer::album)
                        + ",\"artists\":" + array(list("artist"), StubServer::artist)
                        + ",\"songs\":" + array(top.subList(0, 5), StubServer::song) + "}";
            }
            case "/api/data":
                return reply("playlists", list("playlist"),
                        p -> obj("id", p[0], "name", p[1], "image", img("playlist" + p[0])));
            case "/api/latest": {
                List<String[]> latest = new ArrayList<>(songs);
                Collections.reverse(latest);
                return songs(latest, page);
            }
            case "/api/songs":
                return songs(songs, page);
            case "/api/search": {
                String text = q.getOrDefault("q", "").toLowerCase();
                return songs(filter(songs, s -> s[1].toLowerCase().contains(text)), page);
            }
            case "/api/categories":
                return reply("categories", page(list("category"), page),
                        c -> obj("id", c[0], "name", c[1], "image", img("cat" + c[0])));
            case "/api/albums":
                return reply("albums", page(list("album"), page), StubServer::album);
            case "/api/songs_by_cat":
                return songs(filter(songs, s -> s[2].equals(id)), page);
            case "/api/songs_by_album":
                return songs(filter(songs, s -> s[3].equals(id)), page);
            case "/api/songs_by_playlist":
                return songs(songsIn(id), page);
            case "/api/songs_by_artist": {
                String name = q.getOrDefault("name", "");
                return songs(filter(songs, s -> lookup("artist", s[4]).equalsIgnoreCase(name)),
                        page);
            }
            default:
                return null;
        }
    }

    static List<String[]> list(String kind) {
        return rows.getOrDefault(kind, List.of());
    }

    static List<String[]> filter(List<String[]> items, Predicate<String[]> keep) {
        return items.stream().filter(keep).collect(Collectors.toList());
    }

    /** Songs of the playlist with id playlistId. */
    static List<String[]> songsIn(String playlistId) {
        return filter(list("song"), s -> Arrays.asList(s[5].split(",")).contains(playlistId));
    }

    static List<String[]> page(List<String[]> items, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from < 0 || from >= items.size() ? List.of()
                : items.subList(from, Math.min(from + PAGE_SIZE, items.size()));
    }

    /** Name of the row of that kind with that id, "" when none. */
    static String lookup(String kind, String id) {
        return list(kind).stream().filter(r -> r[0].equals(id)).map(r -> r[1]).findFirst()
                .orElse("");
    }

    static String song(String[] s) {
        int secs = Integer.parseInt(s[6]);
        String artist = lookup("artist", s[4]);
        return obj("id", s[0], "catId", s[2], "catName", lookup("category", s[2]), "artist", artist,
                "url", base + "audio/" + s[0] + ".wav", "image", img("song" + s[0]),
                "imageSmall", img("song" + s[0] + "_small"), "title", s[1],
                "duration", String.format("%d:%02d", secs / 60, secs % 60),
                "description", s[1] + " - " + artist, "avgRate", "4", "totalRate", "10",
                "views", s[7], "downloads", String.valueOf(Integer.parseInt(s[7]) / 2));
    }

    static String album(String[] a) {
        return obj("id", a[0], "name", a[1], "image", img("album" + a[0]),
                "thumb", img("album" + a[0] + "_small"), "artist", lookup("artist", a[2]));
    }

    static String artist(String[] a) {
        return obj("id", a[0], "name", a[1], "image", img("artist" + a[0]),
                "thumb", img("artist" + a[0] + "_small"));
    }

    /** A page of songs as {"status":"1","songs":[...]}. */
    static String songs(List<String[]> items, int page) {
        return reply("songs", page(items, page), StubServer::song);
    }

    static String reply(String key, List<String[]> items, Function<String[], String> toJson) {
        return "{\"status\":\"1\",\"" + key + "\":" + array(items, toJson) + "}";
    }

    static String array(List<String[]> items, Function<String[], String> toJson) {
        return items.stream().map(toJson).collect(Collectors.joining(",", "[", "]"));
    }

    static String img(String name) {
        return base + "img/" + name + ".png";
    }

    /** A JSON object of string fields from key, value pairs. */
    static String obj(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i > 0 ? ",\"" : "\"").append(keysAndValues[i]).append("\":\"");
            for (char c : keysAndValues[i + 1].toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.append('}').toString();
    }

    /** One second of a quiet 440 Hz tone: 8 kHz mono 16-bit PCM. */
    static byte[] wav() {
        int samples = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (2000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return b.array();
    }

    /** A 64x64 PNG in one colour taken from the name's hash. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
