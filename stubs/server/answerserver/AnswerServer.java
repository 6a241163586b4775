// AnswerServer: a local HTTPS stand-in for the remote answer engine the app queries. It was written for this
// project's tests and local runs and is NOT the real service. It keeps no canned answers: each reply is
// computed from the request by a small expression evaluator, a two-word table of ambiguous names, one formula
// (a circle's area, its radius a variable), the JDK's character data, a tone generator and the solar position
// formulas (a weather question's banner).
// Run it alone:   java stubs/server/answerserver/AnswerServer.java [port]   (default 18443, loopback only)
// From tests:     AnswerServer s = AnswerServer.start(0); ... s.port() ... s.stop();
// Clients trust:  -Djavax.net.ssl.trustStore=stubs/server/answerserver/answer-server.p12 -Djavax.net.ssl.trustStorePassword=changeit
package answerserver;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class AnswerServer {
    static final String XML = "text/xml;charset=utf-8", TEXT = "text/plain;charset=utf-8", JSON = "application/json;charset=utf-8";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final BigInteger ONE = BigInteger.ONE;
    static final int DIGITS = 10, DIGITS_STEP = 10, DIGITS_MAX_EXACT = 1000, DIGITS_MAX_DOUBLE = 16;
    /** The least work (seconds) of the slow scanner (ContinuedFraction); a scantimeout below its work times it out. */
    static final double SLOW_SCAN_SECONDS = 1.0;

    private final HttpsServer server;
    private final ExecutorService pool;

    private AnswerServer(HttpsServer server, ExecutorService pool) { this.server = server; this.pool = pool; }

    public static void main(String[] args) throws Exception {
        AnswerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18443);
        System.out.println("AnswerServer (stand-in answer engine) on https://localhost:" + s.port() + "/api/v2/query.jsp");
        new CountDownLatch(1).await();
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static AnswerServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        SSLContext ssl;
        try (InputStream in = openKeystore()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS: " + e, e);
        }
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "answer-server"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.createContext("/", AnswerServer::handle);
        s.start();
        return new AnswerServer(s, pool);
    }

    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The classpath resource /answerserver/answer-server.p12, else stubs/server/answerserver/answer-server.p12 under the
     *  working directory (or one of its parents). */
    private static InputStream openKeystore() throws IOException {
        InputStream in = AnswerServer.class.getResourceAsStream("/answerserver/answer-server.p12");
        if (in != null) return in;
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/answerserver/answer-server.p12");
            if (Files.isRegularFile(p)) return Files.newInputStream(p);
        }
        throw new FileNotFoundException("answer-server.p12: not on the classpath, nor under stubs/server/answerserver/");
    }

    // ------------------------------------------------------------------------------------------ dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getPath(), page = path.substring(path.lastIndexOf('/') + 1);
            if (path.matches("/(api/)?v2/[A-Za-z]+\\.jsp")) {
                switch (page) {
                    case "query.jsp" -> send(ex, 200, XML, query(r));
                    case "asyncPod.jsp" -> {
                        Pod p = answer(r).pods.stream().filter(x -> x.id.equals(r.get("podid"))).findFirst().orElse(null);
                        if (p == null) send(ex, 404, TEXT, "no pod " + r.get("podid") + " for this input");
                        else send(ex, 200, XML, p.xml(r, false).xml());
                    }
                    case "recalc.jsp" -> send(ex, 200, XML, queryresult(r, answer(r), true).xml());
                    case "image.jsp" -> send(ex, 200, "image/png", png(r));
                    case "sound.jsp" -> send(ex, 200, "audio/x-wav", wav(r));
                    case "ping.jsp" -> send(ex, 200, TEXT, "ok");
                    default -> send(ex, 404, TEXT, "no such page: " + path);
                }
            } else if (path.startsWith("/n/v1/api/autocomplete")) {
                send(ex, 200, JSON, autocomplete(Objects.requireNonNullElse(r.get("i"), "")));
            } else if (path.matches("/n/v1/api/examples/[^/]+/[A-Za-z]+\\.json")) {
                String doc = examples(r.base, page.substring(0, page.length() - 5));
                send(ex, doc == null ? 404 : 200, doc == null ? TEXT : JSON, doc == null ? "no such examples category" : doc);
            } else if (path.equals("/input/sendmessage.jsp")) {
                String msg = Objects.requireNonNullElse(r.get("Message"), "").trim();
                send(ex, 200, TEXT, msg.isEmpty() ? "" : "Thank you for your feedback. Message received (" + msg.length() + " characters).");
            } else if (path.equals("/info.jsp")) {
                String topic = Objects.requireNonNullElse(r.get("topic"), "");
                send(ex, 200, "text/html;charset=utf-8", "<html><body><h1>" + esc(topic, false) + "</h1><p>"
                        + esc(TOPICS.getOrDefault(topic, "A topic of the stand-in answer engine."), false) + "</p></body></html>");
            } else {
                send(ex, 404, TEXT, "no such page: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, "AnswerServer failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] bytes ? bytes : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** One request: its parameters (repeatable, URL-decoded) and the scheme+host it was sent to. */
    static final class Req {
        final String base;
        final Map<String, List<String>> p = new LinkedHashMap<>();

        Req(HttpExchange ex) {
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "https://" + (host == null || host.isBlank() ? "localhost:" + ex.getLocalAddress().getPort() : host);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (!kv.isEmpty()) p.computeIfAbsent(dec(eq < 0 ? kv : kv.substring(0, eq)), k -> new ArrayList<>())
                        .add(eq < 0 ? "" : dec(kv.substring(eq + 1)));
            }
        }

        static String dec(String s) { try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; } }

        String get(String k) { List<String> v = p.get(k); return v == null ? null : v.get(v.size() - 1); }
        List<String> all(String k) { return p.getOrDefault(k, List.of()); }
        boolean flag(String k) { return "true".equalsIgnoreCase(get(k)); }
        boolean dark() { return "DARK_MODE".equalsIgnoreCase(get("colormode")); }
        boolean images() { return has("image", "png", "transparentpng"); }

        double num(String k, double def) {
            try { return Double.parseDouble(get(k).trim()); } catch (RuntimeException e) { return def; }
        }

        /** Whether format= lists one of these; no format param means every format. */
        boolean has(String... formats) {
            String f = get("format");
            if (f == null || f.isBlank()) return true;
            List<String> list = Arrays.asList(f.toLowerCase(Locale.ROOT).replace(" ", "").split(","));
            return Arrays.stream(formats).anyMatch(list::contains);
        }

        /** A URL back to this server that repeats the parameters the answer depends on. */
        String url(String page, String extra) {
            StringBuilder sb = new StringBuilder(base).append("/api/v2/").append(page).append('?');
            for (String k : List.of("input", "assumption", "podstate", "reinterpret", "format", "width", "maxwidth", "mag", "colormode", "units"))
                for (String v : all(k)) sb.append(k).append('=').append(enc(v)).append('&');
            return sb.append(extra).toString();
        }

        // Image geometry: glyph cells of cw x lh pixels (scaled by mag), wrapped at width (or maxwidth, or 500).
        double mag() { return Math.max(0.25, Math.min(8, num("mag", 1))); }
        int cw() { return Math.max(2, (int) Math.round(7 * mag())); }
        int lh() { return Math.max(4, (int) Math.round(16 * mag())); }
        int pad() { return Math.max(1, (int) Math.round(3 * mag())); }
        int cols() {
            int width = (int) num("width", 0), maxw = (int) num("maxwidth", 0);
            return Math.max(1, ((width > 0 ? width : maxw > 0 ? maxw : 500) - 2 * pad()) / cw());
        }

        int[] size(String text) {
            int cols = cols(), rows = 0, longest = 0;
            for (String line : text.split("\n", -1)) {
                rows += Math.max(1, (line.length() + cols - 1) / cols);
                longest = Math.max(longest, Math.min(line.length(), cols));
            }
            return new int[]{longest * cw() + 2 * pad(), Math.min(rows, 300) * lh() + 2 * pad()};
        }

        String src(String text) {
            int[] wh = size(text);
            String bg = get("format") != null && has("transparentpng") ? "transparent" : dark() ? "dark" : "light";
            return base + "/api/v2/image.jsp?w=" + wh[0] + "&h=" + wh[1] + "&cols=" + cols() + "&cw=" + cw() + "&lh=" + lh()
                    + "&pad=" + pad() + "&bg=" + bg + "&t=" + enc(text.length() > 600 ? text.substring(0, 600) : text);
        }

        /** The plain PNG drawn for a text: its size follows the text length, mag and width. */
        X img(String text) {
            int[] wh = size(text);
            String alt = text.length() > 200 ? text.substring(0, 200) + "..." : text;
            return new X("img").a("src", src(text)).a("alt", alt).a("title", alt).a("width", wh[0]).a("height", wh[1]);
        }

        /** A subpod; `links` are function names in `plain` that an imagemap links to queries for them. */
        X subpod(String title, String plain, String minput, List<String> links) {
            X s = new X("subpod").a("title", title);
            if (images()) s.add(img(plain));
            if (images() && has("imagemap") && links != null && !links.isEmpty()) {
                X map = new X("imagemap");
                int from = 0, cols = cols();
                for (String name : links) {
                    int i = plain.indexOf(name, from), row = 0, col = 0;
                    if (i < 0) continue;
                    from = i + name.length();
                    for (int k = 0; k < i; k++) if (plain.charAt(k) == '\n' || ++col >= cols) { row++; col = 0; }
                    int left = pad() + col * cw(), top = pad() + row * lh();
                    map.add(new X("rect").a("left", left).a("top", top).a("right", left + name.length() * cw())
                            .a("bottom", top + lh()).a("query", enc("input=" + name)).a("assumptions", "").a("title", name));
                }
                s.add(map);
            }
            if (has("plaintext")) s.add(new X("plaintext").text(plain));
            if (has("minput") && minput != null) s.add(new X("minput").text(minput));
            return s;
        }
    }

    // ------------------------------------------------------------------------------------------ XML

    static String esc(String s, boolean attr) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) sb.append(switch (c) {
            case '&' -> "&amp;"; case '<' -> "&lt;"; case '>' -> "&gt;";
            case '"' -> attr ? "&quot;" : "\""; case '\'' -> attr ? "&apos;" : "'";
            case '\n', '\t', '\r' -> attr ? "&#" + (int) c + ";" : String.valueOf(c);
            default -> c >= 0x20 && c < 0xFFFE ? String.valueOf(c) : "";   // characters XML cannot hold are dropped
        });
        return sb.toString();
    }

    /** A minimal XML element: attributes in order, then child elements or one text. */
    static final class X {
        final String name;
        final StringBuilder attrs = new StringBuilder();
        final List<Object> kids = new ArrayList<>();

        X(String name) { this.name = name; }
        X a(String k, Object v) { attrs.append(' ').append(k).append("=\"").append(esc(String.valueOf(v), true)).append('"'); return this; }
        X add(X... xs) { for (X x : xs) if (x != null) kids.add(x); return this; }
        X text(String s) { kids.add(s); return this; }

        void write(StringBuilder sb, String indent) {
            sb.append(indent).append('<').append(name).append(attrs);
            if (kids.isEmpty()) { sb.append("/>\n"); return; }
            if (kids.get(0) instanceof String s) { sb.append('>').append(esc(s, false)).append("</").append(name).append(">\n"); return; }
            sb.append(">\n");
            for (Object k : kids) ((X) k).write(sb, indent + "  ");
            sb.append(indent).append("</").append(name).append(">\n");
        }

        String xml() {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            write(sb, "");
            return sb.toString();
        }
    }

    /** A counted list element, or null when there is nothing in it. */
    static X list(String name, List<X> kids) { return kids.isEmpty() ? null : new X(name).a("count", kids.size()).add(kids.toArray(new X[0])); }
    static X state(String name, String input) { return new X("state").a("name", name).a("input", input); }
    static X source(Req r, String topic) { return new X("source").a("url", r.base + "/info.jsp?topic=" + enc(topic)).a("text", topic); }
    /** A related link: the stand-in's page on a topic, with its text as the excerpt. */
    static X link(Req r, String topic) {
        return new X("relatedlink").a("url", r.base + "/info.jsp?topic=" + enc(topic)).a("title", topic).a("source", "AnswerServer topics")
                .a("excerpt", TOPICS.getOrDefault(topic, ""));
    }
    static X note(String text) { return list("notes", List.of(new X("note").text(text))); }

    // ------------------------------------------------------------------------------------------ answers

    /** A pod before it is written: `async` pods go out as a link; one whose `work` (seconds) exceeds the scantimeout times out. */
    static final class Pod {
        final String id, title;
        final int position;
        boolean async;
        double work;
        final List<X> subpods = new ArrayList<>(), extras = new ArrayList<>();

        Pod(String id, String title, int position) { this.id = id; this.title = title; this.position = position; }
        Pod sub(Req r, String title, String plain, String minput) { subpods.add(r.subpod(title, plain, minput, null)); return this; }
        Pod extra(X x) { extras.add(x); return this; }

        X xml(Req r, boolean deferred) {
            X x = new X("pod").a("title", title).a("id", id).a("scanner", id.equals("Input") ? "Identity" : id)
                    .a("position", position).a("error", false).a("numsubpods", deferred ? 0 : subpods.size());
            if (deferred) return x.a("async", r.url("asyncPod.jsp", "podid=" + enc(id)));
            subpods.forEach(x::add);
            extras.forEach(x::add);
            return x;
        }
    }

    static final class Answer {
        boolean success = true;
        String datatypes = "";
        final List<Pod> pods = new ArrayList<>();
        X assumptions, warnings, banner, didyoumeans, tips, sources, generalization, related, examplepage, links;

        Pod pod(Pod p) { pods.add(p); return p; }
    }

    /**
     * No appid parameter is read, so a query without one is answered. The remote engine's API
     * instead answers a missing or invalid appid with an error result.
     */
    static String query(Req r) {
        if (r.get("input") == null || r.get("input").isBlank()) {
            return new X("queryresult").a("success", false).a("error", true).a("numpods", 0).a("datatypes", "").a("timedout", "")
                    .a("recalculate", "").a("host", r.base).a("server", "1")
                    .add(new X("error").add(new X("code").text("1000"), new X("msg").text("No input"))).xml();
        }
        return queryresult(r, answer(r), false).xml();
    }

    /** The queryresult; `recalc` answers a recalculate URL with just the pods that had timed out (its id list). */
    static X queryresult(Req r, Answer a, boolean recalc) {
        // Here both a missing async parameter and any value but "false" turn async on. The remote
        // engine's API leaves async off unless it is asked for.
        boolean async = !"false".equalsIgnoreCase(r.get("async"));
        List<X> pods = new ArrayList<>();
        List<String> timedOut = new ArrayList<>();
        for (Pod p : a.pods) {
            if (!r.all("includepodid").isEmpty() && !r.all("includepodid").contains(p.id)) continue;   // a pod-state query asks for its pod
            if (recalc && !List.of(Objects.requireNonNullElse(r.get("id"), "").split(",")).contains(p.id)) continue;
            // With no scantimeout parameter, the default of 1e9 seconds lets every pod through.
            // The remote engine's API applies its own default scan timeout instead.
            if (p.work > r.num("scantimeout", 1e9)) timedOut.add(p.id);
            else pods.add(p.xml(r, p.async && async && !recalc));
        }
        X q = new X("queryresult").a("success", a.success).a("error", false).a("numpods", pods.size()).a("datatypes", a.datatypes)
                .a("timedout", String.join(",", timedOut))
                .a("recalculate", timedOut.isEmpty() ? "" : r.url("recalc.jsp", "id=" + enc(String.join(",", timedOut))))
                .a("host", r.base).a("server", "1");
        pods.forEach(q::add);
        if (!recalc) q.add(a.assumptions, a.warnings, a.banner, a.didyoumeans, a.tips, a.sources, a.generalization, a.related, a.examplepage, a.links);
        return q;
    }

    static Answer answer(Req r) {
        Answer a = new Answer();
        interpret(r, Objects.requireNonNullElse(r.get("input"), "").trim(), a, true);
        return a;
    }

    record Meaning(String name, String desc, int codePoint) {}   // codePoint 0: the named constant

    /** Bare words with two meanings: the assumption param picks one (the first is the default). */
    static final Map<String, Meaning[]> WORDS = Map.of(
            "pi", new Meaning[]{new Meaning("NamedConstant", "a mathematical constant", 0), new Meaning("Character", "a character", 0x3C0)},
            "e", new Meaning[]{new Meaning("NamedConstant", "a mathematical constant", 0), new Meaning("Letter", "a letter", 'e')});

    /** A place by its coordinates in degrees, latitude first: "48.8566, 2.3522" or "33.9 S, 18.4 E". */
    static final Pattern PLACE = Pattern.compile("(?i)\\s*(-?\\d{1,2}(?:\\.\\d+)?)\\s*°?\\s*([NS])?\\s*,\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*°?\\s*([EW])?\\s*");
    static final Pattern SOUND = Pattern.compile("(?i)\\s*(.+?)\\s*(hz|hertz|khz|kilohertz)\\s*");

    static void interpret(Req r, String input, Answer a, boolean mayReinterpret) {
        String word = input.toLowerCase(Locale.ROOT);
        Meaning[] meanings = WORDS.get(word);
        if (meanings != null) {
            Meaning chosen = meanings[0];
            for (String as : r.all("assumption")) for (Meaning m : meanings) if (as.equalsIgnoreCase("*C." + word + "-_*" + m.name() + "-")) chosen = m;
            X as = new X("assumption").a("type", "Clash").a("word", word).a("template", "Assuming ${desc}${separator}Use as ${desc} instead")
                    .a("count", meanings.length).a("current", 1);
            List<Meaning> order = new ArrayList<>(List.of(meanings));
            order.remove(chosen);
            order.add(0, chosen);            // the current meaning is listed first
            for (Meaning m : order) as.add(new X("value").a("name", m.name()).a("desc", m.desc()).a("input", "*C." + word + "-_*" + m.name() + "-"));
            a.assumptions = list("assumptions", List.of(as));
            if (chosen.codePoint() != 0) { characterPods(r, chosen, a); return; }
        }
        if (word.equals("area of a circle")) { circleArea(r, a); return; }
        String place = input.replaceFirst("(?i)^\\s*weather\\s+(at|in|for)?", "");     // "weather 48.86, 2.35" also gets a banner
        Matcher pm = PLACE.matcher(place);
        if (pm.matches()) {
            double lat = Double.parseDouble(pm.group(1)) * ("S".equalsIgnoreCase(pm.group(2)) ? -1 : 1);
            double lon = Double.parseDouble(pm.group(3)) * ("W".equalsIgnoreCase(pm.group(4)) ? -1 : 1);
            if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) { placePods(r, lat, lon, a, !place.equals(input)); return; }
        }
        Matcher sm = SOUND.matcher(input);
        if (sm.matches()) {
            try {
                double f = eval(Parser.parse(sm.group(1))).dbl() * (sm.group(2).toLowerCase().startsWith("k") ? 1000 : 1);
                if (Double.isFinite(f) && f > 0) { soundPods(r, f, a); return; }
            } catch (ParseError notAFrequency) { /* read it as an expression below */ }
        }
        for (Section s : sections())     // a category word ("functions") is answered with its examples page
            if (word.equals(s.link().toLowerCase(Locale.ROOT)) || (word + "s").equals(s.link().toLowerCase(Locale.ROOT))) {
                a.success = false;
                a.examplepage = new X("examplepage").a("category", s.link()).a("url", r.base + "/n/v1/api/examples/en/" + s.link() + ".json");
                return;
            }
        if (FUNCS.containsKey(word)) { functionPods(r, word, a); return; }
        try {
            Node n = Parser.parse(input);
            exprPods(r, n, eval(n), a);
        } catch (ParseError e) {
            List<String> fixes = corrections(input);
            String closest = mayReinterpret && r.flag("reinterpret") ? closest(input) : null;
            a.success = closest != null;
            if (a.success) {             // reinterpret=true: answer the input without its unknown words, with a warning
                X w = new X("reinterpret").a("text", "Using closest interpretation:").a("new", closest);
                for (String alt : fixes) w.add(new X("alternative").text(alt));
                interpret(r, closest, a, false);
                a.warnings = list("warnings", List.of(w));
                return;
            }
            a.related = related(r, input + " " + String.join(" ", fixes));
            if (fixes.isEmpty()) {       // not reinterpreted: tips, or did-you-means when it has corrections
                a.tips = list("tips", List.of(new X("tip").a("text", "Check your spelling, and use English"),
                        new X("tip").a("text", "Try arithmetic (2+3*4), a function (sqrt(16)), a constant (pi) or a frequency (440 Hz)")));
            } else {
                double score = 1.0 - (double) distance(input.toLowerCase(Locale.ROOT), fixes.get(0)) / Math.max(input.length(), fixes.get(0).length());
                a.didyoumeans = list("didyoumeans", List.of(new X("didyoumean").a("score", String.format(Locale.ROOT, "%.2f", score))
                        .a("level", score >= 0.8 ? "high" : score >= 0.5 ? "medium" : "low").text(fixes.get(0))));
            }
        }
    }

    static boolean understood(String input) {
        String w = input.trim().toLowerCase(Locale.ROOT);
        if (WORDS.containsKey(w) || FUNCS.containsKey(w) || PLACE.matcher(input).matches()) return true;
        Matcher sm = SOUND.matcher(input);
        try { Parser.parse(sm.matches() ? sm.group(1) : input); return true; } catch (ParseError e) { return false; }
    }

    /** The input without its unknown words, when what is left parses; else null. */
    static String closest(String input) {
        for (String s = input; ; ) {
            try {
                Parser.parse(s);
                return s.trim().replaceAll("\\s+", " ");
            } catch (ParseError e) {
                if (e.word == null) return null;
                s = s.substring(0, e.at) + s.substring(e.at + e.word.length());
            }
        }
    }

    /** Corrected inputs, best first: each unknown word replaced by a known name at edit distance 1 (words of up to
     *  4 letters) or 2, while the replacement is shorter than the word. */
    static List<String> corrections(String input) {
        List<String> out = new ArrayList<>(), names = new ArrayList<>(FUNCS.keySet());
        names.addAll(CONSTS.keySet());
        Matcher sm = SOUND.matcher(input);
        String suffix = sm.matches() ? " " + sm.group(2) : "", start = sm.matches() ? sm.group(1) : input;
        Deque<String> todo = new ArrayDeque<>(List.of(start));
        for (int guard = 0; !todo.isEmpty() && guard < 20; guard++) {
            String s = todo.poll();
            try {
                Parser.parse(s);
                if (!s.equals(start) && !out.contains(s + suffix)) out.add(s + suffix);
            } catch (ParseError e) {
                if (e.word == null) continue;
                String w = e.word.toLowerCase(Locale.ROOT);
                int limit = w.length() <= 4 ? 1 : 2;
                names.stream().filter(n -> distance(w, n) <= limit && distance(w, n) < w.length()).sorted(Comparator.comparingInt(n -> distance(w, n)))
                        .forEach(n -> todo.add(s.substring(0, e.at) + n + s.substring(e.at + e.word.length())));
            }
        }
        return out;
    }

    static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev; prev = cur; cur = t;
        }
        return prev[b.length()];
    }

    // ------------------------------------------------------------------------------------------ pods

    static void exprPods(Req r, Node n, Val v, Answer a) {
        a.datatypes = "Math";
        List<String> fns = new ArrayList<>();
        functions(n, fns);
        Set<String> distinct = new LinkedHashSet<>(fns);
        Pod in = a.pod(new Pod("Input", "Input", 100));
        in.subpods.add(r.subpod("", show(n, false), show(n, true), fns));
        in.extra(list("definitions", distinct.stream().map(f -> new X("definition").a("word", f).a("desc", FUNCS.get(f)[0])).toList()));
        List<X> sources = new ArrayList<>(List.of(source(r, "Arithmetic")));
        distinct.forEach(f -> sources.add(source(r, FUNCS.get(f)[2])));
        a.sources = list("sources", sources);
        a.links = list("relatedlinks", distinct.stream().map(f -> link(r, FUNCS.get(f)[2])).toList());
        if (distinct.size() == 1) a.generalization = new X("generalization").a("topic", fns.get(0)).a("desc", "General results for:")
                .a("url", r.base + "/api/v2/query.jsp?id=gen&input=" + enc(fns.get(0)));

        int more = 0;                    // pod states: "[N@]Pod__State", repeatable
        boolean sci = false;
        String base = "Decimal";
        for (String ps : r.all("podstate")) {
            Matcher m = Pattern.compile("(?:(\\d+)@)?(\\w+)__(.*)").matcher(ps.trim());
            if (!m.matches()) continue;
            int k = m.group(1) == null ? 1 : Integer.parseInt(m.group(1));
            if (m.group(2).equals("Result") && List.of("Decimal", "Binary", "Hexadecimal").contains(m.group(3))) base = m.group(3);
            if (!m.group(2).equals("DecimalApproximation")) continue;
            switch (m.group(3)) {
                case "More digits" -> more += k;
                case "Fewer digits" -> more -= k;
                case "Scientific notation" -> sci = true;
                case "Fixed notation" -> sci = false;
                default -> { }
            }
        }
        Pod res = a.pod(new Pod("Result", "Result", 200));
        if (!v.finite()) { res.sub(r, "", text(v), null); return; }
        boolean integer = v.isExact() && v.d.equals(ONE);
        res.sub(r, "", integer && !base.equals("Decimal") ? v.n.toString(base.equals("Binary") ? 2 : 16) + (base.equals("Binary") ? "_2" : "_16")
                : text(v), v.isExact() ? text(v) : null);
        String kind = integer ? "Integer" : v.isExact() ? "Rational number" : "Real number";
        String info = v.isExact() ? "The result is exact: " + kind.toLowerCase() : "The result is a floating-point approximation";
        res.extra(list("infos", List.of(new X("info").a("text", info).add(r.images() ? r.img(info) : null,     // the info's text as an image too
                new X("link").a("url", r.base + "/info.jsp?topic=" + enc(kind)).a("text", kind).a("title", kind)))));
        List<X> resStates = new ArrayList<>();
        if (integer) resStates.add(new X("statelist").a("count", 3).a("value", base)
                .add(state("Decimal", "Result__Decimal"), state("Binary", "Result__Binary"), state("Hexadecimal", "Result__Hexadecimal")));
        String steps = steps(n);         // two or more operations: the Result pod can show them one at a time
        if (steps.split("\n").length >= 3) {
            boolean shown = r.all("podstate").stream().filter(ps -> ps.matches("Result__(Step-by-step solution|Hide steps)"))
                    .reduce((first, last) -> last).orElse("").endsWith("Step-by-step solution");
            if (shown) res.sub(r, "Possible intermediate steps", steps, null);
            resStates.add(shown ? state("Hide steps", "Result__Hide steps") : state("Step-by-step solution", "Result__Step-by-step solution"));
        }
        res.extra(list("states", resStates));
        if (!v.isInt()) {
            int cap = v.isExact() ? DIGITS_MAX_EXACT : DIGITS_MAX_DOUBLE, digits = Math.max(DIGITS, Math.min(cap, DIGITS + DIGITS_STEP * more));
            List<X> st = new ArrayList<>();
            if (digits < cap) st.add(state("More digits", "DecimalApproximation__More digits"));
            if (digits > DIGITS) st.add(state("Fewer digits", "DecimalApproximation__Fewer digits"));
            st.add(new X("statelist").a("count", 2).a("value", sci ? "Scientific notation" : "Fixed notation").add(
                    state("Fixed notation", "DecimalApproximation__Fixed notation"), state("Scientific notation", "DecimalApproximation__Scientific notation")));
            a.pod(new Pod("DecimalApproximation", "Decimal approximation", 300)).sub(r, "", decimal(v, digits, sci), null)
                    .extra(list("states", st)).extra(note("Rounded to " + digits + " significant digits"));
        }
        properties(r, v, a.pod(new Pod("NumberProperties", "Number properties", 400))).async = true;
        if (v.isExact() || Math.abs(v.x) < 1e15)     // its work grows with the size of an exact value: a second per 8 bits
            a.pod(new Pod("ContinuedFraction", "Continued fraction", 500)).sub(r, "", continuedFraction(v), null).work =
                    Math.max(SLOW_SCAN_SECONDS, v.isExact() ? (v.n.bitLength() + v.d.bitLength()) / 8.0 : 0);
    }

    /** Number properties (sent as an async pod), computed from the value. */
    static Pod properties(Req r, Val v, Pod p) {
        String sign = v.signum() > 0 ? "positive" : v.signum() < 0 ? "negative" : "zero";
        if (v.isExact() && v.d.equals(ONE)) {
            BigInteger n = v.n, abs = n.abs();
            p.sub(r, "Parity", n + " is " + (n.testBit(0) ? "an odd" : "an even") + " number; it is " + sign, null);
            if (abs.compareTo(BigInteger.TWO) >= 0 && abs.bitLength() <= 62) {
                String f = factor(abs.longValue());
                boolean prime = !f.contains("×") && !f.contains("^");
                p.sub(r, prime ? "Primality" : "Prime factorization", prime ? abs + " is a prime number" : abs + " = " + f, null);
            }
            p.sub(r, "Digits", abs.toString().length() + " decimal digit(s)", null);
        } else if (v.isExact()) {
            BigInteger[] qr = v.n.abs().divideAndRemainder(v.d);
            p.sub(r, "Type", text(v) + " is a rational number, not an integer; it is " + sign, null);
            p.sub(r, "Reciprocal", text(Val.exact(v.d, v.n)), null);
            if (qr[0].signum() > 0) p.sub(r, "Mixed fraction", (v.signum() < 0 ? "-" : "") + qr[0] + " " + qr[1] + "/" + v.d, null);
        } else {
            p.sub(r, "Type", "a real number (floating-point approximation), " + sign, null);
            p.sub(r, "Nearest integers", sig(Math.floor(v.x), 16) + " and " + sig(Math.ceil(v.x), 16), null);
            p.sub(r, "Reciprocal", v.x == 0 ? "complex infinity" : sig(1 / v.x, 6), null);
        }
        return p;
    }

    static String factor(long n) {
        StringBuilder sb = new StringBuilder();
        for (long q = 2; q <= 1_000_000 && q * q <= n; q += q == 2 ? 1 : 2) {
            int e = 0;
            while (n % q == 0) { n /= q; e++; }
            if (e > 0) sb.append(sb.length() > 0 ? " × " : "").append(q).append(e > 1 ? "^" + e : "");
        }
        if (n > 1) sb.append(sb.length() > 0 ? " × " : "").append(n).append(BigInteger.valueOf(n).isProbablePrime(40) ? "" : " (composite)");
        return sb.toString();
    }

    static String continuedFraction(Val v) {
        List<String> t = new ArrayList<>();
        boolean more = true;
        if (v.isExact()) {
            BigInteger a = v.n, b = v.d;
            for (BigInteger[] qr; b.signum() != 0 && t.size() < 40; a = b, b = qr[1]) {
                qr = a.divideAndRemainder(b);
                if (qr[1].signum() < 0) { qr[0] = qr[0].subtract(ONE); qr[1] = qr[1].add(b); }   // floor division
                t.add(qr[0].toString());
            }
            more = b.signum() != 0;
        } else {
            for (double x = v.x; t.size() < 12 && more; x = more ? 1 / (x - Math.floor(x)) : x) {
                t.add(String.valueOf((long) Math.floor(x)));
                more = x - Math.floor(x) > 1e-9;
            }
        }
        return "[" + t.get(0) + (t.size() > 1 ? "; " + String.join(", ", t.subList(1, t.size())) : "") + (more ? ", ..." : "") + "]";
    }

    static void functionPods(Req r, String f, Answer a) {
        a.datatypes = "MathematicalFunctionIdentity";
        String[] d = FUNCS.get(f);
        a.pod(new Pod("Input", "Input", 100)).subpods.add(r.subpod("", f + "(x)", d[1] + "[x]", List.of(f)));
        a.pod(new Pod("Definition", "Definition", 200)).sub(r, "", f + "(x) is " + d[0], null)
                .extra(list("definitions", List.of(new X("definition").a("word", f).a("desc", d[0]))));
        StringBuilder table = new StringBuilder("x | " + f + "(x)");
        for (String x : List.of("0", "1/2", "1", "2", "10")) {
            Val y = call(f, eval(Parser.parse(x)));
            if (y.finite()) table.append('\n').append(x).append(" | ").append(text(y));
        }
        a.pod(new Pod("Values", "Values", 300)).sub(r, "", table.toString(), null);
        a.sources = list("sources", List.of(source(r, d[2])));
    }

    /** Related examples for an input not understood: one for each function that it (or a correction of it) names. */
    static X related(Req r, String text) {
        Set<String> fns = new LinkedHashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^a-z]+")) if (FUNCS.containsKey(w)) fns.add(w);
        return list("relatedexamples", fns.stream().map(f -> {
            String example = f + "(" + FUNCS.get(f)[3] + ")";
            return new X("relatedexample").a("input", example).a("desc", "Evaluate " + example).a("category", "Functions").a("categorythumb", r.src("f(x)"));
        }).toList());
    }

    static void characterPods(Req r, Meaning m, Answer a) {
        a.datatypes = "Character";
        int cp = m.codePoint();
        String ch = new String(Character.toChars(cp));
        StringBuilder utf8 = new StringBuilder();
        for (byte b : ch.getBytes(StandardCharsets.UTF_8)) utf8.append(String.format(" %02X", b & 0xff));
        a.pod(new Pod("Input", "Input", 100)).sub(r, "", ch + " (" + m.desc().replaceFirst("^an? ", "") + ")", "FromCharacterCode[" + cp + "]");
        a.pod(new Pod("Unicode", "Unicode", 200)).sub(r, "", String.format("U+%04X", cp), null);
        a.pod(new Pod("Name", "Name", 300)).sub(r, "", Character.getName(cp).toLowerCase(Locale.ROOT), null);
        a.pod(new Pod("Encodings", "Encodings", 400)).sub(r, "", "UTF-8:" + utf8 + "\nUTF-16: " + String.format("%04X", cp) + "\ndecimal: " + cp, null);
        a.sources = list("sources", List.of(source(r, "Unicode")));
    }

    /** A formula: the area of a circle, its radius a variable that the assumption CircleArea.r->"3" sets (1 unless set). */
    static void circleArea(Req r, Answer a) {
        String radius = "1";
        for (String as : r.all("assumption")) if (as.matches("CircleArea\\.r->\"\\d+(\\.\\d+)?\"")) radius = as.substring(15, as.length() - 1);
        a.assumptions = list("assumptions", List.of(new X("assumption").a("type", "FormulaVariable").a("desc", "radius").a("template", "Radius ${field}")
                .a("count", 1).a("current", 1).add(new X("value").a("name", "CircleArea.r").a("desc", radius).a("input", "CircleArea.r->\"" + radius + "\""))));
        Node n = Parser.parse("pi*" + radius + "^2");
        exprPods(r, n, eval(n), a);
    }

    /** A place: its coordinates, and a satellite-image link to a map centred on them (the link the app turns into a map). */
    static void placePods(Req r, double lat, double lon, Answer a, boolean weather) {
        a.datatypes = "GeoPosition";
        String where = sig(Math.abs(lat), 6) + "°" + (lat < 0 ? "S" : "N") + ", " + sig(Math.abs(lon), 6) + "°" + (lon < 0 ? "W" : "E");
        a.pod(new Pod("Input", "Input", 100)).sub(r, "", where, "GeoPosition[{" + sig(lat, 6) + ", " + sig(lon, 6) + "}]");
        String map = "https://www.bing.com/maps/?cp=" + sig(lat, 6) + "~" + sig(lon, 6) + "&lvl=12";
        a.pod(new Pod("Location", "Location", 200)).sub(r, "", where + "\n" + (lat < 0 ? "southern" : "northern") + " and " + (lon < 0 ? "western" : "eastern") + " hemisphere", null)
                .extra(list("infos", List.of(new X("info").a("text", "").add(new X("link").a("url", map).a("text", "Satellite image").a("title", "Satellite image")))));
        if (weather) a.banner = sunBanner(r, lat, lon, where);
    }

    /** A weather question's banner, with what the stand-in computes of the weather: the sun's height at the place now,
     *  or hour by hour over the next 12 hours (the banner's one state switches between the two). */
    static X sunBanner(Req r, double lat, double lon, String where) {
        boolean hours = r.all("podstate").stream().filter(ps -> ps.startsWith("WeatherBanner__"))
                .reduce((first, last) -> last).orElse("").endsWith("Next 12 hours");
        long now = System.currentTimeMillis();
        StringBuilder text = new StringBuilder();
        for (int h = 0; h <= (hours ? 12 : 0); h++) {
            long t = now + h * 3_600_000L;
            double el = sunElevation(lat, lon, t);
            text.append(h == 0 ? "now" : String.format(Locale.ROOT, "\n%02d:%02d UTC", t / 3_600_000 % 24, t / 60_000 % 60))
                    .append(String.format(Locale.ROOT, ": sun %.1f° %s the horizon (%s)", Math.abs(el), el >= 0 ? "above" : "below",
                            el > 0 ? "day" : el > -6 ? "twilight" : "night"));
        }
        return new X("banner").a("title", (hours ? "Sun over the next 12 hours at " : "Sun now at ") + where).add(r.images() ? r.img(text.toString()) : null,
                list("states", List.of(hours ? state("Now", "WeatherBanner__Now") : state("Next 12 hours", "WeatherBanner__Next 12 hours"))));
    }

    /** The sun's elevation in degrees at a place and time (epoch milliseconds), by the low-precision solar position formulas. */
    static double sunElevation(double lat, double lon, long millis) {
        double n = millis / 86_400_000.0 - 10_957.5;      // days since 2000-01-01 12:00 UTC
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        double l = Math.toRadians(280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)), eps = Math.toRadians(23.439 - 4e-7 * n);
        double dec = Math.asin(Math.sin(eps) * Math.sin(l)), ra = Math.atan2(Math.cos(eps) * Math.sin(l), Math.cos(l));
        double hourAngle = Math.toRadians(280.46061837 + 360.98564736629 * n + lon) - ra, phi = Math.toRadians(lat);
        return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(hourAngle)));
    }

    static void soundPods(Req r, double f, Answer a) {
        a.datatypes = "Frequency";
        String hz = sig(f, 6);
        a.pod(new Pod("Input", "Input", 100)).sub(r, "", hz + " Hz", "Quantity[" + hz + ", \"Hertz\"]");
        a.pod(new Pod("Result", "Result", 200)).sub(r, "", hz + " Hz (hertz)", null).extra(list("infos", List.of(new X("info").a("text", "")
                .add(new X("units").a("count", 1).add(new X("unit").a("short", "Hz").a("long", "hertz"), r.images() ? r.img("Hz | hertz") : null)))));
        double period = 1 / f, meters = 343 / f;   // speed of sound in dry air at 20 °C
        a.pod(new Pod("Period", "Period", 300)).sub(r, "", period < 1e-3 ? sig(period * 1e6, 6) + " µs" : period < 1 ? sig(period * 1e3, 6) + " ms" : sig(period, 6) + " s", null);
        String wave = "nonmetric".equalsIgnoreCase(r.get("units"))
                ? (meters / 0.3048 < 1 ? sig(meters / 0.0254, 6) + " inches" : sig(meters / 0.3048, 6) + " feet")
                : (meters < 1 ? sig(meters * 100, 6) + " cm" : sig(meters, 6) + " m");
        a.pod(new Pod("Wavelength", "Wavelength in air", 400)).sub(r, "", wave, null).extra(note("Assuming a speed of sound of 343 m/s (dry air at 20 °C)"));
        if (f >= 16 && f <= 11000) {     // audible, and below the WAV's Nyquist frequency
            Pod snd = a.pod(new Pod("Sound", "Sound", 500)).sub(r, "", "sine tone, " + hz + " Hz, 1 second", null);
            if (r.has("sound")) snd.extra(list("sounds", List.of(new X("sound").a("url", r.base + "/api/v2/sound.jsp?f=" + hz + "&d=1").a("type", "audio/x-wav"))));
        }
        a.sources = list("sources", List.of(source(r, "Frequency")));
    }

    // ------------------------------------------------------------------------------------------ evaluator

    /** name -> {description, head of the input in the engine's input syntax, source topic, an example argument}. */
    static final Map<String, String[]> FUNCS = new LinkedHashMap<>();
    /** name -> {symbol, name in the engine's input syntax}. */
    static final Map<String, String[]> CONSTS = new LinkedHashMap<>();
    static final Map<String, String> TOPICS = new HashMap<>();

    static {
        for (String[] x : new String[][]{{"sqrt", "the square root function", "Sqrt", "Square root", "2"},
                {"sin", "the sine function", "Sin", "Sine", "1"}, {"cos", "the cosine function", "Cos", "Cosine", "1"},
                {"tan", "the tangent function", "Tan", "Tangent", "1"}, {"log", "the common (base-10) logarithm", "Log10", "Common logarithm", "1000"},
                {"ln", "the natural logarithm", "Log", "Natural logarithm", "10"}, {"exp", "the exponential function", "Exp", "Exponential function", "1"},
                {"abs", "the absolute value function", "Abs", "Absolute value", "-7"}}) {
            FUNCS.put(x[0], new String[]{x[1], x[2], x[3], x[4]});
            TOPICS.put(x[3], x[3] + ": " + x[1] + ".");
        }
        CONSTS.put("pi", new String[]{"π", "Pi"});
        CONSTS.put("e", new String[]{"e", "E"});
        TOPICS.putAll(Map.of("Arithmetic", "Exact arithmetic on integers and fractions, floating-point arithmetic otherwise.",
                "Integer", "An integer is a whole number.", "Rational number", "A rational number is a quotient of two integers.",
                "Real number", "Results computed in double-precision floating point.", "Unicode", "Character data from the Java runtime.",
                "Frequency", "A frequency in hertz (cycles per second); the tone is a generated sine wave."));
    }

    interface Node {}
    record Lit(String text) implements Node {}
    record Const(String name) implements Node {}
    record Neg(Node a) implements Node {}
    record Bin(char op, Node a, Node b, boolean implicit) implements Node {}
    record Call(String fn, Node arg) implements Node {}
    record Done(Val v) implements Node {}    // a part already worked out (the steps of a step-by-step solution)

    /** The expression worked out one operation at a time, leftmost innermost first: one line a step. */
    static String steps(Node n) {
        List<String> lines = new ArrayList<>(List.of(show(n, false)));
        while (!(n instanceof Done) && lines.size() < 30) {
            n = step(n);
            String line = n instanceof Done d ? text(d.v()) : show(n, false);
            if (!line.equals(lines.get(lines.size() - 1))) lines.add(line);
        }
        return String.join("\n", lines);
    }

    /** The expression with its first operation whose operands are worked out done. */
    static Node step(Node n) {
        if (n instanceof Bin b && !(b.a() instanceof Done)) return new Bin(b.op(), step(b.a()), b.b(), b.implicit());
        if (n instanceof Bin b && !(b.b() instanceof Done)) return new Bin(b.op(), b.a(), step(b.b()), b.implicit());
        if (n instanceof Neg g && !(g.a() instanceof Done)) return new Neg(step(g.a()));
        if (n instanceof Call c && !(c.arg() instanceof Done)) return new Call(c.fn(), step(c.arg()));
        return new Done(eval(n));
    }

    /** A parse failure; `word` is set when an unknown name (at index `at`) caused it. */
    @SuppressWarnings("serial")
    static final class ParseError extends RuntimeException {
        final String word;
        final int at;
        ParseError(String msg, String word, int at) { super(msg, null, false, false); this.word = word; this.at = at; }
    }

    /** expr := term (('+'|'-') term)*;  term := unary (('*'|'/')? unary)*;  unary := ('-'|'+') unary | power;
     *  power := primary ('^' unary)?;  primary := number | constant | (function | '√') ('(' expr ')' | unary) | '(' expr ')' */
    static final class Parser {
        final String s;
        int i;

        Parser(String s) { this.s = s; }

        static Node parse(String s) {
            Parser p = new Parser(s);
            Node n = p.expr();
            if (p.peek() != 0) throw new ParseError("unexpected '" + p.peek() + "'", null, p.i);
            return n;
        }

        char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        boolean eat(char c) { if (peek() == c) { i++; return true; } return false; }

        Node expr() {
            for (Node n = term(); ; ) {
                if (eat('+')) n = new Bin('+', n, term(), false);
                else if (eat('-') || eat('−')) n = new Bin('-', n, term(), false);
                else return n;
            }
        }

        Node term() {
            for (Node n = unary(); ; ) {
                char c = peek();
                if (c == '*' || c == '×') { i++; n = new Bin('*', n, unary(), false); }
                else if (c == '/' || c == '÷') { i++; n = new Bin('/', n, unary(), false); }
                else if (Character.isLetterOrDigit(c) || c == '(' || c == '.') n = new Bin('*', n, power(), true);   // 2 pi, 3(4)
                else return n;
            }
        }

        Node unary() {
            if (eat('-') || eat('−')) return new Neg(unary());
            return eat('+') ? unary() : power();
        }

        Node power() {
            Node b = primary();
            return eat('^') ? new Bin('^', b, unary(), false) : b;
        }

        Node primary() {
            char c = peek();
            int start = i;
            if (eat('(')) {
                Node n = expr();
                if (!eat(')')) throw new ParseError("missing )", null, i);
                return n;
            }
            if (Character.isDigit(c) || c == '.') {
                while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
                if (i < s.length() && s.charAt(i) == '.') do i++; while (i < s.length() && Character.isDigit(s.charAt(i)));
                if (i - start == 1 && c == '.') throw new ParseError("bad number", null, start);
                return new Lit(s.substring(start, i));
            }
            if (c == 'π') { i++; return new Const("pi"); }
            if (c == '√') { i++; return new Call("sqrt", peek() == '(' ? primary() : unary()); }
            if (!Character.isLetter(c)) throw new ParseError(c == 0 ? "unexpected end of input" : "unexpected '" + c + "'", null, start);
            while (i < s.length() && Character.isLetter(s.charAt(i)) && s.charAt(i) != 'π') i++;
            String w = s.substring(start, i).toLowerCase(Locale.ROOT);
            if (FUNCS.containsKey(w)) return new Call(w, peek() == '(' ? primary() : unary());
            if (CONSTS.containsKey(w)) return new Const(w);
            throw new ParseError("unknown name " + w, s.substring(start, i), start);
        }
    }

    /** An exact rational (n/d in lowest terms, d > 0) or a double (n == null). */
    static final class Val {
        final BigInteger n, d;
        final double x;

        private Val(BigInteger n, BigInteger d, double x) { this.n = n; this.d = d; this.x = x; }
        static Val approx(double x) { return new Val(null, null, x); }

        static Val exact(BigInteger n, BigInteger d) {
            if (d.signum() == 0) return approx(n.signum() == 0 ? Double.NaN : Double.POSITIVE_INFINITY);
            if (d.signum() < 0) { n = n.negate(); d = d.negate(); }
            BigInteger g = n.gcd(d);
            return new Val(n.divide(g), d.divide(g), 0);
        }

        boolean isExact() { return n != null; }
        boolean finite() { return isExact() || Double.isFinite(x); }
        boolean isInt() { return isExact() ? d.equals(ONE) : finite() && x == Math.rint(x) && Math.abs(x) < 1e15; }
        int signum() { return isExact() ? n.signum() : (int) Math.signum(x); }
        double dbl() { return isExact() ? new BigDecimal(n).divide(new BigDecimal(d), MathContext.DECIMAL64).doubleValue() : x; }
    }

    static Val eval(Node t) {
        if (t instanceof Lit l) return l.text().contains(".") ? Val.approx(Double.parseDouble(l.text())) : Val.exact(new BigInteger(l.text()), ONE);
        if (t instanceof Const c) return Val.approx(c.name().equals("pi") ? Math.PI : Math.E);
        if (t instanceof Done d) return d.v();
        if (t instanceof Neg g) { Val v = eval(g.a()); return v.isExact() ? Val.exact(v.n.negate(), v.d) : Val.approx(-v.x); }
        if (t instanceof Call c) return call(c.fn(), eval(c.arg()));
        Bin b = (Bin) t;
        Val p = eval(b.a()), q = eval(b.b());
        if (p.isExact() && q.isExact()) {
            switch (b.op()) {
                case '+': return Val.exact(p.n.multiply(q.d).add(q.n.multiply(p.d)), p.d.multiply(q.d));
                case '-': return Val.exact(p.n.multiply(q.d).subtract(q.n.multiply(p.d)), p.d.multiply(q.d));
                case '*': return Val.exact(p.n.multiply(q.n), p.d.multiply(q.d));
                case '/': return Val.exact(p.n.multiply(q.d), p.d.multiply(q.n));
                default:   // '^' with an integer exponent stays exact while the result stays reasonably small
                    if (q.d.equals(ONE) && q.n.bitLength() < 31 && (long) Math.max(p.n.bitLength(), p.d.bitLength()) * q.n.abs().longValue() < 400_000) {
                        int k = q.n.abs().intValue();
                        return q.n.signum() >= 0 ? Val.exact(p.n.pow(k), p.d.pow(k)) : Val.exact(p.d.pow(k), p.n.pow(k));
                    }
            }
        }
        double x = p.dbl(), y = q.dbl();
        return Val.approx(switch (b.op()) { case '+' -> x + y; case '-' -> x - y; case '*' -> x * y; case '/' -> x / y; default -> Math.pow(x, y); });
    }

    static Val call(String f, Val v) {
        if (v.isExact()) {
            if (f.equals("abs")) return Val.exact(v.n.abs(), v.d);
            if (f.equals("sqrt") && v.n.signum() >= 0) {
                BigInteger a = v.n.sqrt(), b = v.d.sqrt();
                if (a.multiply(a).equals(v.n) && b.multiply(b).equals(v.d)) return Val.exact(a, b);
            }
            if (v.n.signum() == 0 && (f.equals("sin") || f.equals("tan"))) return v;
            if (v.n.signum() == 0 && (f.equals("cos") || f.equals("exp"))) return Val.exact(ONE, ONE);
            if (v.n.equals(ONE) && v.d.equals(ONE) && (f.equals("ln") || f.equals("log"))) return Val.exact(BigInteger.ZERO, ONE);
        }
        double x = v.dbl();
        return Val.approx(switch (f) {
            case "sqrt" -> Math.sqrt(x); case "sin" -> Math.sin(x); case "cos" -> Math.cos(x); case "tan" -> Math.tan(x);
            case "log" -> Math.log10(x); case "ln" -> Math.log(x); case "exp" -> Math.exp(x); default -> Math.abs(x);
        });
    }

    static void functions(Node t, List<String> out) {
        if (t instanceof Call c) { out.add(c.fn()); functions(c.arg(), out); }
        else if (t instanceof Neg g) functions(g.a(), out);
        else if (t instanceof Bin b) { functions(b.a(), out); functions(b.b(), out); }
    }

    static int prec(Node t) {
        if (t instanceof Bin b) return b.op() == '+' || b.op() == '-' ? 1 : b.op() == '^' ? 4 : 2;
        return t instanceof Neg ? 3 : 5;
    }

    /** The parsed input written back: plain text (mma=false) or in the engine's input syntax (mma=true). */
    static String show(Node t, boolean mma) {
        if (t instanceof Lit l) return l.text();
        if (t instanceof Const c) return CONSTS.get(c.name())[mma ? 1 : 0];
        if (t instanceof Done d) return text(d.v()).matches("[0-9.]+") ? text(d.v()) : "(" + text(d.v()) + ")";
        if (t instanceof Neg g) return "-" + wrap(g.a(), prec(g.a()) <= 3, mma);
        if (t instanceof Call c) return mma ? FUNCS.get(c.fn())[1] + "[" + show(c.arg(), true) + "]" : c.fn() + "(" + show(c.arg(), false) + ")";
        Bin b = (Bin) t;
        int p = prec(b);
        String op = switch (b.op()) { case '+' -> " + "; case '-' -> " - "; case '*' -> b.implicit() ? " " : mma ? "*" : "×"; default -> String.valueOf(b.op()); };
        return wrap(b.a(), b.op() == '^' ? prec(b.a()) <= p : prec(b.a()) < p, mma) + op
                + wrap(b.b(), b.op() == '-' || b.op() == '/' ? prec(b.b()) <= p : prec(b.b()) < p, mma);
    }

    static String wrap(Node t, boolean parens, boolean mma) { return parens ? "(" + show(t, mma) + ")" : show(t, mma); }

    static String text(Val v) {
        if (!v.finite()) return Double.isNaN(v.x) ? "undefined" : "complex infinity";
        if (v.isExact()) return v.d.equals(ONE) ? v.n.toString() : v.n + "/" + v.d;
        return v.isInt() ? String.valueOf((long) v.x) : sig(v.x, 6);
    }

    /** x rounded to `digits` significant digits. */
    static String sig(double x, int digits) {
        return x == 0 ? "0" : format(new BigDecimal(x).round(new MathContext(digits, RoundingMode.HALF_EVEN)).stripTrailingZeros(), false);
    }

    /** Plain digits for moderate exponents (unless sci), else d.ddd×10^k. */
    static String format(BigDecimal b, boolean sci) {
        int exp = b.precision() - b.scale() - 1;
        if (!sci && exp >= -6 && exp < 21) return b.toPlainString();
        String digits = b.unscaledValue().abs().toString();
        return (b.signum() < 0 ? "-" : "") + digits.charAt(0) + (digits.length() > 1 ? "." + digits.substring(1) : "") + "×10^" + exp;
    }

    /** `digits` significant digits, with "..." when that is not the whole value. */
    static String decimal(Val v, int digits, boolean sci) {
        BigDecimal full = v.isExact() ? new BigDecimal(v.n).divide(new BigDecimal(v.d), new MathContext(digits + 5)) : new BigDecimal(Double.toString(v.x));
        BigDecimal shown = full.round(new MathContext(digits, RoundingMode.HALF_EVEN)).stripTrailingZeros();
        boolean whole = v.isExact() ? shown.multiply(new BigDecimal(v.d)).compareTo(new BigDecimal(v.n)) == 0 : full.precision() <= Math.min(digits, 14);
        return format(shown, sci) + (whole ? "" : "...");
    }

    // ------------------------------------------------------------------------------------------ media

    /** A plain PNG: one bar per visible character of t, in cells of cw x lh pixels, wrapped at cols. */
    static byte[] png(Req r) {
        int w = Math.max(1, Math.min(4000, (int) r.num("w", 100))), h = Math.max(1, Math.min(4000, (int) r.num("h", 20)));
        int cols = Math.max(1, (int) r.num("cols", 70)), cw = Math.max(1, (int) r.num("cw", 7)), lh = Math.max(2, (int) r.num("lh", 16));
        int pad = Math.max(0, (int) r.num("pad", 3)), row = 0, col = 0;
        String bg = Objects.requireNonNullElse(r.get("bg"), "light");
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setBackground(bg.equals("dark") ? new Color(0x1e1e1e) : bg.equals("transparent") ? new Color(0, 0, 0, 0) : Color.WHITE);
        g.clearRect(0, 0, w, h);
        g.setColor(bg.equals("dark") ? new Color(0xe0e0e0) : new Color(0x404040));
        for (char c : Objects.requireNonNullElse(r.get("t"), "").toCharArray()) {
            if (c == '\n') { row++; col = 0; continue; }
            if (col >= cols) { row++; col = 0; }
            int bar = Character.isLowerCase(c) ? lh / 3 : lh / 2;
            if (!Character.isWhitespace(c)) g.fillRect(pad + col * cw, pad + row * lh + lh * 3 / 4 - bar, Math.max(1, cw - 2), bar);
            col++;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(im, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    /** A 16-bit mono PCM WAV: a sine tone of f Hz lasting d seconds, with 10 ms fades. */
    static byte[] wav(Req r) {
        int rate = 22050;
        double f = Math.max(1, Math.min(rate / 2.0 - 1, r.num("f", 440))), d = Math.max(0.05, Math.min(5, r.num("d", 1)));
        int n = (int) (rate * d), fade = rate / 100, data = n * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        for (int i = 0; i < n; i++)
            b.putShort((short) Math.round(Math.sin(2 * Math.PI * f * i / rate) * Math.min(1, Math.min(i, n - 1 - i) / (double) fade) * 0.5 * Short.MAX_VALUE));
        return b.array();
    }

    // ------------------------------------------------------------------------------------------ JSON endpoints

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof List<?> l) return l.stream().map(AnswerServer::json).collect(Collectors.joining(",", "[", "]"));
        if (!(o instanceof String s)) return String.valueOf(o);
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Completes the last word of the text against the evaluator's names and the word table; a complete input
     *  that the server understands is offered as it is. */
    static String autocomplete(String text) {
        Matcher m = Pattern.compile("([A-Za-z]+)$").matcher(text);
        Set<String> names = new TreeSet<>(FUNCS.keySet());
        names.addAll(CONSTS.keySet());
        names.addAll(WORDS.keySet());
        List<Object> results = new ArrayList<>();
        if (m.find()) for (String n : names) if (n.startsWith(m.group(1).toLowerCase(Locale.ROOT))) results.add(obj("input", text.substring(0, m.start()) + n));
        if (results.isEmpty() && !text.isBlank() && understood(text)) results.add(obj("input", text.trim()));
        return json(obj("results", results.subList(0, Math.min(10, results.size()))));
    }

    record Section(String main, String link, String caption, Map<String, List<String>> inputs) {}

    /** The example sections, built from the evaluator's names; inputs the server cannot answer are dropped. */
    static List<Section> sections() {
        List<String> calls = new ArrayList<>(), consts = new ArrayList<>();
        FUNCS.forEach((f, d) -> calls.add(f + "(" + d[3] + ")"));
        CONSTS.keySet().forEach(c -> consts.addAll(List.of(c, "2" + c, c + "^2")));
        Map<String, List<String>> arith = new LinkedHashMap<>(), fns = new LinkedHashMap<>();
        arith.put("Compute with integers", List.of("2+3*4", "(1+2)*(3-4)", "2^100", "2^64 - 1"));
        arith.put("Compute with fractions", List.of("1/3+1/4", "22/7", "(2/3)^-2"));
        fns.put("Evaluate elementary functions", calls);
        fns.put("Look up a function", new ArrayList<>(FUNCS.keySet()));
        List<Section> out = List.of(new Section("Math", "Arithmetic", "Exact arithmetic on integers and fractions", arith),
                new Section("Math", "Functions", "Elementary functions", fns),
                new Section("Math", "Constants", "Mathematical constants", Map.of("Use mathematical constants", consts)),
                new Section("ScienceAndTechnology", "Sound", "Frequencies and tones", Map.of("Hear a tone", List.of("440 Hz", "261.63 Hz", "1 kHz"))));
        return out.stream().map(s -> {
            Map<String, List<String>> ok = new LinkedHashMap<>();
            s.inputs().forEach((k, v) -> ok.put(k, v.stream().filter(AnswerServer::understood).toList()));
            return new Section(s.main(), s.link(), s.caption(), ok);
        }).toList();
    }

    /** The examples JSON: "index", a main category (Math, ScienceAndTechnology) or a subcategory; null if unknown. */
    static String examples(String base, String category) {
        Map<String, String> mains = new LinkedHashMap<>();
        mains.put("Math", "Mathematics");
        mains.put("ScienceAndTechnology", "Science & Technology");
        List<Section> all = sections();
        if (category.equals("index")) {
            List<Object> cats = new ArrayList<>();
            mains.forEach((link, name) -> cats.add(obj("category", name, "isPro", false, "link", link + ".html",
                    "url", base + "/n/v1/api/examples/en/" + link + ".json", "sections", all.stream().filter(s -> s.main().equals(link))
                            .map(s -> (Object) obj("title", s.link(), "link", s.link() + ".html")).toList())));
            return json(obj("columns", List.of(obj("categories", cats))));
        }
        boolean main = mains.containsKey(category);
        List<Section> secs = all.stream().filter(s -> main ? s.main().equals(category) : s.link().equals(category)).toList();
        if (secs.isEmpty()) return null;
        Map<String, Object> doc = obj("category", main, main ? "templateType" : "examplesTitle", main ? "category" : category);
        doc.putAll(obj("sections", secs.stream().map(s -> (Object) obj("title", s.link(), "sectionLink", s.link() + ".html", "sectionCaption",
                        s.caption(), "subsections", s.inputs().entrySet().stream().map(e -> (Object) obj("caption", e.getKey(),
                                "inputs", e.getValue().stream().map(t -> (Object) obj("text", t)).toList())).toList())).toList(),
                "metaDescription", "Examples the stand-in answer engine can compute: " + mains.getOrDefault(category, category),
                "displayURL", base + "/examples/" + category, "isPro", false, "links", obj("columns", List.of()),
                "primaryTrail", obj("colorTrail", secs.get(0).main())));
        return json(doc);
    }
}
