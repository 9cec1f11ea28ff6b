/*
 * StubServer: a stand-in for the outside web servers the app calls, for local runs and tests only.
 * It is not part of the app. One JDK-only program serves every site on 127.0.0.1 and picks the site
 * by the request's Host (stubs/hosts maps each host name to 127.0.0.1; the absolute URI of a proxy
 * request works too). All replies are computed from the request and the catalogue
 * (stubs/server/catalogue.tsv):
 *
 *   itunes.apple.com           /<cc>/rss/topsongs/limit=N/genre=G/json   top-songs feed (JSON)
 *   a1.mzstatic.com            /us/r30/Music/<slug>/<w>x<h>-75.jpg        chart artwork (JPEG)
 *   gdata.youtube.com          /feeds/api/videos?alt=json&q=..           video search (JSON)
 *   suggestqueries.google.com  /complete/search?output=toolbar&q=..      suggestions (XML)
 *   www.youtube.com            /get_video_info?video_id=..               video info (form-encoded)
 *   i.ytimg.com                /vi/<id>/<name>.jpg                       video thumbnails (JPEG)
 *   r1.googlevideo.com         /videoplayback?id=..&mime=..&signature=.. video files (Range too)
 *   www.bing.com               /search?q=..                              web search (HTML)
 *   www.lyricsbank.com         /lyrics/<artist>/<title>.html             lyrics pages (HTML)
 *   api.dalsanex.com           /session?device=..&os=..&version=..&sim=.. {"version_code": N}
 *
 * Run from /work/main:  java stubs/server/stubserver/StubServer.java [--port 80]
 *                            [--catalogue stubs/server/catalogue.tsv] [--latest-version 1] [--quiet]
 * From code (tests):    StubServer s = StubServer.start(80); s.setLatestVersion(2); s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class StubServer {

    public static final String DEFAULT_CATALOGUE = "stubs/server/catalogue.tsv";
    public static final String LYRICS_HOST = "www.lyricsbank.com";
    public static final String VIDEO_HOST = "r1.googlevideo.com";
    public static final String ARTWORK_HOST = "a1.mzstatic.com";
    /** Size of every served video file. */
    public static final int VIDEO_FILE_SIZE = 64 * 1024;
    /** Genre ids that mean "all genres": 0, and 222222, the id of the app's drawer page TOP 100. */
    public static final Set<String> ALL_GENRES = Set.of("0", "222222");

    private static final Map<String, String> GENRE_NAMES = Map.of("14", "Pop", "21", "Rock",
            "18", "Hip-Hop/Rap", "15", "R&B/Soul", "7", "Electronic", "6", "Country", "20", "Alternative");
    /** Streams listed by get_video_info, in order: itag, mime, type, quality. */
    private static final String[][] STREAMS = {{"43", "video/webm", "video/webm; codecs=\"vp8.0, vorbis\"", "medium"},
            {"18", "video/mp4", "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", "medium"}};
    private static final String[] VARIANTS = {"", " (Lyric Video)", " (Live)"};

    /** One catalogue line. lyrics is "" for a song the lyrics site does not have. */
    public record Song(String artist, String title, List<String> countries, List<String> genres,
                       List<String> videoIds, int seconds, long views, String lyrics) {
        public boolean hasLyrics() { return !lyrics.isEmpty(); }
        public String slug() { return slugOf(artist) + "-" + slugOf(title); }
        /** The lyrics site's page for this song (served only when hasLyrics()). */
        public String lyricsUrl() {
            return "http://" + LYRICS_HOST + "/lyrics/" + slugOf(artist) + "/" + slugOf(title) + ".html";
        }
        public String artworkUrl(int size) {
            return "http://" + ARTWORK_HOST + "/us/r30/Music/" + slug() + "/" + size + "x" + size + "-75.jpg";
        }
        /** Search-result title of the song's i-th video: "Artist - Title", then lyric video, live... */
        public String videoTitle(int i) {
            return artist + " - " + title + (i < VARIANTS.length ? VARIANTS[i] : " (Version " + (i + 1) + ")");
        }
        public long videoViews(int i) { return views / (1L << (2 * i)); }
    }

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8), Map.of());
        }
    }

    private record Hit(Song song, int video, int score, long views) {}

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Song> songs;
    private final boolean log;
    private volatile int latestVersion = 1;

    private StubServer(HttpServer http, ExecutorService pool, List<Song> songs, boolean log) {
        this.http = http; this.pool = pool; this.songs = songs; this.log = log;
    }

    // ---------------------------------------------------------------- public API

    /** Starts on 127.0.0.1:port (0 picks a free port) with the catalogue at catalogueFile(). */
    public static StubServer start(int port) throws IOException {
        return start(port, catalogueFile(), false);
    }

    public static StubServer start(int port, Path catalogue, boolean logRequests) throws IOException {
        List<Song> songs = readCatalogue(catalogue);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, songs, logRequests);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    /** The catalogue file: system property stubserver.catalogue, else DEFAULT_CATALOGUE (from the working dir). */
    public static Path catalogueFile() {
        return Paths.get(System.getProperty("stubserver.catalogue", DEFAULT_CATALOGUE));
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public List<Song> songs() { return songs; }

    /** The version code the session server reports as the latest release. */
    public void setLatestVersion(int code) { latestVersion = code; }

    public int getLatestVersion() { return latestVersion; }

    /** The stream URL the app should build from get_video_info for this video (the mp4, itag 18). */
    public static String streamUrl(String videoId) {
        return rawStreamUrl(videoId, STREAMS[1]) + "&signature=" + signature(videoId, "18");
    }

    public static void main(String[] args) throws IOException {
        int port = 80, version = 1;
        Path catalogue = catalogueFile();
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--catalogue" -> catalogue = Paths.get(args[++i]);
                case "--latest-version" -> version = Integer.parseInt(args[++i]);
                case "--quiet" -> quiet = true;
                default -> {
                    System.err.println("usage: java stubs/server/stubserver/StubServer.java [--port 80]"
                            + " [--catalogue " + DEFAULT_CATALOGUE + "] [--latest-version N] [--quiet]");
                    System.exit(2);
                }
            }
        }
        StubServer server = start(port, catalogue, !quiet);
        server.setLatestVersion(version);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.err.printf("stub server on 127.0.0.1:%d, %d songs, latest version %d%n",
                server.port(), server.songs().size(), version);
    }

    // ---------------------------------------------------------------- catalogue

    /** TSV: artist, title, countries, genre ids, video ids (comma lists), seconds, views, lyrics (\n escaped). */
    static List<Song> readCatalogue(Path file) throws IOException {
        List<Song> list = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f.length != 8) throw new IOException("catalogue line needs 8 tab-separated fields: " + line);
            String lyrics = f[7].trim().replace("\\n", "\n").replace("\\t", "\t");
            list.add(new Song(f[0].trim(), f[1].trim(), commaList(f[2].toLowerCase()), commaList(f[3]),
                    commaList(f[4]), Integer.parseInt(f[5].trim()), Long.parseLong(f[6].trim()), lyrics));
        }
        return List.copyOf(list);
    }

    private static List<String> commaList(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> q = query(uri.getRawQuery());
            boolean head = ex.getRequestMethod().equals("HEAD");
            Reply r;
            if (!head && !ex.getRequestMethod().equals("GET")) {
                r = new Reply(405, "text/plain", "method not allowed\n");
            } else {
                try {
                    r = route(host, path, q, ex.getRequestHeaders().getFirst("Range"));
                } catch (RuntimeException e) {
                    r = new Reply(500, "text/plain", "stub server error: " + e + "\n");
                }
            }
            if (log) System.err.printf("%s %s%s -> %d%n", ex.getRequestMethod(), host, uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()), r.status);
            ex.getResponseHeaders().set("Content-Type", r.type);
            // No keep-alive: a client's pooled connection never outlives a stopped or restarted server.
            ex.getResponseHeaders().set("Connection", "close");
            r.headers.forEach(ex.getResponseHeaders()::set);
            if (head) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
                ex.sendResponseHeaders(r.status, -1);
            } else {
                ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.body);
                }
            }
        }
    }

    private Reply route(String host, String path, Map<String, String> q, String range) {
        switch (host) {
            case "itunes.apple.com": return chart(path);
            case "gdata.youtube.com":
                if (path.equals("/feeds/api/videos")) return videoSearch(q);
                break;
            case "suggestqueries.google.com":
                if (path.equals("/complete/search")) return suggestions(q.getOrDefault("q", ""));
                break;
            case "www.youtube.com":
                if (path.equals("/get_video_info")) return videoInfo(q.getOrDefault("video_id", ""));
                break;
            case VIDEO_HOST:
                if (path.equals("/videoplayback")) return videoFile(q, range);
                break;
            case "i.ytimg.com": {
                Matcher m = Pattern.compile("/vi/([\\w-]+)/\\w+\\.jpg").matcher(path);
                if (m.matches() && byVideoId(m.group(1)) != null) return image(m.group(1));
                break;
            }
            case ARTWORK_HOST: {
                Matcher m = Pattern.compile("/us/r30/Music/([a-z0-9-]+)/\\d+x\\d+-75\\.jpg").matcher(path);
                if (m.matches() && songs.stream().anyMatch(s -> s.slug().equals(m.group(1)))) return image(m.group(1));
                break;
            }
            case "www.bing.com":
                if (path.equals("/search")) return webSearch(q.getOrDefault("q", ""));
                break;
            case LYRICS_HOST: return lyricsPage(path);
            case "api.dalsanex.com":
                if (path.equals("/session")) return session(q);
                break;
            default:
                return new Reply(404, "text/plain", "unknown host " + host + "\n");
        }
        return notFound();
    }

    private static Reply notFound() {
        return new Reply(404, "text/html; charset=UTF-8", "<html><body><h1>404 Not Found</h1></body></html>\n");
    }

    // ---------------------------------------------------------------- itunes.apple.com

    private Reply chart(String path) {
        Matcher m = Pattern.compile("/([a-zA-Z]{2})/rss/topsongs((?:/[a-z]+=[^/]*)*)/json/?").matcher(path);
        if (!m.matches()) return notFound();
        String country = m.group(1).toLowerCase(Locale.ROOT);
        String genre = "0";
        int limit = 10;
        for (String seg : m.group(2).split("/")) {
            if (seg.startsWith("genre=")) genre = seg.substring(6);
            if (seg.startsWith("limit=")) limit = Math.min(200, Integer.parseInt("0" + seg.substring(6).replaceAll("\\D", "")));
        }
        if (!genre.matches("\\d+")) return notFound();
        String g = genre;
        List<Object> entries = new ArrayList<>();
        for (Song s : songs) {
            if (entries.size() >= limit || !s.countries.contains(country)) continue;
            if (!ALL_GENRES.contains(g) && !s.genres.contains(g)) continue;
            String gid = !ALL_GENRES.contains(g) ? g : s.genres.isEmpty() ? "34" : s.genres.get(0);
            entries.add(obj("im:name", label(s.title),
                    "im:image", List.of(image(s, 55), image(s, 60), image(s, 170)),
                    "im:artist", label(s.artist),
                    "title", label(s.title + " - " + s.artist),
                    "category", obj("attributes", obj("im:id", gid, "term", GENRE_NAMES.getOrDefault(gid, "Music"),
                            "label", GENRE_NAMES.getOrDefault(gid, "Music")))));
        }
        Map<String, Object> feed = obj("author", obj("name", label("iTunes Store"), "uri", label("http://www.apple.com/itunes/")));
        if (!entries.isEmpty()) feed.put("entry", entries); // an empty chart has no "entry" at all
        feed.put("updated", label("2014-06-01T00:00:00-07:00"));
        feed.put("title", label("iTunes Store: Top Songs"));
        feed.put("id", label("http://itunes.apple.com/" + country + "/rss/topsongs/limit=" + limit + "/genre=" + genre + "/json"));
        return json(obj("feed", feed));
    }

    private static Object image(Song s, int size) {
        return obj("label", s.artworkUrl(size), "attributes", obj("height", String.valueOf(size)));
    }

    private static Map<String, Object> label(String s) { return obj("label", s); }

    // ---------------------------------------------------------------- gdata.youtube.com

    private Reply videoSearch(Map<String, String> q) {
        // Only alt=json is answered here; any other alt, or none, gets 400, whereas the real GData
        // video feed answered with Atom XML by default.
        if (!"json".equals(q.get("alt"))) return new Reply(400, "text/plain", "this stand-in serves alt=json only\n");
        int max = Math.max(1, Math.min(50, intParam(q, "max-results", 25)));
        int start = Math.max(1, intParam(q, "start-index", 1));
        List<Hit> hits = rank(q.getOrDefault("q", ""), false);
        List<Object> entries = new ArrayList<>();
        for (Hit h : hits.subList(Math.min(start - 1, hits.size()), Math.min(start - 1 + max, hits.size()))) {
            Song s = h.song;
            String id = s.videoIds.get(h.video);
            String author = h.video == 0 ? s.artist.replaceAll("\\W", "") + "VEVO" : "MusicUploads" + (h.video + 1);
            String thumbs = "http://i.ytimg.com/vi/" + id + "/";
            entries.add(obj("id", obj("$t", "http://gdata.youtube.com/feeds/api/videos/" + id),
                    "title", obj("$t", s.videoTitle(h.video), "type", "text"),
                    "link", List.of(obj("rel", "alternate", "type", "text/html",
                                    "href", "http://www.youtube.com/watch?v=" + id + "&feature=youtube_gdata"),
                            obj("rel", "self", "type", "application/atom+xml",
                                    "href", "http://gdata.youtube.com/feeds/api/videos/" + id)),
                    "author", List.of(obj("name", obj("$t", author),
                            "uri", obj("$t", "http://gdata.youtube.com/feeds/api/users/" + author))),
                    "media$group", obj("media$title", obj("$t", s.videoTitle(h.video), "type", "plain"),
                            "media$thumbnail", List.of(obj("url", thumbs + "0.jpg", "height", 360, "width", 480),
                                    obj("url", thumbs + "default.jpg", "height", 90, "width", 120)),
                            "yt$duration", obj("seconds", String.valueOf(s.seconds)),
                            "yt$videoid", obj("$t", id)),
                    "yt$statistics", obj("favoriteCount", "0", "viewCount", String.valueOf(h.views))));
        }
        Map<String, Object> feed = obj("id", obj("$t", "http://gdata.youtube.com/feeds/api/videos"),
                "title", obj("$t", "Videos matching: " + q.getOrDefault("q", ""), "type", "text"),
                "openSearch$totalResults", obj("$t", hits.size()),
                "openSearch$startIndex", obj("$t", start),
                "openSearch$itemsPerPage", obj("$t", max));
        if (!entries.isEmpty()) feed.put("entry", entries);
        return json(obj("version", "1.0", "encoding", "UTF-8", "feed", feed));
    }

    /**
     * Ranks documents by the query's words: videos (video search) or, for the web search, the lyrics
     * page and the videos of each song. A document is a hit when it holds more than half the query's
     * distinct words; more words first, then more views.
     */
    private List<Hit> rank(String query, boolean web) {
        Set<String> words = words(query);
        List<Hit> hits = new ArrayList<>();
        if (words.isEmpty()) return hits;
        for (Song s : songs) {
            int n = web ? s.videoIds.size() + 1 : s.videoIds.size();
            for (int i = 0; i < n; i++) {
                boolean lyricsDoc = web && i == s.videoIds.size();
                if (lyricsDoc && !s.hasLyrics()) continue;
                Set<String> doc = words(lyricsDoc ? s.artist + " " + s.title + " lyrics lyricsbank"
                        : s.videoTitle(i) + (web ? " youtube" : ""));
                int score = (int) words.stream().filter(doc::contains).count();
                // Only whole words of the built title count, so a query word that is part of a
                // longer title word never matches; a two-word query needs both words, a three-word
                // query two.
                if (score * 2 > words.size())
                    hits.add(new Hit(s, i, score, lyricsDoc ? s.views : s.videoViews(i)));
            }
        }
        hits.sort(Comparator.comparingInt(Hit::score).reversed().thenComparing(Comparator.comparingLong(Hit::views).reversed()));
        return hits;
    }

    private static Set<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    // ---------------------------------------------------------------- suggestqueries.google.com

    private Reply suggestions(String typed) {
        String t = typed.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").stripLeading();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        if (!t.isEmpty()) {
            Map<String, Long> found = new LinkedHashMap<>(); // phrase -> rank (prefix matches first)
            for (Song s : songs) {
                for (String p : List.of(s.artist, s.artist + " " + s.title, s.title, s.title + " lyrics")) {
                    p = p.toLowerCase(Locale.ROOT);
                    long rank = p.startsWith(t) ? -s.views * 4 : p.contains(" " + t) ? -s.views : 0;
                    if (rank != 0) found.merge(p, rank, Math::min);
                }
            }
            found.entrySet().stream().sorted(Map.Entry.comparingByValue()).limit(10).forEach(e ->
                    xml.append("<CompleteSuggestion><suggestion data=\"").append(html(e.getKey()))
                            .append("\"/></CompleteSuggestion>"));
        }
        return new Reply(200, "text/xml; charset=UTF-8", xml.append("</toplevel>").toString());
    }

    // ---------------------------------------------------------------- www.youtube.com, i.ytimg.com, videos

    private Reply videoInfo(String id) {
        Song s = byVideoId(id);
        if (s == null)
            return new Reply(200, "application/x-www-form-urlencoded",
                    "status=fail&errorcode=150&reason=" + enc("This video is unavailable."));
        int i = s.videoIds.indexOf(id);
        // Each entry: url=<url>&sig=<plain signature>&type=<enc type>&quality=..&itag=.. . The url is left
        // unencoded: it holds no escapes, so YoutubeParser's decode of the rebuilt URL leaves it as it stands.
        List<String> map = new ArrayList<>();
        for (String[] st : STREAMS)
            map.add("url=" + rawStreamUrl(id, st) + "&sig=" + signature(id, st[0])
                    + "&type=" + enc(st[2]) + "&quality=" + st[3] + "&itag=" + st[0]);
        String body = "status=ok&video_id=" + id + "&title=" + enc(s.videoTitle(i)) + "&author=" + enc(s.artist)
                + "&length_seconds=" + s.seconds + "&view_count=" + s.videoViews(i)
                + "&thumbnail_url=" + enc("http://i.ytimg.com/vi/" + id + "/default.jpg")
                + "&fmt_list=" + enc("43/640x360/99/0/0,18/640x360/9/0/115")
                + "&url_encoded_fmt_stream_map=" + enc(String.join(",", map));
        return new Reply(200, "application/x-www-form-urlencoded", body);
    }

    private Reply videoFile(Map<String, String> q, String range) {
        String id = q.getOrDefault("id", "");
        String[] st = Arrays.stream(STREAMS).filter(x -> x[1].equals(q.get("mime"))).findFirst().orElse(null);
        if (byVideoId(id) == null || st == null) return notFound();
        if (!signature(id, st[0]).equals(q.get("signature"))) return new Reply(403, "text/plain", "bad signature\n");
        String type = st[1];
        byte[] data = videoBytes(id, st[0]);
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        // Only a single bytes=from-to or bytes=from- range is honoured. A suffix range such as
        // bytes=-100, or a list of ranges, falls back to the whole file with 200, which HTTP
        // allows a server to send in place of a partial reply.
        if (m == null || !m.matches()) // no (or an unsupported) Range: the whole file
            return new Reply(200, type, data, Map.of("Accept-Ranges", "bytes"));
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
        if (from >= data.length || from > to)
            return new Reply(416, "text/plain", new byte[0], Map.of("Content-Range", "bytes */" + data.length));
        return new Reply(206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1),
                Map.of("Accept-Ranges", "bytes", "Content-Range", "bytes " + from + "-" + to + "/" + data.length));
    }

    /** Deterministic file content: a container magic, then bytes from a seeded generator. */
    static byte[] videoBytes(String id, String itag) {
        byte[] data = new byte[VIDEO_FILE_SIZE];
        // Only the leading container signature is real; the rest is random bytes seeded by id and
        // itag, so every request gives the same 64 KiB but no real audio or video.
        new Random((id + "/" + itag).hashCode()).nextBytes(data);
        byte[] magic = itag.equals("18")
                ? new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'}
                : new byte[]{0x1A, 0x45, (byte) 0xDF, (byte) 0xA3};
        System.arraycopy(magic, 0, data, 0, magic.length);
        return data;
    }

    private static String rawStreamUrl(String id, String[] stream) {
        return "http://" + VIDEO_HOST + "/videoplayback?id=" + id + "&mime=" + stream[1];
    }

    /** The plain (not enciphered) signature of a stream: 40 hex digits of SHA-1, split by a dot. */
    static String signature(String id, String itag) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(("stub:" + id + ":" + itag).getBytes(StandardCharsets.UTF_8));
            String hex = HexFormat.of().withUpperCase().formatHex(d);
            return hex.substring(0, 20) + "." + hex.substring(20);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Song byVideoId(String id) {
        return songs.stream().filter(s -> s.videoIds.contains(id)).findFirst().orElse(null);
    }

    /** A small JPEG whose colour follows the key (song slug or video id). */
    private static Reply image(String key) {
        // Every picture is 8 by 8 pixels of one colour: the artwork size in the path and the
        // thumbnail name are never read, whereas the real image hosts return the size and picture
        // named.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/jpeg", out.toByteArray(), Map.of());
    }

    // ---------------------------------------------------------------- www.bing.com

    private Reply webSearch(String query) {
        List<Hit> hits = rank(query, true);
        hits = hits.subList(0, Math.min(10, hits.size()));
        String qe = html(query), qu = enc(query);
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"utf-8\"><title>")
                .append(qe).append(" - Bing</title></head>\n<body>\n<header><a href=\"/\">Bing</a> <a href=\"/images/search?q=")
                .append(qu).append("\">Images</a> <a href=\"/videos/search?q=").append(qu).append("\">Videos</a></header>\n")
                .append("<div id=\"b_content\"><span class=\"sb_count\">").append(hits.size()).append(" results</span>\n<ol id=\"b_results\">\n");
        if (hits.isEmpty())
            b.append("<li class=\"b_no\"><h1>No results found for <strong>").append(qe).append("</strong>.</h1></li>\n");
        int n = 1;
        for (Hit h : hits) {
            Song s = h.song;
            boolean lyrics = h.video == s.videoIds.size();
            String url = lyrics ? s.lyricsUrl() : "http://www.youtube.com/watch?v=" + s.videoIds.get(h.video);
            String title = lyrics ? s.artist + " - " + s.title + " Lyrics | LyricsBank" : s.videoTitle(h.video) + " - YouTube";
            String snippet = lyrics ? s.lyrics.split("\n")[0] + " ..." : "Music video by " + s.artist + " performing " + s.title + ".";
            b.append("<li class=\"b_algo\"><h2><a href=\"").append(html(url)).append("\" h=\"ID=SERP,").append(5000 + n++)
                    .append(".1\">").append(html(title)).append("</a></h2><div class=\"b_caption\"><cite>")
                    .append(html(url.substring(7))).append("</cite><p>").append(html(snippet)).append("</p></div></li>\n");
        }
        return new Reply(200, "text/html; charset=utf-8", b.append("</ol></div>\n</body></html>\n").toString());
    }

    // ---------------------------------------------------------------- www.lyricsbank.com

    private Reply lyricsPage(String path) {
        Song s = songs.stream().filter(x -> x.hasLyrics() && x.lyricsUrl().equals("http://" + LYRICS_HOST + path))
                .findFirst().orElse(null);
        if (s == null)
            return new Reply(404, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>Page not found | LyricsBank"
                    + "</title></head>\n<body>\n<h1>Page not found</h1>\n<p>Sorry, we have no lyrics for this song yet.</p>\n</body></html>\n");
        String name = html(s.artist + " - " + s.title);
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                + name + " Lyrics | LyricsBank</title></head>\n<body>\n<div class=\"header\"><a href=\"/\">LyricsBank</a></div>\n"
                + "<h1>" + name + " Lyrics</h1>\n<div class=\"lyrics-body\"><!-- licensed lyrics, LyricsBank -->"
                + html(s.lyrics) + "</div>\n<div class=\"footer\">Lyrics provided for personal use.</div>\n</body></html>\n");
    }

    // ---------------------------------------------------------------- api.dalsanex.com

    private Reply session(Map<String, String> q) {
        if (!q.containsKey("version"))
            return new Reply(400, "application/json", "{\"error\": \"missing version\"}");
        return new Reply(200, "application/json", "{\"version_code\": " + latestVersion + "}");
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            map.putIfAbsent(dec(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : dec(part.substring(eq + 1)));
        }
        return map;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray "%" is kept as it is
            return s.replace('+', ' ');
        }
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static int intParam(Map<String, String> q, String name, int dflt) {
        try {
            return Integer.parseInt(q.getOrDefault(name, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String slugOf(String s) {
        return s.toLowerCase(Locale.ROOT).replace("&", "and").replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply json(Object value) {
        StringBuilder b = new StringBuilder();
        writeJson(b, value);
        return new Reply(200, "application/json; charset=UTF-8", b.toString());
    }

    private static void writeJson(StringBuilder b, Object v) {
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            m.forEach((k, x) -> {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                writeJson(b, k.toString());
                writeJson(b.append(':'), x);
            });
            b.append('}');
        } else if (v instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) writeJson(i > 0 ? b.append(',') : b, l.get(i));
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
