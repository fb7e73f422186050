/*
 * Stand-in for the weather, city and authentication server that the app reaches at
 * <scheme>://<authority>/WeatherRest/... (core/service/net/WeatherApi). It is not the real service:
 * it answers the same paths in the shapes the app's YahooParser and ResultData mapper read, from a
 * data folder:
 *   places.txt        one city a line, tab-separated: woeid, name, placeTypeName, country code,
 *                     country woeid, country, admin1, admin2, admin3, latitude, longitude,
 *                     time zone, hot (1 = listed by loadHotCityInfo)
 *   weather/WOEID.xml the <channel> of that city; {now}, {hour+N}, {day+N} and {date+N} are
 *                     written as the current time, the hour N hours on and the date N days on
 *                     ("dd MMM yyyy", {date+N}: "yyyy-MM-dd"), in the city's zone
 *
 * Run: java stubs/weather-server/WeatherServer.java <data folder> [port, 0 = any free one]
 *      [authenticate key, default YOUR_AUTHENTICATE_KEY]
 * Prints "weather-server listening on <port>" once it serves (plain http on 127.0.0.1).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WeatherServer {

    static final String IV = "1269571569384021";
    static final long TOKEN_LIFE_MS = 3600_000L;

    final Path data;
    final String authKey;
    final List<String[]> places = new ArrayList<>();
    final byte[] jwtSecret = new byte[32];
    /** plain uuid handed out (encrypted) on auth/whitelist -> its session id */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Set<String> tokens = ConcurrentHashMap.newKeySet();

    WeatherServer(Path data, String authKey) throws IOException {
        this.data = data;
        this.authKey = authKey;
        new SecureRandom().nextBytes(jwtSecret);
        for (String line : Files.readAllLines(data.resolve("places.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t", -1));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        WeatherServer ws = new WeatherServer(Paths.get(args[0]), args.length > 2 ? args[2] : "YOUR_AUTHENTICATE_KEY");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/WeatherRest/", ws::handle);
        server.start();
        System.out.println("weather-server listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/WeatherRest/".length());
            Map<String, String> p = params(ex);
            if (path.equals("auth/whitelist")) {
                json(ex, whitelist(p.get("uuid")));
            } else if (path.equals("auth/uuid")) {
                json(ex, authUuid(p.get("uuid")));
            } else if (path.startsWith("v3/")) {
                if (!validToken(ex.getRequestHeaders().getFirst("x-token"))) {
                    ex.getResponseHeaders().add("jwt-status", "-1001");
                    ex.getResponseHeaders().add("jwt-message", "token not issued by this server or expired");
                    send(ex, 200, "text/xml", "");
                    return;
                }
                String xml = v3(path.substring(3), p);
                if (xml == null) {
                    send(ex, 404, "text/plain", "unknown path " + path);
                } else {
                    send(ex, 200, "text/xml; charset=utf-8", xml);
                }
            } else {
                send(ex, 404, "text/plain", "unknown path " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- authentication ----

    String whitelist(String deviceUuid) throws Exception {
        if (deviceUuid == null || !deviceUuid.matches("[0-9a-fA-F]{32}")) {
            return "{\"code\":-1002,\"message\":\"uuid is not an encoded device id\"}";
        }
        String plain = UUID.randomUUID().toString();
        String sessionId = UUID.randomUUID().toString();
        sessions.put(plain, sessionId);
        return "{\"code\":1000,\"message\":\"ok\",\"data\":{\"sessionId\":\"" + sessionId
                + "\",\"uuid\":\"" + encrypt(plain) + "\"}}";
    }

    String authUuid(String plain) throws Exception {
        if (plain == null || !sessions.containsKey(plain)) {
            return "{\"code\":-1003,\"message\":\"uuid not issued\"}";
        }
        long now = System.currentTimeMillis();
        String payload = "{\"sub\":\"" + plain + "\",\"sid\":\"" + sessions.get(plain) + "\",\"iat\":" + now / 1000
                + ",\"exp\":" + (now + TOKEN_LIFE_MS) / 1000 + "}";
        String unsigned = b64url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64url(payload.getBytes(StandardCharsets.UTF_8));
        String jwt = unsigned + "." + b64url(hmac(unsigned));
        tokens.add(jwt);
        return "{\"code\":1000,\"message\":\"ok\",\"data\":{\"jwt\":\"" + jwt + "\"}}";
    }

    boolean validToken(String jwt) throws Exception {
        if (jwt == null || !tokens.contains(jwt)) {
            return false;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(b64url(hmac(parts[0] + "." + parts[1])).getBytes(), parts[2].getBytes())) {
            return false;
        }
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"exp\":(\\d+)").matcher(payload);
        return m.find() && Long.parseLong(m.group(1)) * 1000 > System.currentTimeMillis();
    }

    /** AES/CBC/PKCS5Padding, key = MD5 of the authenticate key, Base64: what the app's CryptoUtil reverses. */
    String encrypt(String plain) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(authKey.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    byte[] hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
        return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
    }

    static String b64url(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- queries ----

    String v3(String op, Map<String, String> p) throws IOException {
        List<String[]> found = new ArrayList<>();
        switch (op) {
            case "queryCityByText": {
                String text = p.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT);
                for (String[] c : places) {
                    if (!text.isEmpty() && c[1].toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(c);
                    }
                }
                return placesXml(found);
            }
            case "queryCityByWoeid": {
                String[] c = place(p.get("woeid"));
                if (c != null) {
                    found.add(c);
                }
                return placesXml(found);
            }
            case "queryCityByLonAndLat": {
                double lat = Double.parseDouble(p.get("lat"));
                double lon = Double.parseDouble(p.get("lon"));
                String[] best = null;
                double bestD = Double.MAX_VALUE;
                for (String[] c : places) {
                    double d = distance(lat, lon, Double.parseDouble(c[9]), Double.parseDouble(c[10]));
                    if (d < bestD) {
                        bestD = d;
                        best = c;
                    }
                }
                if (best != null) {
                    found.add(best);
                }
                return placesXml(found);
            }
            case "loadHotCityInfo": {
                String country = p.getOrDefault("countryCode", "");
                for (String[] c : places) {
                    if ("1".equals(c[12]) && c[3].equalsIgnoreCase(country)) {
                        found.add(c);
                    }
                }
                return placesXml(found);
            }
            case "queryForecastByWoeid": {
                String[] c = place(p.get("woeid"));
                Path file = c == null ? null : data.resolve("weather").resolve(c[0] + ".xml");
                if (file == null || !Files.exists(file)) {
                    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"0\"><results/></query>";
                }
                String channel = fillTimes(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), TimeZone.getTimeZone(c[11]));
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"1\"><results>\n"
                        + channel + "</results></query>";
            }
            default:
                return null;
        }
    }

    String[] place(String woeid) {
        for (String[] c : places) {
            if (c[0].equals(woeid)) {
                return c;
            }
        }
        return null;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    static String placesXml(List<String[]> found) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"").append(found.size()).append("\"><results>\n");
        for (String[] c : found) {
            sb.append("<place><woeid>").append(esc(c[0])).append("</woeid>")
                    .append("<placeTypeName code=\"7\">").append(esc(c[2])).append("</placeTypeName>")
                    .append("<name>").append(esc(c[1])).append("</name>")
                    .append("<country code=\"").append(esc(c[3])).append("\" woeid=\"").append(esc(c[4]))
                    .append("\" type=\"Country\">").append(esc(c[5])).append("</country>")
                    .append("<admin1 code=\"\" woeid=\"\" type=\"Province\">").append(esc(c[6])).append("</admin1>")
                    .append("<admin2 code=\"\" woeid=\"\" type=\"Prefecture\">").append(esc(c[7])).append("</admin2>")
                    .append("<admin3 code=\"\" woeid=\"\" type=\"County\">").append(esc(c[8])).append("</admin3>")
                    .append("<locality1 woeid=\"").append(esc(c[0])).append("\" type=\"Town\">").append(esc(c[1])).append("</locality1>")
                    .append("<centroid><latitude>").append(esc(c[9])).append("</latitude><longitude>").append(esc(c[10]))
                    .append("</longitude></centroid>")
                    .append("<timezone>").append(esc(c[11])).append("</timezone></place>\n");
        }
        return sb.append("</results></query>").toString();
    }

    static final Pattern TIME = Pattern.compile("\\{(now|hour|day|date)([+-]\\d+)?\\}");

    static String fillTimes(String text, TimeZone tz) {
        long now = System.currentTimeMillis();
        long hourStart = now - now % 3600_000L;
        Matcher m = TIME.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            String out;
            if (m.group(1).equals("now")) {
                out = format("EEE, dd MMM yyyy hh:mm a z", tz, now);
            } else if (m.group(1).equals("hour")) {
                out = format("yyyy-MM-dd'T'HH:mm:ssZ", tz, hourStart + n * 3600_000L);
            } else if (m.group(1).equals("day")) {
                out = format("dd MMM yyyy", tz, now + n * 86400_000L);
            } else {
                out = format("yyyy-MM-dd", tz, now + n * 86400_000L);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(out));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String format(String pattern, TimeZone tz, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(tz);
        return f.format(new Date(millis));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ---- http ----

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
